/*
 * Loads the URL from the "link" extra into a WebView in the base frame, with JavaScript on. Back
 * either returns as usual or, for a launch from a notification, replaces this page with the home
 * page.
 */
package com.garvitia.app.MageNative_Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvitia.app.MageNative_NavigationActivities.MageNative_NavigationActivity;
import com.garvitia.app.R;

/**
 * Shows the web page in the "link" extra.
 */
public class MageNative_Web_View extends MageNative_NavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_web_view, contentFrameLayout, true);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    public void onBackPressed() {
        // A launch from a notification goes to the home page on back, as on the product page.
        if (getIntent().getStringExtra("fromnotification") != null) {
            startActivity(new Intent(this, MageNative_Home_Page.class));
            overridePendingTransition(R.anim.magenative_slide_in_right, R.anim.magenative_slide_out_left);
            // finish takes this page off the stack, so back from the home page does not return
            // here; any non-null "fromnotification" value counts.
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
