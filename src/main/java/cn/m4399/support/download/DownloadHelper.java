/*
 * Downloads a file over HTTP on a background thread and reports to the listener on the main
 * thread. The body goes to path + ".part" and is renamed to path once complete, so a file at path
 * is a finished download: asking again for it reports code 1 without fetching. Codes: 0 downloaded,
 * 1 already there, 2 failed.
 */
package cn.m4399.support.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.ad.spi.DownloadListener;
import cn.m4399.support.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {

    public static void download(final String url, final String path, final DownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (new File(path).isFile()) {
            finish(main, listener, 1);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                finish(main, listener, fetch(main, url, path, listener));
            }
        }, "m4399-download").start();
    }

    private static int fetch(Handler main, String url, String path, final DownloadListener listener) {
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error("Download %s failed: HTTP %s", url, connection.getResponseCode());
                return 2;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
            final float total = connection.getContentLength();
            part.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                float size = 0;
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    size += read;
                    final float done = size;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(done, total);
                        }
                    });
                }
            }
            return part.renameTo(new File(path)) ? 0 : 2;
        } catch (Exception e) {
            Logger.error("Download %s failed: %s", url, e);
            part.delete();
            return 2;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void finish(Handler main, final DownloadListener listener, final int code) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished(code);
            }
        });
    }

    public static void delete(String path) {
        new File(path).delete();
    }

    /**
     * @return The package name in the APK's manifest, or null when it is no APK.
     */
    public static String getApkPackageName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }
}
