/*
 * A WebViewActivity that sets isMainSubActivity to false before the base onCreate runs and turns
 * off the transition animation whenever it pauses.
 */
package com.zendaza.argo.Activity;

import android.os.Bundle;

public class LoginWebViewActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isMainSubActivity = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }
}
