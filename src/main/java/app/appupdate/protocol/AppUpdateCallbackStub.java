package app.appupdate.protocol;

import android.os.Bundle;
import android.os.Parcel;

public abstract class AppUpdateCallbackStub extends CallbackStubBase implements AppUpdateCallback {

    public AppUpdateCallbackStub() {
        super("com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback");
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        switch (i) {
            // Codes 2 and 3 each carry one bundle, checked with ensureFullyRead before the handler
            // runs; other codes return false.
            case 2:
                Bundle bundle = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                ParcelHelper.ensureFullyRead(parcel);
                onStarted(bundle);
                return true;
            case 3:
                Bundle bundle2 = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                ParcelHelper.ensureFullyRead(parcel);
                onComplete(bundle2);
                return true;
            default:
                return false;
        }
    }
}
