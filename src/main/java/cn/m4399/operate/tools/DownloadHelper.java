/*
 * Hands a web page's download (the game box's APK) to the system: the browser that opens the link
 * downloads it.
 */
package cn.m4399.operate.tools;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import cn.m4399.operate.OperateCenterConfig;

public class DownloadHelper implements DownloadListener {

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        OperateCenterConfig.getConfig().getAppContext().startActivity(intent);
    }
}
