// Stand-in for the Kakao SDK's SdkLog (Kakao sign-in is not rebuilt here): lines go to the device log.
package kakao;

import android.util.Log;

public final class SdkLog {
    private static final String TAG = "KakaoSdk";

    private SdkLog() {
    }

    public static void logInfo(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logError(Object message) {
        Log.e(TAG, String.valueOf(message));
    }
}
