package signin.bridge;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface {
    /**
     * The only callback SignInCallbacksStub forwards, for transaction code 8.
     */
    void onSignInResponse(zak response);
}
