/*
 * Rebuilds a zaa from a Parcel in the SafeParcelReader layout: fields are read by id until the
 * object's end position, the end is verified, and the values go to the zaa constructor. newArray
 * supplies correctly typed arrays for the Parcelable framework.
 */
package signin.bridge;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.signin.internal.zaa;

public final class ResolveAccountResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Holds the position where this object's data ends; the loop stops there, so data after
        // this object is left unread.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults: a null intent and zero for both
        // codes.
        Intent intent = null;
        int resultCode = 0;
        int connectionResult = 0;
        // Fields may arrive in any order; a repeated id overwrites the value read earlier.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    resultCode = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 2:
                    connectionResult = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 3:
                    intent = SafeParcelReader.createParcelable(parcel, readHeader, Intent.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped by their recorded size, so extra fields do not break
                    // parsing of the known ones.
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new zaa(resultCode, connectionResult, intent);
    }

    @Override
    public final Object[] newArray(int i) {
        // Elements of the returned array start as null.
        return new zaa[i];
    }
}
