/*
 * Runs the shared download flow for a full APK. The downloaded file at targetPath is itself what
 * gets installed, and cleanup deletes it along with the download metadata.
 */
package cn.m4399.operate.control.update.task;

import android.content.Context;

import java.io.File;

public class ApkUpdateTask extends UpdateTask {

    ApkUpdateTask(Context context, String downloadDir,
                  String targetPath, String url, String md5, boolean haveLocalApk) {
        super(context, downloadDir, targetPath, url, md5, haveLocalApk);
    }

    @Override
    public void prepare(String apkPath) {
        installApk(targetPath);
    }

    @Override
    public void cleanup() {
        super.cleanup();

        File apk = new File(targetPath);
        if (apk.exists()) {
            apk.delete();
        }
    }
}
