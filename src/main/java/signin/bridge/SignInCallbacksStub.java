/*
 * Receives incoming Binder transactions for the sign-in callbacks descriptor and decodes their
 * Parcel arguments by transaction code. Each recognised code reads its Parcelables in a fixed
 * order, calls ParcelHelper.checkDataConsumed, writes a no-exception reply and returns true;
 * subclasses supply onSignInResponse. Unrecognised codes return false and leave the reply
 * untouched.
 */
package signin.bridge;

import android.os.Parcel;

import binder.BinderStubBase;
import binder.ParcelHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

public abstract class SignInCallbacksStub extends BinderStubBase
        implements SignInCallbacks {
    public SignInCallbacksStub() {
        // The descriptor string is handed to the base class and has to match the descriptor the
        // sending side writes for these callbacks.
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Every known code consumes its arguments; only code 8 is forwarded.
    @Override
    public final boolean dispatchTransaction(int resultCode, Parcel data, Parcel resultData, int flags) {
        switch (resultCode) {
            case 3: {
                // Reads must follow the sender's write order: the ConnectionResult first, then the
                // zaa.
                ConnectionResult connectionResult = (ConnectionResult) ParcelHelper.readParcelable(data, ConnectionResult.CREATOR);
                zaa accountResponse = (zaa) ParcelHelper.readParcelable(data, zaa.CREATOR);
                // Called only after every argument for this code has been read, so it sees the
                // final read position.
                ParcelHelper.checkDataConsumed(data);
                break;
            }
            case 4: {
                Status status = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                break;
            }
            case 6: {
                Status status = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                break;
            }
            case 7: {
                Status status = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) ParcelHelper.readParcelable(data, GoogleSignInAccount.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                break;
            }
            case 8: {
                zak signInResponse = (zak) ParcelHelper.readParcelable(data, zak.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                // The response is decoded and checkDataConsumed is called before onSignInResponse
                // runs, so the subclass receives an already-read value.
                onSignInResponse(signInResponse);
                break;
            }
            case 9: {
                zag receivedResult = (zag) ParcelHelper.readParcelable(data, zag.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                break;
            }
            default:
                // Returns without writing anything to resultData.
                return false;
        }
        // Reached only for recognised codes and only after any callback returns; an exception
        // thrown by onSignInResponse skips this reply and the true result.
        resultData.writeNoException();
        return true;
    }
}
