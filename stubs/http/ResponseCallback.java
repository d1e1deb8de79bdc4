/* Stand-in for Retrofit's Callback (library internal, not rebuilt here). */
package http;

public interface ResponseCallback {
    void onResponse(HttpCall call, TaskOutcome response);

    void onFailure(HttpCall call, Throwable error);
}
