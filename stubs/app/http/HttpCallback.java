// Stand-in for OkHttp's Callback (OkHttp internal under an invented name).
package app.http;

public interface HttpCallback {
    void onFailure(HttpCall call, Throwable error);

    void onResponse(HttpCall call, HttpResponse response);
}
