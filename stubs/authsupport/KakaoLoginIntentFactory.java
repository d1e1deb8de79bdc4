// Stand-in for the Kakao SDK's KakaoTalk login intent builder (Kakao sign-in is not rebuilt here).
// It builds the intent KakaoTalk would be started with; KakaoTalk is not installed here.
package authsupport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

public final class KakaoLoginIntentFactory {
    private KakaoLoginIntentFactory() {
    }

    public static Intent create(Context context, String appKey, String redirectUri, String kaHeader,
                                Bundle extras, ResultReceiver resultReceiver) {
        Intent intent = new Intent("com.kakao.talk.intent.action.CAPRI_LOGGED_IN_ACTIVITY");
        intent.putExtra("com.kakao.sdk.talk.appKey", appKey);
        intent.putExtra("com.kakao.sdk.talk.redirectUri", redirectUri);
        intent.putExtra("com.kakao.sdk.talk.kaHeader", kaHeader);
        intent.putExtra("com.kakao.sdk.talk.extraparams", extras);
        intent.putExtra("key.result.receiver", resultReceiver);
        return intent;
    }
}
