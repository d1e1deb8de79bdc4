// Stand-in for the Kakao SDK's com.kakao.sdk.common.model.ApplicationInfo (Kakao sign-in is not
// rebuilt here): b() is the app key, c() the redirect URI.
package com.kakao.sdk.common.model;

public class ApplicationInfo {
    private final String appKey;
    private final String redirectUri;

    public ApplicationInfo(String appKey, String redirectUri) {
        this.appKey = appKey;
        this.redirectUri = redirectUri;
    }

    public String b() {
        return appKey;
    }

    public String c() {
        return redirectUri;
    }
}
