/*
 * Full-screen, title-less DialogFragment that loads a fixed help page into a WebView with
 * JavaScript and zoom enabled. A progress dialog appears when a page starts loading and is
 * dismissed when it finishes; the shared progressDialog field keeps at most one on screen.
 */
package cn.m4399.recharge.ui.widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.common.ProgressDialog;
import cn.m4399.recharge.util.ResUtils;

public class FtnnHelpWebDialog extends DialogFragment {

    private View rootView;
    /**
     * Null whenever no load is in progress. onPageStarted creates it only when it is null, and
     * onPageFinished dismisses and clears it.
     */
    private ProgressDialog progressDialog;

    public static FtnnHelpWebDialog newInstance() {
        return new FtnnHelpWebDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent full-screen theme lets the help page cover the whole screen without a
        // title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup containerViewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(ResUtils.getLayoutId("m4399_rec_page_pay_web"), containerViewGroup, false);
        initWebView();
        return rootView;

    }

    private void initWebView() {
        WebView webView = (WebView) rootView.findViewById(ResUtils.getViewId("pay_webview"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Clearing the field lets the next navigation show a fresh progress dialog,
                    // while a redirect that starts before the page finishes reuses the one already
                    // shown.
                    progressDialog = null;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.showWithMessage(getActivity(),
                            ResUtils.getString("m4399_rec_on_opening_web"));
                }
            }
        });
        webView.loadUrl("http://my.example/help/article-pay");
    }
}
