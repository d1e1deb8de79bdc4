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

    public String getAppKey() {
        return appKey;
    }

    public String getCustomScheme() {
        return customScheme;
    }

    /** The KA header the SDK sends with its requests. */
    public String getKaHeader() {
        // The SDK's header holds its version and key hash; here a fixed tag and the custom scheme
        // stand in.
        return "sdk/stand-in os/android-" + android.os.Build.VERSION.SDK_INT + " origin/" + customScheme;
    }
}
