// Stand-in for Retrofit's Response (library internal under an invented name): code, body on success, error body
// otherwise.
package rest;

import http.ResponseContent;

public class ApiResponse {
    public final int code;
    public final Object body;
    public final ResponseContent errorBody;

    public ApiResponse(int code, Object body, ResponseContent errorBody) {
        this.code = code;
        this.body = body;
        this.errorBody = errorBody;
    }
}
