package com.zendaza.argo.Activity.main;

import android.os.Bundle;

import com.zendaza.argo.Activity.WebViewActivity;

/**
 * WebView screen opened as a sub-screen of the main activity.
 */
public class MainWebViewActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the parent setup already sees this as a main sub-screen.
        isMainSubActivity = true;
        super.onCreate(savedInstanceState);
        // The parent may finish during creation; anything added after this must not run on a
        // finishing activity.
        if (isFinishing()) return;
    }
}
