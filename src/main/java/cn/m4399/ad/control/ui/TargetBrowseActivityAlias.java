/*
 * Opens the target URL in a WebView with JavaScript on, and lets the back key walk back through
 * its pages.
 */
package cn.m4399.ad.control.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an ad's target page (the extra "cn.m4399.ad.KEY_TARGET_URL") in the app.
 */
public class TargetBrowseActivityAlias extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of passing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("cn.m4399.ad.KEY_TARGET_URL"));
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only when there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
