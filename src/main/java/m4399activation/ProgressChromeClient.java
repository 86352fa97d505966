package m4399activation;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.m4399.activation.view.DownloadGBDialog;

/**
 * Shows the download page's loading progress in its progress bar, hidden once loaded.
 */
public class ProgressChromeClient extends WebChromeClient {
    public final DownloadGBDialog dialog;

    public ProgressChromeClient(DownloadGBDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        dialog.progressBar.setProgress(newProgress);
        dialog.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
