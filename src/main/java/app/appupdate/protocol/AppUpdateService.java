/*
 * Declares the remote service's single call, which passes a string, a Bundle and a callback.
 */
package app.appupdate.protocol;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface AppUpdateService extends IInterface {

    public abstract void requestUpdate(String str, Bundle bundle, AppUpdateCallback updateCallback) throws RemoteException;
}
