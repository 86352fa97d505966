/*
 * Shows a payment page in a WebView inside a dialog and turns its navigation into a PayCallback
 * outcome. A URL with ac=display means success, pay_info_display.php or a load error means
 * failure, and confirming the back-key prompt means cancellation. onCreateView inflates the
 * layout, creates the progress dialog, starts the load and installs the back-key handler, in that
 * order. setPayCallback must be called before showing, because the callback is used without null
 * checks. The cancelled flag, set once an outcome is reported, stops later page loads and onCancel
 * from reporting a second time.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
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

public class NormalPayWebDialog extends DialogFragment {

    private ProgressDialog progressDialog;

    private PayCallback payCallback;
    private View contentView;
    /**
     * Turns true when an outcome has been reported, either by finishPay or by the confirmed back
     * prompt.
     */
    private boolean cancelled = false;

    /**
     * Stores both the card flag and the URL in the arguments. loadPayPage reads the URL from them.
     */
    public static NormalPayWebDialog newInstance(boolean isPhoneCard, String url) {
        Bundle args = new Bundle();
        args.putBoolean("card_type", isPhoneCard);
        args.putString("url", url);
        NormalPayWebDialog dialog = new NormalPayWebDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(ResUtils.getLayoutId("m4399_rec_page_pay_web"), container, false);

        // A single progress dialog is reused across navigations: onPageStarted shows it and
        // onPageFinished hides it. It stays reused until finishPay clears it.
        progressDialog = new ProgressDialog(getActivity(), ResUtils.getString("m4399_rec_on_opening_web"));

        // Must run after contentView is inflated, because loadPayPage looks up the WebView inside
        // it.
        loadPayPage();

        // Attaches the key listener to the fragment's own dialog, which DialogFragment has already
        // created by the time onCreateView runs.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, int keyCode, KeyEvent event) {

                // Reacts only to the key release of a single press, so one press opens one prompt.
                // Key-down events and auto-repeats fall through.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP &&
                        event.getRepeatCount() == 0) {
                    // Once an outcome is reported the key is not consumed (false is returned), so
                    // the dialog handles back itself, and onCancel stays silent because cancelled
                    // is set.
                    if (!cancelled) {
                        // The prompt cannot be cancelled. Its negative button only closes the
                        // prompt, and the payment page stays open.
                        BaseDialog.Builder builder = new BaseDialog.Builder(getActivity())
                                .setTitle(ResUtils.getString("m4399_rec_pay_web_promot"))
                                .setCancelable(false)
                                .setMessage(ResUtils.getString("m4399_rec_pay_web_message"))
                                .setNegativeButton(ResUtils.getString("m4399_rec_pay_web_cancel"),
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(ResUtils.getString("m4399_rec_pay_web_ok"),
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog0, int which) {
                                        // Closes the prompt and cancels the payment dialog. The
                                        // cancellation is reported here, and cancelled is set so
                                        // that onCancel and any later page load do not report
                                        // again.
                                        dialog0.dismiss();
                                        dialog.cancel();
                                        payCallback.onCancelled();

                                        cancelled = true;
                                    }
                                });

                        builder.create().show();
                        // Consumes the back press, so only the prompt decides whether the dialog
                        // closes.
                        return true;
                    }
                }
                return false;
            }
        });

        return contentView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (!cancelled) {
            payCallback.onCancelled();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Catches the case where finishPay left the field set because the progress was hidden
        // rather than showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void loadPayPage() {
        WebView webView = (WebView) contentView.findViewById(ResUtils.getViewId("pay_webview"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Turns on DOM storage, file access and script-opened windows for the payment page.
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Webview in Activities in 5.0 onwards has some restrictions to Http calls.

        if (Build.VERSION.SDK_INT > 20) {
            // setMixedContentMode exists from API 21, hence the SDK_INT > 20 guard.
            webSettings.setMixedContentMode(0); // Always allow mixed content
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new NormalPayWebViewClient());
        // Hidden until onPageFinished makes it visible, so the page appears only after its first
        // load completes.
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl(getArguments().getString("url"));
    }

    private boolean urlContains(String finalPageUrl, String goalUrl) {
        return StringUtils.contains(finalPageUrl, goalUrl);
    }

    private class NormalPayWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);

            if (progressDialog != null) {
                progressDialog.hide();
            }
            view.requestFocus();
        }

        @Override
        public void onPageStarted(WebView view, String finalPageUrl, Bitmap favicon) {

            Logger.infoIfLevelAllows("onPageStarted: " + finalPageUrl);

            // After an outcome has been reported, any further navigation just stops loading and
            // closes the dialog.
            if (cancelled) {
                finishPay(view);
                return;
            }

            // The failure marker is checked before the success marker, so a URL containing both
            // pay_info_display.php and ac=display is reported as failure 4000.
            if (urlContains(finalPageUrl, "pay_info_display.php")) {
                payCallback.onFailed(4000, PayResult.lookupMessage(4000));
                finishPay(view);
            } else if (urlContains(finalPageUrl, "ac=display")) {
                payCallback.onSucceeded(finalPageUrl);
                finishPay(view);
            } else {
                // progressDialog is non-null here, because only finishPay clears it and finishPay
                // also sets cancelled, which returns earlier.
                progressDialog.show();
            }
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                       final SslError error) {
            // Lets the user decide about the SSL error: the positive button calls proceed and the
            // negative button calls cancel, with the primary error code shown in the message.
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
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error is reported as 7001 with the web-load error text, and then the dialog
            // closes.
            payCallback.onFailed(7001, ResUtils.getString("m4399_rec_result_error_load_wap"));
            finishPay(view);
        }

        private void finishPay(WebView view) {
            view.stopLoading();
            // Only a showing progress dialog is dismissed and cleared here. A hidden one stays
            // referenced until onDestroyView.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            dismiss();
            cancelled = true;
        }
    }
}
