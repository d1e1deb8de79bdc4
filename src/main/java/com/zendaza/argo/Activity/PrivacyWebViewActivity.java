/*
 * Displays a web page inside the app under a title bar, taking the page address and heading from
 * the "url" and "title" intent extras set by the launching activity. A plain WebViewClient keeps
 * link navigation inside this WebView instead of passing it to a browser. The back arrow in the
 * title bar just finishes, and the transition is suppressed on pause, so leaving shows no
 * animation.
 */
package com.zendaza.argo.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.R;

public class PrivacyWebViewActivity extends BaseActivity {

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        isMainSubActivity = false;
        super.onCreate( savedInstanceState );
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE + View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
        setContentView( R.layout.activity_privacy_webview );

        if ( getIntent() == null )
            finish();

        String url = getIntent().getStringExtra("url");

        WebView webview = ( WebView ) findViewById( R.id.webview );
        // Without a client set, tapping a link would hand the address to an outside app, so this
        // keeps pages in the view.
        webview.setWebViewClient( new WebViewClient() );
        webview.loadUrl(url);
        webview.setVisibility( View.VISIBLE );

        ViewGroup titleContainer = findViewById( R.id.webview_title_container );

        TextView titleTxt = findViewById( R.id.webview_title );
        // The heading shown is whatever the launcher passed, such as the terms or privacy string
        // resource from PrivacyAndTermsActivity.
        titleTxt.setText( getIntent().getStringExtra("title") );

        ViewGroup titleBack = findViewById( R.id.webview_title_back );
        titleBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                finish();
            }
        });

        setBackground();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition when this screen goes away.
        overridePendingTransition(0, 0);
    }

    public void setBackground( ) {

        int intro = R.drawable.intro_bl_04;

        ImageView bg = (ImageView) findViewById(R.id.bg_image);

        com.bumptech.glide.DrawableTypeRequest<Integer> builder = com.bumptech.glide.Glide.with(this).load(intro);
        // Uses the same background image and disk-cache setting as PrivacyAndTermsActivity, so the
        // two screens look continuous.
        builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        builder.into(bg);
    }
}
