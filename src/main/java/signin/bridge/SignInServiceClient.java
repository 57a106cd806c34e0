/*
 * Sends a sign-in request to a remote service over the given IBinder: signIn writes the request
 * and a callbacks interface into a data Parcel and sends it as transaction code 12.
 */
package signin.bridge;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BinderProxyBase;
import binder.ParcelHelper;
import com.google.android.gms.signin.internal.zai;

public final class SignInServiceClient extends BinderProxyBase
        implements IInterface {
    public SignInServiceClient(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(zai request, SignInCallbacks
            signInCallbacks) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, request);
        // Written after the request, so the receiving side has to read the two values in that same
        // order.
        ParcelHelper.writeInterface(parcel, signInCallbacks);
        sendTransaction(12, parcel);
    }
}
