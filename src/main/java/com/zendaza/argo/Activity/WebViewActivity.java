/*
 * Shows a WebView for the address in the "url" intent extra, and a plain WebViewClient keeps link
 * navigation inside the view. It asks for dark status-bar icons when an insets controller is
 * available, and back simply closes the activity.
 */
package com.zendaza.argo.Activity;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.R;

public class WebViewActivity extends BaseActivity {

    @Override
    public void onBackPressedCompat() {
        finish();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        Window rootWindow = getWindow();
        WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(rootWindow.getDecorView());
        // The controller can be null, so the light-status-bar appearance, with dark icons, is set
        // only when one exists.
        if (controller != null) {
            controller.setAppearanceLightStatusBars(true);
        }
        setContentView( R.layout.activity_webview );

        if ( getIntent() == null )
            finish();

        String url = getIntent().getStringExtra("url");

        WebView webview = ( WebView ) findViewById( R.id.webview );
        // Keeps tapped links loading in this view rather than handing them to an outside app.
        webview.setWebViewClient( new WebViewClient() );
        webview.loadUrl(url);
        webview.setVisibility( View.VISIBLE );
    }
}
