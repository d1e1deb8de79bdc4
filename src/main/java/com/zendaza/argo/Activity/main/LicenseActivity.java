/*
 * Extends WebViewActivity and changes only one thing: it marks itself as a main sub-screen before
 * the parent's onCreate runs. All loading and display are the parent's.
 */
package com.zendaza.argo.Activity.main;

import android.os.Bundle;

import com.zendaza.argo.Activity.WebViewActivity;

/**
 * Licenses screen of the "about" menu (IntroduseActivity): shows the page its "url" extra names in
 * a WebView, as a sub-screen of the main activity.
 */
public class LicenseActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the parent setup already sees this as a main sub-screen.
        isMainSubActivity = true;
        // The parent sets up everything else, including the page named by the intent's extras.
        super.onCreate(savedInstanceState);
    }
}
