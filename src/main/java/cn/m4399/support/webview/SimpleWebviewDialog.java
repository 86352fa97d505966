/*
 * A full-screen dialog that shows one web page.
 */
package cn.m4399.support.webview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SimpleWebviewDialog extends Dialog {
    private final String url;

    public SimpleWebviewDialog(Context context, String url) {
        // The full-screen theme without a title bar makes the dialog cover the whole screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Runs in onCreate, so the page starts loading on the first show().
        webView.loadUrl(url);
    }
}
