// Stand-in for the Kakao SDK's UserApi (Kakao sign-in is not rebuilt here). There is no Kakao API
// server here: me() answers for the current token (kakaotoken.TokenIssueCallback) from the local
// test account that holds it (stubs.signin.TestAccounts, provider "kakao"; its id must be a number),
// on the main looper as Retrofit does on Android.
package kakaouser;

import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.ApiError;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Profile;
import com.kakao.sdk.user.model.User;

import kakaotoken.TokenIssueCallback;
import rest.AdultCheckCancelAction;
import rest.ApiCall;
import rest.ApiResponse;
import stubs.signin.TestAccounts;

public class UserApi {
    /**
     * Both arguments are ignored and no request is made; the SDK's me() sends them with its
     * user-info request.
     */
    public ApiCall me(boolean secureResource, String propertyKeys) {
        return new ApiCall() {
            @Override
            public void enqueue(final AdultCheckCancelAction callback) {
                final ApiCall call = this;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        User user;
                        try {
                            user = lookUp();
                        } catch (RuntimeException e) {
                            callback.onFailure(call, e);
                            return;
                        }
                        callback.onResponse(call, new ApiResponse(200, user, null));
                    }
                });
            }
        };
    }

    private static User lookUp() {
        OAuthToken token = TokenIssueCallback.currentToken();
        TestAccounts.Account account = token != null ? TestAccounts.byToken("kakao", token.accessToken) : null;
        if (account == null) {
            throw new ApiError(ApiError.Reason.InvalidToken, "this access token does not exist");
        }
        return new User(Long.valueOf(account.id),
                new Account(null, null, account.email, null, new Profile(account.name, null)));
    }
}
