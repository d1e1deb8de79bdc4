// Stand-in for the Kakao SDK's KakaoJson (Kakao sign-in is not rebuilt here): its Gson.
package kakao;

import com.google.gson.Gson;

public final class SdkJson {
    public static final Gson gson = new Gson();

    private SdkJson() {
    }

    public static Object fromJson(Class type, String json) {
        return gson.fromJson(json, type);
    }
}
