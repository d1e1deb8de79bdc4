// Stand-in for the Kakao SDK's SdkLog (Kakao sign-in is not rebuilt here): writes to the log.
package kakaolog;

import android.util.Log;

public final class SdkLog {
    private SdkLog() {
    }

    public static void logError(Object error) {
        Log.e("KakaoSdk", String.valueOf(error));
    }
}
