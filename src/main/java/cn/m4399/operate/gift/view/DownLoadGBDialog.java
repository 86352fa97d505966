/*
 * Shows a full-screen dialog with a WebView that loads the game box URL from the online config and
 * passes file downloads to DownloadHelper. Back presses go through the WebView's history first and
 * reach the dialog only when there is no earlier page. onCreate sets the layout and window size
 * before setupWebView looks up the WebView.
 */
package cn.m4399.operate.gift.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.tools.DownloadHelper;
import cn.m4399.operate.sdk.DeviceManager;
import cn.m4399.recharge.util.ResUtils;

/**
 * The dialog to download the game box app to exchange game gift.
 */

public class DownLoadGBDialog extends Dialog {

    DownLoadGBDialog(Activity activity) {
        super(activity, ResUtils.getStyleId("m4399OpacityDialogStyle"));
    }

    @SuppressWarnings("ConstantConditions")
    private void setupWebView() {
        // The layout set in onCreate must contain a view with this id.
        final WebView webView = (WebView) findViewById(ResUtils.getViewId("pay_webview"));
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Back with history is consumed; everything else returns
                // false, so the dialog's default Back handling, dismissing it, runs when there is
                // no page to go back to.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        // A WebView doesn't download files itself; download links are passed to this listener
        // instead.
        webView.setDownloadListener(new DownloadHelper());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of an external
        // browser; the overrides only call super.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }
        });
        String url = DeviceManager.getInstance().getOnlineConfig().getGameBoxUrl();
        webView.loadUrl(url);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayoutId("m4399_rec_page_pay_web"));
        Window window = getWindow();
        if (window != null) {
            // Applied after setContentView so the dialog fills the screen instead of wrapping its
            // content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setupWebView();
    }
}
