// Stand-in for the Facebook SDK's com.facebook.login.LoginManager as the app's inlined login code
// uses it (Facebook sign-in is not rebuilt here). It reads the stand-in FacebookActivity's result:
// the local test account's token and user id become the current access token.
package fblogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

import authsupport.AccessTokenHolder;
import fbsdk.AccessToken;
import fbsdk.FacebookException;
import fbsdk.LoginCallback;

public class LoginManager {
    public static final String TAG = "LoginManager";
    /** Result extras of the stand-in FacebookActivity. */
    public static final String EXTRA_TOKEN = "com.facebook.stub.access_token";
    public static final String EXTRA_USER_ID = "com.facebook.stub.user_id";
    public static final String EXTRA_ERROR = "com.facebook.stub.error";

    private static volatile LoginManager instance;

    public int loginBehavior = 1;

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public static boolean isPublishPermission(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage")
                || permission.equals("ads_management") || permission.equals("create_event")
                || permission.equals("rsvp_event"));
    }

    public static void logCompleteLogin(Activity activity, int result, Map loggingExtras, Exception exception,
                                        boolean wasLoginActivityTried, LoginConfig request) {
        // Unlike the SDK, which reports the login outcome through its login logger's app events,
        // this only writes a warning to the log.
        Log.w(TAG, "login complete: result " + result + (exception != null ? ", " + exception.getMessage() : ""));
    }

    /** Handles the login activity's result; a null callback only stores the token. */
    public boolean onActivityResult(int resultCode, Intent data, LoginCallback callback) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID));
            // Only the access token becomes current. The SDK also fetches the current profile at
            // this point, so ProfileManager's profile is left as it was.
            AccessTokenHolder.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        } else if (data != null && data.getStringExtra(EXTRA_ERROR) != null) {
            if (callback != null) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            }
        } else if (callback != null) {
            callback.onCancel();
        }
        return true;
    }
}
