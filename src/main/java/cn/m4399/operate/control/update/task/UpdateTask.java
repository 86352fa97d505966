/*
 * Downloads one upgrade file with an asynchronous HTTP client, checks it against an expected MD5,
 * and leaves the install step to subclasses. The static factory picks the patch or full-APK
 * subclass from the upgrade info. A caller then calls download, and after onDownloadSuccess calls
 * prepare, which ends in installApk launching the system package installer. A metadata file in
 * downloadDir records the expected MD5 from the start of a download until cleanup deletes it.
 */
package cn.m4399.operate.control.update.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.m4399.operate.checksum.FileMd5;
import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.sdk.ResultMessages;
import cn.m4399.recharge.util.FileUtils;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

/**
 * This class is used to download new version of game and do necessary operations.
 */
@SuppressWarnings("unused")
public abstract class UpdateTask {
    /**
     * PatchUpdateTask reads this in prepare to install an existing built APK instead of patching
     * again.
     */
    boolean haveLocalApk;
    private Context context;
    private String downloadDir;
    private AsyncHttpClient httpClient;
    /**
     * Path the response body is written to; PatchUpdateTask also derives its output APK path from
     * it.
     */
    String targetPath;
    private String url;
    /**
     * Expected hex digest; a null or empty value turns the check in matchesMd5 off.
     */
    private String md5;

    UpdateTask(Context context, String downloadDir, String targetPath, String url, String md5,
               boolean haveLocalApk) {
        this.context = context;
        this.targetPath = targetPath;
        this.url = url;
        this.downloadDir = downloadDir;
        this.md5 = md5;
        this.haveLocalApk = haveLocalApk;

        // Each task owns its client, so cancelAllRequests in download only stops requests made
        // through this task.
        httpClient = new AsyncHttpClient();
    }

    public static UpdateTask create(Context context, GameUpgradeInfo upgradeInfo) {
        boolean haveLocalApk = upgradeInfo.haveLocalApk();
        String tempFilePath = upgradeInfo.getTempFilePath();
        String url;
        String md5;
        // The patch and full-APK branches differ only in URL, MD5 and subclass; both share the
        // temp file path and download directory.
        if (upgradeInfo.isPatchPrimary()) {
            md5 = upgradeInfo.getPatchMd5();
            url = upgradeInfo.getPatchUrl();
            return new PatchUpdateTask(context, upgradeInfo.getDownloadDir(), tempFilePath, url, md5, haveLocalApk);
        } else {
            md5 = upgradeInfo.getApkMd5();
            url = upgradeInfo.getDownApkUrl();
            return new ApkUpdateTask(context, upgradeInfo.getDownloadDir(), tempFilePath, url, md5, haveLocalApk);
        }
    }

    private void deleteMeta() {
        // The name must stay the same as in writeMeta, or cleanup leaves the file behind.
        File meta = new File(downloadDir + "/.upgrade_meta");
        if (meta.exists()) {
            meta.delete();
        }
    }

    private boolean prepareTargetFile() {
        // The metadata is written first, so it exists even when creating the target file then
        // fails.
        writeMeta();
        File target = new File(targetPath);
        if (!target.exists()) {
            try {
                // A false result, which createNewFile also returns if the file appeared meanwhile,
                // makes download report code 53.
                return target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // a file left by an earlier try is downloaded again
        return true;
    }

    private void writeMeta() {
        FileUtils.writeStringToFile(new File(downloadDir + "/.upgrade_meta"), md5);
    }

    private boolean matchesMd5(File file) {
        // With no expected digest any file passes.
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        // Case is ignored, so an uppercase expected value still matches FileMd5's lowercase hex; a
        // null from FileMd5, e.g. for a missing file, never matches.
        return md5.equalsIgnoreCase(FileMd5.md5(file));
    }

    /**
     * Do necessary cleanup after installing game patch(apk).
     */
    public void cleanup() {
        deleteMeta();
    }

    /**
     * Whether had download or extract game apk from new patch.
     *
     * @return true if there is an existing valid game apk.
     */
    public boolean hasLocalApk() {
        return haveLocalApk;
    }

    private void makeExecutable(String apkPath) {
        File file = new File(apkPath);
        // From API 10 on, the File setters with ownerOnly false make the file readable and
        // executable for all users; API 9 and below run "chmod 777" in a shell process, and its
        // failure is only logged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            file.setReadable(true, false);
            file.setExecutable(true, false);
        } else {
            try {
                Runtime.getRuntime().exec("chmod 777 " + apkPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void installApk(String apkPath) {
        File file = new File(apkPath);
        // A missing path or a directory returns silently, so no error reaches any listener.
        if (!file.exists() || !file.isFile()) {
            return;
        }

        // make the apk file readable and executable.
        makeExecutable(apkPath);

        Intent installIntent = new Intent("android.intent.action.VIEW");
        // NEW_TASK is required because context may not be an Activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.debugError("Prepare install apk: %s, %s", apkPath, context.getPackageName());
            Uri contentUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".single.FileProvider", file);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(Uri.parse("file://" + apkPath),
                    "application/vnd.android.package-archive");
        }

        context.startActivity(installIntent);
    }

    /**
     * Download the specific patch file named *.patch or *.apk.
     *
     * @param listener to notify the download state.
     */
    public void download(final Callbacks.OnDownloadListener listener) {
        // If the target can't be prepared, code 53 is reported and no request is made.
        if (!prepareTargetFile()) {
            listener.onDownloadFail(
                    53,
                    ResultMessages.messages.get(53));
            return;
        }
        // Any earlier request from this task is stopped before a new one starts writing to the
        // same file.
        httpClient.cancelAllRequests();

        final File targetFile = new File(targetPath);
        Logger.infoObject("doDownload, " + url);
        // The handler streams the response body into targetFile and forwards start, progress and
        // result to the listener.
        httpClient.get(context, url, new FileAsyncHttpResponseHandler(targetFile) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                Logger.logDebugObject("doDownload, dowload onFailure: " + error.getMessage());
                listener.onDownloadFail(statusCode, error.getLocalizedMessage());
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);

                Logger.logDebugObject("doDownload, onProgress, written:total = " +
                        bytesWritten + ": " + totalSize);
                listener.onDownloadProgress(bytesWritten, totalSize);
            }

            @Override
            public void onStart() {
                super.onStart();

                Logger.logDebugObject("doDownload, onStart...");
                listener.onDownloadStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Logger.infoObject("doDownload, download patch(apk) onSuccess " + statusCode);
                // 206 (partial content) and 416 (range not satisfiable) are accepted like 200, as
                // long as the file on disk passes the MD5 check.
                if (statusCode == 200 || statusCode == 206 || statusCode == 416) {
                    // On a mismatch the file is deleted, so the next attempt starts from an empty
                    // file, and message 54 is reported with the HTTP status.
                    if (matchesMd5(targetFile)) {
                        listener.onDownloadSuccess();
                    } else {
                        Logger.logDebugObject("doDownload, md5 of downloaded file does not match");
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        listener.onDownloadFail(statusCode, ResultMessages.messages.get(54));
                    }
                } else {
                    Logger.logDebugObject("doDownload, abnormal circumstance in download " +
                            "progress : {" + statusCode + "}");
                    // Any other success status, e.g. 204, fails with a null message.
                    listener.onDownloadFail(statusCode, null);
                }
            }
        });
    }

    /**
     * Called after a successful download. PatchUpdateTask patches apkPath when it has no built APK
     * yet; ApkUpdateTask installs targetPath instead.
     */
    public abstract void prepare(String apkPath);

    /**
     * Stop upgrade task when in downloading.
     */
    public void cancel() {
        // Cancels the requests tied to context, with mayInterruptIfRunning set to true.
        httpClient.cancelRequests(context, true);
    }
}
