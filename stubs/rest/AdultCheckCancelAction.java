// Stand-in for Retrofit's Callback (library internal under an invented name; the call types carry fields, not the
// real accessors).
package rest;

public interface AdultCheckCancelAction {
    void onResponse(ApiCall call, ApiResponse response);

    void onFailure(ApiCall call, Throwable error);
}
