/*
 * Downloads an app's APK through the system DownloadManager into getApkDownPath, and reports the
 * download's progress as a percentage (0-100) with its id, checking it twice a second until the
 * download succeeds, fails or is removed.
 */
package com.brirator.framework.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.brirator.framework.LyThread;

import java.io.File;

public class DownloadManagerUtil {
    /**
     * Delay in milliseconds between two progress checks.
     */
    private static final long PROGRESS_INTERVAL = 500;

    private Context mContext;
    private DownLoadListener mListener;
    private DownloadManager mDownloadManager;

    /**
     * Receives the progress percentage and the download id; calls arrive on the main thread
     * through LyThread's handler.
     */
    public interface DownLoadListener {
        void onCallBack(int progress, long id);
    }

    public DownloadManagerUtil(Context context, DownLoadListener listener) {
        mContext = context;
        mListener = listener;
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static String getApkDownPath(Context context) {
        // Ends with a slash so that a file name can be appended directly.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
    }

    public long download(String title, String desc, String packageName, String url) {
        File apk = new File(getApkDownPath(mContext) + packageName + ".apk");
        // An APK left by an earlier download of the same package is deleted before the new one is
        // queued to that path.
        apk.delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(desc);
        request.setMimeType("application/vnd.android.package-archive");
        // The system notification shows while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(apk));
        long id = mDownloadManager.enqueue(request);
        // Polling starts at once; the first check runs one interval later.
        checkProgress(id);
        return id;
    }

    /**
     * Removing the download also ends polling, since the next query then finds no row.
     */
    public void clearCurrentTask(long id) {
        mDownloadManager.remove(id);
    }

    private void checkProgress(final long id) {
        LyThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
                try {
                    // No row means the download was removed, so polling stops without a callback.
                    if (cursor == null || !cursor.moveToFirst()) {
                        return;
                    }
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // Success reports 100 and stops; failure stops with no callback; any other
                    // status, such as pending, running or paused, reports progress and schedules
                    // the next check.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        mListener.onCallBack(100, id);
                    } else if (status != DownloadManager.STATUS_FAILED) {
                        // The percentage is done*100/total in long arithmetic: 3,000,000 of
                        // 12,000,000 bytes gives 25, and a total not above 0 reports 0.
                        mListener.onCallBack(total > 0 ? (int) (done * 100 / total) : 0, id);
                        checkProgress(id);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }, PROGRESS_INTERVAL);
    }
}
