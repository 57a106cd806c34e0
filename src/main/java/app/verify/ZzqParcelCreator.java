/*
 * Rebuilds a zzq from a safe-parcel by reading tagged fields, in any order, up to the end position
 * given by the object header: id 1 a boolean, 2 a string, 3 and 4 ints.
 */
package app.verify;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.zzq;

public final class ZzqParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String str = null;
    boolean field1 = false;
    // Fields absent from the parcel stay at these defaults: null, false or zero.
    int field3 = 0;
    int field4 = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          field1 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 2:
          str = SafeParcelReader.createString(parcel, header);
          break;
        case 3:
          field3 = SafeParcelReader.readInt(parcel, header);
          break;
        case 4:
          field4 = SafeParcelReader.readInt(parcel, header);
          break;
        default:
          // Unknown ids are skipped by their recorded length, so extra fields do not break
          // reading.
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new zzq(field1, str, field3, field4);
  }

  @Override
  public final Object[] newArray(int size) {
    return new zzq[size];
  }
}
