// Stand-in for the Kakao SDK's com.kakao.sdk.common.model.ClientError (Kakao sign-in is not rebuilt
// here); a() is its reason.
package com.kakao.sdk.common.model;

public class ClientError extends RuntimeException {
    private final ClientErrorCause reason;

    public ClientError(ClientErrorCause reason, String message) {
        super(message);
        this.reason = reason;
    }

    public ClientErrorCause a() {
        return reason;
    }
}
