// Stand-in for Retrofit's HttpException (library internal under an invented name).
package rest;

public class HttpError extends RuntimeException {
    public final int code;
    public final ApiResponse response;

    public HttpError(ApiResponse response) {
        super("HTTP " + response.code);
        this.code = response.code;
        this.response = response;
    }
}
