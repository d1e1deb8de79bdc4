/* Stand-in for Retrofit's Response (library internal, not rebuilt here): code and converted body. */
package network;

public class ApiResponse {
    public final int code;
    public final Object body;

    public ApiResponse(int code, Object body) {
        this.code = code;
        this.body = body;
    }
}
