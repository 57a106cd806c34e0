/*
 * Decodes a Status from a SafeParcel-encoded parcel. The object header gives the end position.
 * Each field header's id then selects which of four values to read: code, message, pending intent
 * or connection result. Unknown ids are skipped, and the four values go to the Status constructor.
 */
package app.gms.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusCreator implements Parcelable.Creator<Status> {

    @Override
    public final Status[] newArray(int size) {
        return new Status[size];
    }


    @Override
    public final Status createFromParcel(Parcel parcel) {

        int headerPos = SafeParcelReader.validateObjectHeader(parcel);
        // These defaults apply to fields absent from the parcel: status code 0, and null message,
        // intent and connection result.
        int statusCode = 0;

        ConnectionResult connectionResult = null;
        PendingIntent pendingIntent = null;
        String statusMessage = null;

        // Field order in the parcel does not matter, because each field is matched by the id in
        // its header. For example, fields 2 then 1 set the message and then the code, the same as
        // 1 then 2. A repeated id overwrites the earlier value.
        while (parcel.dataPosition() < headerPos) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            switch (fieldId) {
                case 1:
                    statusCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    statusMessage = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    pendingIntent = (PendingIntent) SafeParcelReader
                            .createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    connectionResult = (ConnectionResult) SafeParcelReader
                            .createParcelable(parcel, header, ConnectionResult.CREATOR);
                    break;
                default:
                    // Skipping by the header's length keeps the position aligned on the next
                    // field's header.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        // Throws if reading stopped anywhere other than the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, headerPos);

        return new Status(statusCode, statusMessage, pendingIntent, connectionResult);
    }
}
