// Stand-in for the Kakao SDK's com.kakao.sdk.auth.model.OAuthToken (Kakao sign-in is not rebuilt here).
package com.kakao.sdk.auth.model;

public class OAuthToken {
    public final String accessToken;

    public OAuthToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "OAuthToken(accessToken=" + accessToken + ")";
    }
}
