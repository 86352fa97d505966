/*
 * Declares the listener contracts the upgrade flow calls back through: one receives the parsed
 * upgrade check result, one receives configuration as raw JSON, and one reports a download's
 * start, its success or failure, and its byte progress.
 */
package cn.m4399.operate.model.callback;

import cn.m4399.operate.UpgradeInfo;

import org.json.JSONObject;

public class Callbacks {
    public interface OnCheckFinishedListener {
        void onCheckResponse(UpgradeInfo response);
    }

    public interface OnConfigInitedListener {
        void onConfigInited(JSONObject response);
    }

    /**
     * Listener，关于下载的监听，包括下载的开始，结束（成功，与失败），进度。
     */
    public interface OnDownloadListener {
        /**
         * 开始下载。
         */
        void onDownloadStart();

        /**
         * 下载成功。
         */
        void onDownloadSuccess();

        /**
         * 下载失败。
         */
        void onDownloadFail(int errorCode, String errorMsg);

        /**
         * 下载进度。
         */
        void onDownloadProgress(long downloadedBytes, long totalBytes);
    }
}
