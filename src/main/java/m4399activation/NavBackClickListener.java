package m4399activation;

import android.view.View;

import cn.m4399.activation.view.DownloadGBDialog;

/**
 * The download page's back button: back in the page's history, or out of the page.
 */
public class NavBackClickListener implements View.OnClickListener {
    public final DownloadGBDialog dialog;

    public NavBackClickListener(DownloadGBDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.webView.canGoBack()) {
            dialog.webView.goBack();
        } else {
            DownloadGBDialog.clearWebData(dialog);
            dialog.dismiss();
        }
    }
}
