// Stand-in for the Kakao SDK's com.kakao.sdk.common.model.ApiErrorResponse (Kakao sign-in is not rebuilt here): b() is
// the error code.
package com.kakao.sdk.common.model;

public class ApiErrorResponse {
    private int code;
    private String msg;

    public int b() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
