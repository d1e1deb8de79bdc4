// Stand-in for the Facebook SDK's LoginManager.registerCallback wrapper (Facebook sign-in is not
// rebuilt here): hands the login activity's result to the app's callback.
package fblogin;

import android.content.Intent;

import fbinternal.ActivityResultCallback;
import fbsdk.LoginCallback;

public class LoginResultCallback implements ActivityResultCallback {
    private final LoginManager loginManager;
    private final LoginCallback callback;

    public LoginResultCallback(LoginManager loginManager, LoginCallback callback) {
        this.loginManager = loginManager;
        this.callback = callback;
    }

    @Override
    public boolean onActivityResult(Intent data, int resultCode) {
        return loginManager.onActivityResult(resultCode, data, callback);
    }
}
