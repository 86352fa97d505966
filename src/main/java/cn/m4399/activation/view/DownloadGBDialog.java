/*
 * Full-screen dialog that shows a download page in a WebView, with a navigation bar and a progress
 * bar. ProgressChromeClient and NavBackClickListener receive this dialog. FileDownloadListener
 * turns web downloads into DownloadManager jobs saved to the public Downloads folder. It falls
 * back to an external browser whenever storage, the URI or the download service is unusable.
 * Leaving through the back key wipes the WebView's history, form data, cache and all cookies
 * before dismissing.
 */
package cn.m4399.activation.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;

import m4399activation.NavBackClickListener;
import m4399activation.ProgressChromeClient;
import m4399activation.Utils;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DownloadGBDialog extends Dialog {
    public WapNavView navView;
    public ProgressBar progressBar;
    public WebView webView;
    public String url;

    public DownloadGBDialog(Context context, String url) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.url = url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Utils.getId("m4399single_dialog_download_gb_full", "layout"));
        getWindow().setWindowAnimations(Utils.getId("m4399single_animation_full_dialog", "style"));
        navView = (WapNavView) findViewById(Utils.getId("m4399single_id_download_nav", "id"));
        progressBar = (ProgressBar) findViewById(Utils.getId("m4399single_id_download_progress", "id"));
        webView = (WebView) findViewById(Utils.getId("m4399single_id_download_webview", "id"));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebChromeClient(new ProgressChromeClient(this));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new FileDownloadListener());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        // With no URL the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        navView.setOnClickListener(new NavBackClickListener(this));
    }

    public static void clearWebData(DownloadGBDialog dialog) {
        dialog.clearWebData();
    }

    /**
     * 清除 WebView 的历史、表单、缓存和 cookie
     */
    public final void clearWebData() {
        if (null != webView) {
            webView.clearHistory();
            webView.clearFormData();
            // Passing true also deletes the cache files on disk.
            webView.clearCache(true);
        }

        // 清除 cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies stay accepted afterwards. Session cookies and then all cookies are removed from
        // the app-wide CookieManager, so every WebView in the app loses them.
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    public class FileDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            File downloadDir = null;
            // Public storage is used only when it is mounted and the Downloads folder exists or
            // can be made; otherwise downloadDir stays null.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!downloadDir.exists() && !downloadDir.mkdirs()) {
                    downloadDir = null;
                }
            }

            if (null == downloadDir) {
                openInBrowser(url);
                return;
            }

            DownloadManager downloadManager =
                    (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request;
            try {
                // The Request constructor rejects URIs that are not HTTP or HTTPS with
                // IllegalArgumentException, which is handled by opening the browser.
                request = new DownloadManager.Request(Uri.parse(url));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                openInBrowser(url);
                return;
            }
            String fileName = url.substring(url.lastIndexOf((int) '/'));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setDescription(Utils.getString("m4399single_download_dest"));

            // Setting completion notification visibility needs API 11 or later.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            // Any failure to enqueue, or a missing service, falls back to the browser so the
            // download is still offered.
            try {
                if (null != downloadManager) {
                    downloadManager.enqueue(request);
                    Toast.makeText(getContext(),
                            Utils.getId("m4399single_download_start", "string"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    openInBrowser(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                openInBrowser(url);
            }
        }

        /**
         * Hands the URL to whatever app handles ACTION_VIEW, without a transition animation.
         */
        public final void openInBrowser(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        clearWebData();
        dismiss();
    }
}
