// Stand-in for the Kakao SDK's com.kakao.sdk.common.model.ApiError (Kakao sign-in is not rebuilt
// here); a() is its reason.
package com.kakao.sdk.common.model;

public class ApiError extends RuntimeException {
    public enum Reason { InvalidToken, InsufficientScope, NotRegisteredUser, Unknown }

    private final Reason reason;

    public ApiError(Reason reason, String message) {
        super(message);
        this.reason = reason;
    }

    /** As the SDK builds it from an HTTP error: status code, parsed cause and error response. */
    public ApiError(int statusCode, ApiErrorCause cause, ApiErrorResponse response) {
        this(Reason.valueOf(cause.name()), response != null ? response.getMsg() : null);
    }

    public Reason a() {
        return reason;
    }
}
