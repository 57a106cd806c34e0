package app.appupdate.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CallbackStubBase extends Binder implements IInterface {

    public CallbackStubBase(String str) {
        // attachInterface lets queryLocalInterface return this object in-process and sets
        // getInterfaceDescriptor.
        attachInterface(this, str);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes up to 0xFFFFFF are user transactions and must carry the interface token.
        if (i <= 16777215) {
            parcel.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(i, parcel, parcel2, i2)) {
            return true;
        }
        // enforceInterface throws SecurityException on a token mismatch, so dispatch only sees
        // parcels written for this descriptor.
        return dispatchTransaction(i, parcel, parcel2, i2);
    }

    public abstract boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) ;
}
