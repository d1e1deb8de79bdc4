/* Stand-in for Retrofit's Callback as the Kakao SDK uses it (library internal, not rebuilt here). */
package network;

public interface AdultCheckCancelAction {
    void deliverResult(ApiCall call, ApiResponse response);

    void onFailure(ApiCall call, Throwable error);
}
