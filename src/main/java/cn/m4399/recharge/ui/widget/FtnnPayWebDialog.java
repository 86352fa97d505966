/*
 * Full-screen DialogFragment that runs a web payment page and reports its outcome to a PayCallback
 * by watching the URLs the WebView starts loading. newInstance stores the start URL and the
 * autoClose flag in the arguments. onCreate reads the flag, and onCreateView builds the progress
 * dialog, loads the page and guards the back key. A URL containing pay_info_display.php reports
 * failure 4000, one containing ac=display reports success, and a load error reports 7001; each
 * ends in finishLoading, which sets payFinished and dismisses the dialog. setPayCallback must be
 * called before the view is created, because these reports use the callback without a null check.
 */
package cn.m4399.recharge.ui.widget;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.common.BaseDialog;
import cn.m4399.common.ProgressDialog;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

public class FtnnPayWebDialog extends DialogFragment {

    private View rootView;
    private ProgressDialog progressDialog;
    /**
     * When true, the page stays hidden behind the progress dialog and the dialog cannot be
     * cancelled; the flag is passed under the argument key card_type.
     */
    private boolean autoClose;
    private PayCallback payCallback;
    /**
     * Set by finishLoading. After that, the back key is no longer intercepted and any new page
     * load is stopped at once.
     */
    private boolean payFinished = false;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling, for example from the back-key confirmation, also removes a progress dialog
        // still on screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        autoClose = getArguments().getBoolean("card_type");
        if (autoClose) {
            setCancelable(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup containerViewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(ResUtils.getLayoutId("m4399_rec_page_pay_web"), containerViewGroup, false);
        // Must run before initWebView, since loading starts there and onPageStarted shows this
        // progress dialog.
        initProgressDialog();
        initWebView();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(final DialogInterface dialog, int keyCode, KeyEvent event) {

                // Reacting only to the first key-up stops a held or repeated back press from
                // stacking several confirmation dialogs.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                    if (!payFinished) {
                        new BaseDialog.Builder(getActivity())
                                .setTitle(ResUtils.getString("m4399_rec_pay_web_promot"))
                                .setCancelable(false)
                                .setMessage(ResUtils.getString("m4399_rec_pay_web_message"))
                                .setNegativeButton(ResUtils.getString("m4399_rec_pay_web_cancel"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(ResUtils.getString("m4399_rec_pay_web_ok"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog1, int which) {
                                        dialog1.dismiss();
                                        // Cancels the payment dialog captured by the outer
                                        // listener, not the confirmation, and then tells the
                                        // callback the user gave up.
                                        dialog.cancel();
                                        payCallback.onCancelled();
                                    }
                                })
                                .create()
                                .show();
                        // Returning true consumes the back press; once payFinished is set, false
                        // lets the default back handling run.
                        return true;
                    }
                }
                return false;
            }
        });
        return rootView;
    }

    private boolean urlContains(String url, String content) {
        return StringUtils.contains(url, content);
    }

    private void initWebView() {
        WebView webView = (WebView) rootView.findViewById(ResUtils.getViewId("pay_webview"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new PayWebViewClient());
        // Kept invisible until onPageFinished, so the progress dialog shows while the first page
        // loads.
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(getArguments().getString("url"));
    }

    public static FtnnPayWebDialog newInstance(boolean autoClose, String url) {
        Bundle args = new Bundle();
        args.putBoolean("card_type", autoClose);
        args.putString("url", url);
        FtnnPayWebDialog fragment = new FtnnPayWebDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setPayCallback(PayCallback callback) {
        payCallback = callback;
    }


    /**
     * 初始化进度框
     */
    private void initProgressDialog() {
        String onOpenWeb = ResUtils.getString("m4399_rec_on_opening_web");
        // With autoClose the message says recharging, since the page is never shown; otherwise it
        // says the page is opening.
        String message = autoClose ? ResUtils.getString("m4399_rec_on_recharging") : onOpenWeb;
        progressDialog = new ProgressDialog(getActivity(), message);
    }

    private class PayWebViewClient extends WebViewClient {
        /**
         * 停止加载,隐藏进度框并关闭对话框
         */
        void finishLoading(WebView view) {
            // Stops the load that produced the outcome; payFinished then sends any later
            // onPageStarted call straight back here.
            view.stopLoading();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            payFinished = true;
            dismiss();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!autoClose) {
                view.setVisibility(View.VISIBLE);
            }
            if (progressDialog != null) {
                // Using hide rather than dismiss keeps the progress dialog for reuse, since
                // onPageStarted shows it again on the next navigation.
                progressDialog.hide();
            }
            view.requestFocus();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.infoObject("onPageStarted: " + url);
            if (payFinished) {
                finishLoading(view);
                return;
            }
            // The failure marker is checked first, so a URL holding both pay_info_display.php and
            // ac=display counts as failed. Any other URL is an intermediate page and only brings
            // up the progress dialog.
            if (!urlContains(url, "pay_info_display.php")) {
                if (!urlContains(url, "ac=display")) {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } else {
                    payCallback.onSucceeded(url);
                    finishLoading(view);
                }
            } else {
                payCallback.onFailed(4000,
                        PayResult.lookupMessage(4000));
                finishLoading(view);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.logDebugObject("onReceivedError：" + failingUrl);
            // The WebView's error description is passed as the failure message with code 7001.
            payCallback.onFailed(7001, description);
            finishLoading(view);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Logger.logDebugObject("onReceivedSslError：" + error.getPrimaryError());
            // After logging, the default WebViewClient handling applies, which cancels the load.
            super.onReceivedSslError(view, handler, error);
        }
    }

}
