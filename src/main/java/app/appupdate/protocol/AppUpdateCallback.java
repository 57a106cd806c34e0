/*
 * Declares a binder callback interface with two methods that each take a Bundle.
 */
package app.appupdate.protocol;

import android.os.Bundle;
import android.os.IInterface;

public interface AppUpdateCallback extends IInterface {


    public abstract void onStarted(Bundle bundle);

    public abstract void onComplete(Bundle bundle);
}
