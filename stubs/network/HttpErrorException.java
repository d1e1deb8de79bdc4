/* Stand-in for Retrofit's HttpException (library internal, not rebuilt here). */
package network;

public class HttpErrorException extends RuntimeException {
    public final ApiResponse response;

    public HttpErrorException(ApiResponse response) {
        // Retrofit's message also adds the status message.
        super("HTTP " + response.code);
        this.response = response;
    }
}
