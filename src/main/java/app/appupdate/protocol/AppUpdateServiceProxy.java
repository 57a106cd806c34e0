/*
 * Client-side proxy that turns requestUpdate into a one-way binder transaction on the remote
 * service.
 */
package app.appupdate.protocol;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AppUpdateServiceProxy extends RemoteServiceBase implements AppUpdateService {

    public AppUpdateServiceProxy(IBinder iBinder) {

        super(iBinder,
                "com.google.android.play.core.appupdate.protocol.IAppUpdateService");
    }

    @Override
    public final void requestUpdate(String str, Bundle bundle, AppUpdateCallback updateCallback) throws RemoteException {
        // Arguments are written in the order the receiving side must read them: the string, then
        // the Bundle, then the callback as a binder. Code 2 is sent one-way, so the call returns
        // without waiting for the service.
        Parcel data = this.obtainParcel();
        data.writeString(str);
        ParcelHelper.writeParcelable(data, bundle);
        data.writeStrongBinder((IBinder) updateCallback);
        this.transactOneway(2, data);
    }
}
