// Stand-in for the Kakao SDK's com.kakao.sdk.common.model.AuthError (Kakao sign-in is not rebuilt
// here); a() is its reason.
package com.kakao.sdk.common.model;

public class AuthError extends RuntimeException {
    public enum Reason { InvalidRequest, InvalidClient, InvalidGrant, AccessDenied, Unknown }

    private final Reason reason;

    public AuthError(Reason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public Reason a() {
        return reason;
    }
}
