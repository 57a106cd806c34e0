/*
 * Rebuilds a zzs from a safe-parcel: id 1 a string, 2 a binder, 3 and 4 booleans, read in whatever
 * order they appear until the end position given by the object header.
 */
package app.verify;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.zzs;

public final class ZzsParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String str = null;
    boolean field3 = false;
    boolean field4 = false;
    IBinder iBinder = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          str = SafeParcelReader.createString(parcel, header);
          break;
        case 2:
          iBinder = SafeParcelReader.readIBinder(parcel, header);
          break;
        case 3:
          field3 = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 4:
          field4 = SafeParcelReader.readBoolean(parcel, header);
          break;
        default:
          // Unknown ids are skipped by their recorded length, so extra fields do not break
          // reading.
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    // Throws if the fields did not end exactly at the header's end position.
    SafeParcelReader.ensureAtEnd(parcel, end);
    // Constructor order matches field ids 1 to 4; unset fields pass null or false.
    return new zzs(str, iBinder, field3, field4);
  }

  @Override
  public final Object[] newArray(int size) {
    return new zzs[size];
  }
}
