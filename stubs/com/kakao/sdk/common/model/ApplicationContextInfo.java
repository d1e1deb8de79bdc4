// Stand-in for the Kakao SDK's com.kakao.sdk.common.model.ApplicationContextInfo: the app key and custom scheme
// the SDK is set up with (Kakao sign-in is not rebuilt here).
package com.kakao.sdk.common.model;

import android.content.Context;

public class ApplicationContextInfo {
    private final String appKey;
    private final String customScheme;

    public ApplicationContextInfo(Context context, String appKey, String customScheme) {
        this.appKey = appKey;
        this.customScheme = customScheme;
    }
}
