// Stand-in for the Kakao SDK's AuthCodeClient (Kakao sign-in is not rebuilt here). KakaoTalk is not
// installed here, so only the Kakao account login runs: it answers at once on the main looper with
// the local test account's token as the authorization code (stubs.signin.TestAccounts, provider
// "kakao"), or as cancelled when none is set.
package kakaoauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.common.model.ApplicationContextInfo;
import com.kakao.sdk.common.model.ApplicationInfo;
import com.kakao.sdk.common.model.ApprovalType;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;

import java.util.List;

import kakaotoken.TokenIssueCallback;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import sdkconfig.SdkConfig;
import stubs.signin.TestAccounts;

public class KakaoAuthCodeClient {
    public static final Lazy INSTANCE = LazyKt.lazy(new Function0<KakaoAuthCodeClient>() {
        @Override
        public KakaoAuthCodeClient invoke() {
            return new KakaoAuthCodeClient();
        }
    });

    public final ApplicationContextInfo contextInfo;
    public final ApplicationInfo applicationInfo;
    public final ApprovalType approvalType;

    KakaoAuthCodeClient() {
        contextInfo = SdkConfig.applicationContextInfo;
        String appKey = contextInfo != null ? contextInfo.getAppKey() : null;
        applicationInfo = new ApplicationInfo(appKey, "kakao" + appKey + "://oauth");
        approvalType = SdkConfig.approvalType != null ? SdkConfig.approvalType : new ApprovalType();
    }

    /**
     * Always false; the Kakao SDK's AuthCodeClient checks whether an installed KakaoTalk can take
     * the login intent.
     */
    public boolean isKakaoTalkLoginAvailable(Context context) {
        return false;
    }

    /**
     * Opens no browser or tab and ignores every argument but the callback; the SDK builds its
     * login page from them.
     */
    public static void authorizeWithKakaoAccount(KakaoAuthCodeClient client, Activity activity, List prompts,
                                                 List scopes, String codeVerifier,
                                                 final TokenIssueCallback callback, int flags) {
        final TestAccounts.Account account = TestAccounts.get("kakao");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callback.invoke(null, new ClientError(ClientErrorCause.Cancelled, "user cancelled"));
                } else {
                    callback.invoke(account.token, null);
                }
            }
        });
    }
}
