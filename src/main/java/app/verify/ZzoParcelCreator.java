/*
 * Rebuilds a zzo from a safe-parcel: it reads the object header to find the end position, then
 * reads tagged fields in any order up to it, mapping id 1 to a string, 4 to a binder and 2, 3, 5
 * and 6 to booleans. Absent fields keep null or false, unknown ids are skipped, and ensureAtEnd
 * rejects a parcel whose fields do not end exactly at that position.
 */
package app.verify;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.zzo;

public final class ZzoParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    boolean field2 = false;
    boolean field3 = false;
    boolean field5 = false;
    boolean field6 = false;
    String str = null;
    IBinder iBinder = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          str = SafeParcelReader.createString(parcel, header);
          break;
        case 2:
          field2 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 3:
          field3 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 4:
          iBinder = SafeParcelReader.readIBinder(parcel, header);
          break;
        case 5:
          field5 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 6:
          field6 = SafeParcelReader.readBoolean(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new zzo(str, field2, field3, iBinder, field5, field6);
  }

  @Override
  public final Object[] newArray(int size) {
    // Returns an array of the given size with null elements, as Parcelable.Creator requires.
    return new zzo[size];
  }
}
