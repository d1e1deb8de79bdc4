// Stand-in for the Kakao SDK's AuthCodeClient result receiver for the KakaoTalk login (Kakao sign-in
// is not rebuilt here): hands the returned code (or error) to the token callback.
package kakaoauth;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;

import kakaotoken.TokenIssueCallback;

public class KakaoLoginResultReceiver extends ResultReceiver {
    private final TokenIssueCallback callback;

    public KakaoLoginResultReceiver(TokenIssueCallback callback, Handler handler) {
        super(handler);
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        String code = resultData != null ? resultData.getString("code") : null;
        // Any failure becomes Cancelled here; the SDK's receiver passes on the error it was sent.
        if (resultCode == -1 && code != null) {
            callback.invoke(code, null);
        } else {
            callback.invoke(null, new ClientError(ClientErrorCause.Cancelled, "user cancelled"));
        }
    }
}
