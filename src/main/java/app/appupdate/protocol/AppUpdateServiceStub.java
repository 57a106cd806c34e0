/*
 * Base for local implementations of the service, with a factory that turns a binder into the
 * service interface.
 */
package app.appupdate.protocol;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AppUpdateServiceStub extends CallbackStubBase implements AppUpdateService {

    public static AppUpdateService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A same-process binder answers this query with its attached object, which is returned
        // directly. A remote binder yields null here, so it is wrapped in a proxy instead.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.play.core.appupdate.protocol.IAppUpdateService");
        return (queryLocalInterface instanceof AppUpdateService) ? (AppUpdateService) queryLocalInterface : new AppUpdateServiceProxy(iBinder);
    }

    protected AppUpdateServiceStub() {
         super("com.google.android.play.core.appupdate.protocol.IAppUpdateService");
    }
}
