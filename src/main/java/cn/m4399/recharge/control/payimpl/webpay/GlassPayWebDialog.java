package cn.m4399.recharge.control.payimpl.webpay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.common.ProgressDialog;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class GlassPayWebDialog extends DialogFragment {

    private View contentView;
    private ProgressDialog progressDialog;
    private PayCallback payCallback;

    private String url;

    /**
     * Set together with the reported outcome in abortPay and finishPay. onCancel then stays
     * silent, and every later onPageStarted only stops loading.
     */
    private boolean cancelled = false;
    private boolean launchedWeixin;

    /**
     * The URL is kept in the arguments bundle under "url", which is where loadPayPage reads it
     * from.
     */
    public static GlassPayWebDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        GlassPayWebDialog dialog = new GlassPayWebDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses no title and a translucent full-screen theme, so the dialog has no frame of its own
        // around the layout.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        /* Canceled by 'back' key is prohibited. */
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by name through ResUtils. loadPayPage expects it to contain a
        // WebView with the id pay_webview.
        contentView = inflater.inflate(ResUtils.getLayoutId("m4399_rec_page_pay_web"), container, false);
        // Created here but not shown. onPageStarted only replaces it with a message dialog while
        // this field is non-null, so once abortPay or finishPay clears it, no progress appears
        // again.
        progressDialog = new ProgressDialog(getActivity());
        loadPayPage();
        return contentView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Skips the callback when abortPay or finishPay already reported, so the caller never gets
        // both a failure and a cancellation.
        if (!cancelled) {
            payCallback.onCancelled();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Needs the null check because abortPay and finishPay clear this field.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (launchedWeixin) {
            dismiss();
            payCallback.onSucceeded(url);
        }
    }

    private void loadPayPage() {
        String payUrl = getArguments().getString("url");
        // A null or empty URL fails at once with code 4001.
        if (TextUtils.isEmpty(payUrl)) {
            abortPay();
        } else {
            // The Intent carries only the parsed URI and FLAG_ACTIVITY_NEW_TASK, so the system
            // chooses the handler by the URI scheme.
            if (payUrl.startsWith("weixin://")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse(payUrl);
                intent.setData(uri);
                startActivity(intent);
                launchedWeixin = true;
            } else if (payUrl.startsWith("http")) {
                WebView webView = (WebView) contentView.findViewById(ResUtils.getViewId("pay_webview"));
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webView.setWebViewClient(new GlassPayWebViewClient());
                webView.setVisibility(View.INVISIBLE);

                // The page request is sent with a fixed Referer header.
                Map<String, String> referneceList = new HashMap<String, String>();
                referneceList.put("Referer", "http://pay.example");
                webView.loadUrl(payUrl, referneceList);
            } else {
                abortPay();
            }
        }
    }

    /**
     * Reports failure 4001 first, then closes the progress and the dialog, and sets cancelled so
     * that onCancel adds no cancellation.
     */
    private void abortPay() {
        payCallback.onFailed(4001, PayResult.lookupMessage(4001));
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        dismiss();
        cancelled = true;
    }

    /**
     * Checks whether the page URL contains the given fragment, with the page URL as the first
     * argument to StringUtils.contains.
     */
    private boolean urlContains(String finalPageUrl, String goalUrl) {
        return StringUtils.contains(finalPageUrl, goalUrl);
    }

    /**
     * Turns WebView events into outcomes: a failure page, a load error or a navigation after the
     * dialog has ended each close the dialog.
     */
    private class GlassPayWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (cancelled) {
                finishPay(view);
                return;
            }
            // Any URL containing pay_info_display.php counts as failure code 4000.
            if (urlContains(url, "pay_info_display.php")) {
                payCallback.onFailed(4000, PayResult.lookupMessage(4000));
                finishPay(view);
                return;
            }

            final String msg_pay_wx_web = ResUtils
                    .getString("m4399_rec_launching_wxapp");
            // Shows the progress only when it is not already visible. showWithMessage returns a
            // new dialog, which replaces the field.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.showWithMessage(getActivity(), msg_pay_wx_web);
            }
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(ResUtils.getString("m4399_ope_ssl_error"));
            builder.setMessage(ResUtils.getString("m4399_ope_ssl_error_code") + error.getPrimaryError());
            builder.setPositiveButton(ResUtils.getString("m4399_ope_continue"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(ResUtils.getString("m4399_ope_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error is reported as 7001 with a string resource message, and then the
            // dialog closes.
            payCallback.onFailed(7001, ResUtils.getString("m4399_rec_wx_pay_failed_miss_protocol"));
            finishPay(view);
        }

        /**
         * Stops loading, dismisses and clears the progress dialog, dismisses this fragment, and
         * marks the outcome as reported.
         */
        private void finishPay(WebView view) {
            view.stopLoading();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            dismiss();
            cancelled = true;
        }
    }
}
