/*
 * Receives incoming binder transactions for the callback interface and routes each one, by
 * transaction code, to onStarted or onComplete. Subclasses supply the two callbacks. The base
 * class has already checked the interface token before control reaches dispatchTransaction.
 */
package app.appupdate.protocol;

import android.os.Bundle;
import android.os.Parcel;

public abstract class AppUpdateCallbackStub extends CallbackStubBase implements AppUpdateCallback {

    public AppUpdateCallbackStub() {
        super("com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Code 2 goes to onStarted and code 3 to onComplete. Each reads one Bundle and passes the
        // parcel to ParcelHelper.ensureFullyRead before the callback runs. Any other code returns
        // false, which reports the transaction as unhandled.
        switch (code) {
            case 2:
                Bundle bundle = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
                ParcelHelper.ensureFullyRead(data);
                onStarted(bundle);
                return true;
            case 3:
                Bundle bundle2 = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
                ParcelHelper.ensureFullyRead(data);
                onComplete(bundle2);
                return true;
            default:
                return false;
        }
    }
}
