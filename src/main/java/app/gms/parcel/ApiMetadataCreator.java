/*
 * Parcelable creator that rebuilds an ApiMetadata from a SafeParcel-encoded object. It reads the
 * object header to find where the object ends, then walks each field header up to that point. It
 * keeps field 1 as ComplianceOptions and skips the rest.
 */
package app.gms.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.ComplianceOptions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ApiMetadataCreator implements Parcelable.Creator<ApiMetadata> {

    public static final ApiMetadata readApiMetadata(Parcel in) {

        // validateObjectHeader returns the end position of this object's payload. The loop must
        // stop there so that bytes after the object are not consumed.
        int headerPos = SafeParcelReader.validateObjectHeader(in);
        // Stays null when field 1 is absent, and ApiMetadata is then built with null.
        ComplianceOptions complianceOptions = null;

        while (in.dataPosition() < headerPos) {
            int header = SafeParcelReader.readHeader(in);
            int fieldId = SafeParcelReader.getFieldId(header);
            switch (fieldId) {
                case 1:
                    complianceOptions = ((ComplianceOptions) SafeParcelReader
                            .createParcelable(in, header, ComplianceOptions.CREATOR));
                    break;
                default:
                    // Unknown ids are skipped using the length in their header, so a sender with
                    // extra fields still parses.
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }

        // Fails if reading did not stop exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(in, headerPos);

        return new ApiMetadata(complianceOptions);
    }

    @Override
    public final ApiMetadata[] newArray(int size) {
        return new ApiMetadata[size];
    }


    @Override
    public final ApiMetadata createFromParcel(Parcel parcel) {
        return readApiMetadata(parcel);
    }
}
