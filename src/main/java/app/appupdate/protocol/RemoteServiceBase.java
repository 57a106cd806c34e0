/*
 * Base for binder proxies. It keeps the remote binder, writes the interface token at the start of
 * each new parcel and sends one-way transactions. A subclass's call obtains a parcel, writes its
 * arguments, then transacts.
 */
package app.appupdate.protocol;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceBase implements IInterface {

    public final IBinder remote;

    public final String descriptor;

    public RemoteServiceBase(IBinder iBinder, String str) {
        this.remote = iBinder;
        this.descriptor = "com.google.android.play.core.appupdate.protocol.IAppUpdateService";
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    /**
     * Callers must write their arguments after this token, because the receiving stub checks the
     * token before reading anything else.
     */
    public final Parcel obtainParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    // One-way transaction; the parcel is always recycled afterwards.
    public final void transactOneway(int i, Parcel parcel) throws RemoteException {
        try {
            // A one-way call passes no reply parcel, and no result comes back.
            this.remote.transact(i, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Callers must not touch the parcel after transactOneway returns or throws.
            parcel.recycle();
        }
    }
}
