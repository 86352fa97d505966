/*
 * Downloads and installs an ad's APK, either through a Downloader registered in AdEnvironment or
 * through DownloadHelper after the user confirms in a network dialog. download is the entry point.
 * It refuses a URL already in pendingUrls and adds the URL when a download starts, and both
 * listeners remove it in onFinished. Download events reach the AdEventListener as code 3 on start,
 * 4 when finishing with code 0, and 5 on failure. After an internal download, the file's MD5 and
 * package name are checked before an install intent is fired, and a file failing either check is
 * deleted.
 */
package cn.m4399.ad.model.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import cn.m4399.ad.R;
import cn.m4399.ad.control.ui.NetworkConfirmDialog;
import cn.m4399.ad.core.AdEnvironment;
import cn.m4399.ad.model.track.AdEventListener;
import cn.m4399.ad.spi.DownloadListener;
import cn.m4399.ad.spi.Downloader;
import cn.m4399.support.Logger;
import cn.m4399.support.PermissionChecks;
import cn.m4399.support.SupportSdk;
import cn.m4399.support.download.DownloadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkActionHandler {
    /**
     * URLs whose downloads are currently in progress.
     */
    public static final HashSet<String> pendingUrls = new HashSet<>();

    /**
     * Empties the pending set, letting every URL start again even if its download never reported
     * onFinished.
     */
    public static void clearPending() {
        pendingUrls.clear();
    }

    /**
     * Convert {@link Bundle} to {@link JSONObject}, the form in which action data is handed to the
     * external downloader.
     *
     * @param source Bundle object.
     * @return JSONObject object.
     */
    private JSONObject toJson(Bundle source) {
        JSONObject jsonObject = new JSONObject();

        // Each bundle entry is copied under the same key; an entry that JSONObject rejects is
        // printed and skipped, so the remaining entries still reach the downloader.
        for (String key : source.keySet()) {
            try {
                jsonObject.put(key, source.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    /**
     * Show message using {@link Toast}.
     *
     * @param msg Message resource.
     */
    private void showMessage(int msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show message using {@link Toast}, the format arguments for the message are stored in the following parameters.
     *
     * @param msg  Message resource.
     * @param arg1 The format arguments.
     */
    private void showFormattedMessage(int msg, String arg1) {
        Toast.makeText(getContext(), getContext().getString(msg, arg1), Toast.LENGTH_SHORT).show();
    }

    private Context getContext() {
        return SupportSdk.getContext();
    }

    /**
     * Progress is only logged. onFinished removes the URL from pendingUrls first, so a failed
     * download can be retried. Codes 0 and 1 count as success; any other code toasts a failure and
     * sends event 5, and only code 0 also sends event 4. No MD5 check or install happens on this
     * path.
     */
    private DownloadListener createExternalListener(final String url, final Bundle extras, final AdEventListener listener) {
        return new DownloadListener() {
            @Override
            public void onProgress(float size, float total) {
                Logger.info("================> External downloader: notify progress");
            }

            @Override
            public void onStart() {
                Logger.info("================> External downloader: start download");
                showFormattedMessage(R.string.m4399ad_message_start_download, extras.getString("appName"));

                listener.onAdEvent(3, extras);
            }

            @Override
            public void onFinished(int code) {
                pendingUrls.remove(url);
                Logger.info("================> External downloader: download finished with code %s", code);
                switch (code) {
                    case 0:
                    case 1:
                        break;
                    default:
                        showMessage(R.string.m4399ad_message_download_failed);
                        listener.onAdEvent(5, extras);
                        return;
                }

                if (code == 0) {
                    listener.onAdEvent(4, extras);
                }
            }
        };
    }

    // Derives a stable file name from a polynomial hash of the URL.
    private String getApkPath(String url) {
        long hash = 0;

        for (int i = 0; i < url.length(); i++) {
            // Arithmetic wraps silently on overflow for long URLs; for the two-character string ab
            // the hash is 97, then 97*17+98 = 1747, giving m4399ad_1747.apk in the download
            // directory, and the same URL always maps to the same file.
            hash = hash * 17 + url.charAt(i);
        }

        return AdEnvironment.getInstance().getDownloadDir() + File.separator + "m4399ad_" + Math.abs(hash) + ".apk";
    }

    private static boolean matchesMd5(String path, String expected) {
        // An empty or missing expected hash skips verification and accepts the file.
        if (TextUtils.isEmpty(expected)) {
            return true;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            // Reads in 8 KB chunks so a large APK is hashed without loading it whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte; the comparison ignores case and surrounding
                // whitespace in the expected value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(expected.trim());
        } catch (Exception e) {
            Logger.error("Compute apk md5 failed: %s", e.getMessage());
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    void download(final Context context, final Bundle extras, final AdEventListener listener) {
        final String url = extras.getString("KEY_BUNDLE_NORMAL_URL");

        // A repeated tap while this URL is still downloading only shows the downloading toast.
        if (pendingUrls.contains(url)) {
            Logger.infoIfVisible("<+++++++++++++++++++++++++++++>");
            showFormattedMessage(R.string.m4399ad_message_downloading, extras.getString("appName"));
            return;
        }

        Downloader downloader = AdEnvironment.getInstance().getDownloader();
        boolean useExternal = downloader != null;
        Logger.info("Will use external downloader?: %s, extra params: %s", useExternal, extras);

        if (useExternal) {
            // Marked pending before handing off, so a second tap during the download is blocked.
            pendingUrls.add(url);
            downloader.download(url, toJson(extras), createExternalListener(url, extras, listener));
        } else {
            // Without a live context, neither a dialog nor a download happens; the context is cast
            // to Activity, so callers on this path must pass one.
            if (PermissionChecks.isContextAlive(context)) {
                NetworkConfirmDialog.confirm(((Activity) context), new int[]{R.string.m4399ad_dialog_title_confirm_download,
                                R.string.m4399ad_action_download, R.string.m4399ad_action_cancel},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button marks the URL pending and starts the
                                // download; cancelling leaves it free to retry.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    pendingUrls.add(url);
                                    downloadInternal(url, extras, listener);
                                }
                            }
                        });
            }
        }
    }

    private void downloadInternal(final String url, final Bundle extras, final AdEventListener listener) {
        final String path = getApkPath(url);
        DownloadHelper.download(url, path, new DownloadListener() {
            @Override
            public void onProgress(float size, float total) {
            }

            @Override
            public void onStart() {
                Logger.info("================> Internal downloader: start download");
                showFormattedMessage(R.string.m4399ad_message_start_download, extras.getString("appName"));

                listener.onAdEvent(3, extras);
            }

            @Override
            public void onFinished(int code) {
                Logger.info("================> Internal downloader: download finished with code %s", code);

                // Removed before the result is checked, so every outcome, including a corrupted
                // file, frees the URL.
                pendingUrls.remove(url);
                switch (code) {
                    case 0:
                    case 1:
                        break;
                    default:
                        showMessage(R.string.m4399ad_message_download_failed);
                        listener.onAdEvent(5, extras);
                        return;
                }

                // Code 1 skips event 4 but still goes on to verification and install.
                if (code == 0) {
                    listener.onAdEvent(4, extras);
                }

                // A hash mismatch here, or an unreadable package name below, means the file is
                // unusable, so it is deleted instead of installed.
                if (!matchesMd5(path, extras.getString("fileMD5"))) {
                    showMessage(R.string.m4399ad_error_corrupted_apk_file);
                    DownloadHelper.delete(path);
                    return;
                }

                String packageName = DownloadHelper.getApkPackageName(getContext(), path);
                if (TextUtils.isEmpty(packageName)) {
                    showMessage(R.string.m4399ad_error_corrupted_apk_file);
                    DownloadHelper.delete(path);
                    return;
                }

                installApk(path);
            }
        });
    }

    private void installApk(String savedPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File apkFile = new File(savedPath);
        // On Android 7.0 and later, with an app targeting 7.0 or later, file URIs may not be
        // passed to other apps. So a content URI is taken from the FileProvider whose authority is
        // the host package name plus .FileProvider, and read permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(getContext(),
                    AdEnvironment.getInstance().getPackageName() + ".FileProvider", apkFile);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        // A failed start is only logged; the user sees no message.
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("Install apk failed: %s, app package: %s, app targetSdkVersion: %s, system version",
                    e.getMessage(), AdEnvironment.getInstance().getPackageName(),
                    getContext().getApplicationInfo().targetSdkVersion, Build.VERSION.SDK_INT);
        }
    }
}
