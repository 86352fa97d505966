/*
 * Drives the upgrade flow as a process-wide singleton. checkUpdate runs an UpdateChecker whose
 * result arrives on the main thread; when a new version exists it stores the upgrade info and
 * creates the UpdateTask, then marks the check done. Downloading requires that check first. It
 * either hands the installed apk path to the task's prepare when a local apk already exists, or
 * starts a download whose listener drives the loading dialog, retries and a final prepare.
 */
package cn.m4399.operate.control.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.control.update.task.UpdateTask;
import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.model.CheckApkResult;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.ui.widget.DialogCommon;
import cn.m4399.operate.ui.widget.DialogErrorMsg;
import cn.m4399.operate.ui.widget.DialogLoading;
import cn.m4399.operate.ui.widget.DialogUpdate;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;

public class UpgradeController {
    private Context context;
    private GameUpgradeInfo upgradeInfo;
    private static UpgradeController instance;
    private UpdateChecker updateChecker;
    private UpdateTask downloader;
    private DialogLoading loadingDialog;
    private DialogUpdate updateDialog;
    private RetryCounter retryCounter;

    // status flag
    private boolean checked;
    /**
     * Set once a usable apk exists, either from a finished download or from a local one found in
     * downloadUpdate; installApk reads it.
     */
    private boolean downloaded;

    private UpgradeController(Context context) {
        this.context = context;
        checked = false;
        downloaded = false;
        retryCounter = new RetryCounter();
    }

    public static void release() {
        if (instance != null) instance = null;
    }

    private Callbacks.OnDownloadListener downloadListener = new Callbacks.OnDownloadListener() {
        @Override
        public void onDownloadFail(int errorCode, final String errorMsg) {
            // download failed
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();

            if (loadingDialog == null || !loadingDialog.isShowing()) {
                // it failed before the download started: back to the update dialog
                updateDialog.show();
            } else if (retryCounter.hasRetriesLeft()) {
                // The default counter has a limit of 20 and allows a retry while count <= limit,
                // so the retry prompt appears 21 times (count 0 to 20) before the give-up branch.
                retryCounter.incrementRetry();
                // show alert to tell user exception of download progress.
                loadingDialog.showRetry(new DialogLoading.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        // Cancels the failed task before restarting. startDownload goes back
                        // through downloadUpdate, which prepares at once instead if the task now
                        // reports a local apk.
                        cleanUp();
                        loadingDialog.stopLoading();
                        // retry.
                        startDownload();
                    }
                });
            } else {
                Toast.makeText(context, ResUtils.getString("m4399_ope_retry_too_many_times"), Toast.LENGTH_SHORT)
                        .show();
                loadingDialog.dismiss();
                updateDialog.dismiss();

                cancelDownloader();
            }

        }

        @Override
        public void onDownloadProgress(long downloaded, long total) {
            loadingDialog.setDownloaded(downloaded);
        }

        @Override
        public void onDownloadStart() {
            // A fresh dialog on each start replaces the field that the fail handler and the cancel
            // button read.
            loadingDialog = new DialogLoading(context);
            loadingDialog.setLeftListener(new DialogCommon.OnLeftClickListener() {
                @Override
                public void onLeftClick() {
                    Logger.infoIfLevelAllows("UpgradeController", "cancel request download ");
                    cleanUp();
                    loadingDialog.stopLoading();
                    // In forced mode, cancelling returns the user to the update dialog; otherwise
                    // the flow just ends.
                    if (upgradeInfo.isCompel()) {
                        updateDialog.show();
                    }
                }
            });
            loadingDialog.showLoading(upgradeInfo);
            if (upgradeInfo.isCompel()) {
                loadingDialog.setCancelable(false);
            }

            loadingDialog.show();
            loadingDialog.startProgress();
        }

        @Override
        public void onDownloadSuccess() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.stopLoading();
            }

            downloaded = true;
            // The installed apk path resolved by the checker is passed along with the finished
            // download.
            downloader.prepare(updateChecker.getApkPath());
        }

    };

    private Callbacks.OnCheckFinishedListener checkListener = new Callbacks.OnCheckFinishedListener() {
        @Override
        public void onCheckResponse(UpgradeInfo info) {
            int statusCode = info.getResultCode();

            // 1 means a new version and 0 is only logged. Any other code is shown as an error
            // dialog, and only when the context is an Activity that is not finishing.
            if (statusCode == 1) {
                showUpdateDialog();
            } else if (statusCode == 0) {
                Logger.info("UpgradeController", info.getResultMsg());
            } else if (context != null && context instanceof Activity
                    && !((Activity) context).isFinishing()) {
                DialogErrorMsg errorMsg = new DialogErrorMsg(context,
                        statusCode, info.getResultMsg());
                errorMsg.show();
            }
        }
    };

    private void cleanUp() {
        downloader.cancel();
    }

    private void cancelDownloader() {
        if (downloader != null) {
            downloader.cleanup();
        }
    }

    private void startDownload() {
        downloadUpdate(downloadListener);
    }

    private synchronized void showUpdateDialog() {
        updateDialog = new DialogUpdate(context);
        updateDialog.setRightListener(new DialogCommon.OnRightClickListener() {
            @Override
            public void onRightClick() {
                updateDialog.dismiss();

                startDownload();
            }
        });

        updateDialog.showInfo(upgradeInfo);
        // Forced mode sets no left listener, so the download button is the only wired action.
        if (upgradeInfo.isCompel()) {
            updateDialog.showForced();
        } else {
            updateDialog.setLeftListener(new DialogCommon.OnLeftClickListener() {
                @Override
                public void onLeftClick() {
                    updateDialog.dismiss();
                }
            });
            updateDialog.showNormal();
        }
    }

    /**
     * Hand the local apk path to the downloader to install the update.
     */
    public void installApk() {
        if (!checked) {
            Logger.infoIfLevelAllows("UpgradeController", "You have not check apk upgrade information...");
        }

        // Returns when there is neither a local apk in the task nor a finished download. With
        // downloaded true but no task, nothing happens either.
        if ((downloader == null || !downloader.hasLocalApk()) && !downloaded) {
            Logger.infoIfLevelAllows("UpgradeController", "You have no downloaded source or local source to install...");
            return;
        }

        if (downloader != null) {
            downloader.prepare(updateChecker.getApkPath());
        }
    }

    /*******************************************************************************
     * Public methods of UpgradeController
     ******************************************************************************/
    public static UpgradeController getInstance(Context context) {
        // Later calls ignore their context until release clears the instance.
        synchronized (UpgradeController.class) {
            if (instance == null) {
                instance = new UpgradeController(context);
            }

            return instance;
        }
    }

    public void checkUpdate(final Callbacks.OnCheckFinishedListener l) {
        UpdateChecker.Callback cb = new UpdateChecker.Callback() {
            @Override
            public void onResult(CheckApkResult result) {
                Logger.infoIfLevelAllows("UpgradeController", "Check update context finished, " + result);
                if (result.getStatus() == 1) { // 有新版本可更新
                    upgradeInfo = result.getUpgradeInfo();
                    // has new version available
                    downloader = UpdateTask.create(context, upgradeInfo);
                }

                // checked is set only after the listener returns, so a downloadUpdate called
                // directly from onCheckResponse would still see false and return. The update
                // dialog's button works because it is clicked later.
                l.onCheckResponse(result.toUpgradeInfo());

                checked = true;
            }
        };

        // The Handler on the main looper makes the checker deliver its result on the main thread,
        // where the dialogs and toasts in this class must run.
        updateChecker = new UpdateChecker(context, cb, new Handler(Looper.getMainLooper()));
        updateChecker.startCheck();
    }

    public void autoCheckUpdate() {
        boolean autoUpdate = UpdateChecker.isAutoUpdateEnabled();
        Logger.info("UpgradeController", "Auto check and update APK enabled? : " + autoUpdate);
        if (autoUpdate) {
            checkUpdate(checkListener);
        }
    }

    public void downloadUpdate(Callbacks.OnDownloadListener l) {
        if (!checked || downloader == null) {
            Logger.info("UpgradeController",
                    "Have you checked if new version available or have local available source?");
            return;
        }

        // A local apk skips the download: the controller marks it downloaded and prepares straight
        // away, so the listener is not called on that path.
        boolean hasLocal = downloader.hasLocalApk();

        if (checked && hasLocal) {
            downloaded = true;
            downloader.prepare(updateChecker.getApkPath());
        } else {
            downloader.download(l);
        }
    }
}
