/*
 * Tells the user by toasts how the app download of a download ad (interaction type 4) goes: once
 * when it starts or resumes, then when it pauses, fails or finishes, and when the app is installed.
 */
package com.brirator.plugins.ads.ttads;

import android.app.Activity;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

public class DownloadListener implements TTAppDownloadListener {
    Activity mActivity;
    /** Set while the download runs, so that its progress shows one toast only. */
    boolean mIsActive = false;

    public DownloadListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onIdle() {
        mIsActive = false;
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        if (!mIsActive) {
            mIsActive = true;
            showToast("下载中：" + appName);
        }
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        mIsActive = false;
        showToast("下载暂停：" + appName + " " + StringUtils.bytesToHuman(currBytes) + "/" + StringUtils.bytesToHuman(totalBytes));
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        mIsActive = false;
        showToast("下载失败：" + appName);
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        mIsActive = false;
        showToast("下载完成：" + appName + " " + StringUtils.bytesToHuman(totalBytes));
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        showToast("安装完成：" + appName);
    }

    private void showToast(final String text) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
