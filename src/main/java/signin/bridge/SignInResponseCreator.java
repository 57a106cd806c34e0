/*
 * Rebuilds a zak from a Parcel in the SafeParcelReader layout: an int code and two nested
 * Parcelables are read by field id up to the object's end, the end is verified, and the three
 * values go to the zak constructor. newArray supplies zak arrays for the Parcelable framework.
 */
package signin.bridge;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Missing fields stay null or zero, so zak can be built with a null ConnectionResult or a
        // null zav.
        ConnectionResult connectionResult = null;
        int code = 0;
        zav accountResponse = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    code = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 2:
                    // Nested objects are decoded through the CREATOR passed in, using the field
                    // size carried in readHeader.
                    connectionResult = SafeParcelReader.createParcelable(parcel, readHeader, ConnectionResult.CREATOR);
                    break;
                case 3:
                    accountResponse = SafeParcelReader.createParcelable(parcel, readHeader, zav.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Throws if the loop ended anywhere other than the recorded end position.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new zak(code, connectionResult, accountResponse);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zak[i];
    }
}
