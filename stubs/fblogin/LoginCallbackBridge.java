// Stand-in for the Facebook SDK's static LoginManager activity-result callback (Facebook sign-in is
// not rebuilt here): stores the token of a result that no registered callback took.
package fblogin;

import android.content.Intent;

import fbinternal.ActivityResultCallback;

public class LoginCallbackBridge implements ActivityResultCallback {
    private final LoginManager loginManager;

    public LoginCallbackBridge(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public boolean onActivityResult(Intent data, int resultCode) {
        return loginManager.onActivityResult(resultCode, data, null);
    }
}
