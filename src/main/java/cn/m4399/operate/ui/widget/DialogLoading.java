/*
 * A download progress dialog. showLoading builds a one-button dialog titled with the version and
 * adds a progress panel. startProgress then resets the byte counters and starts a one-second
 * timer, while the downloader reports bytes through setDownloaded. Each tick refreshes the bar,
 * the size text and the speed, then makes the current count the baseline for the next tick.
 * stopLoading cancels the timer and dismisses the dialog.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class DialogLoading extends DialogCommon {
    private ProgressBar progressBar;
    private View progressView;

    private Timer timer;

    private String sizeText;

    private long totalBytes;
    private AtomicLong lastBytes;
    private AtomicLong currentBytes;

    /**
     * Created without a Looper, this handler uses the looper of the thread that constructs the
     * dialog, so the views are updated on that thread.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                refreshProgress();
                // Moving the baseline after each refresh makes the next speed reading cover
                // exactly one tick.
                lastBytes.set(currentBytes.get());
            }
            return false;
        }
    });

    public DialogLoading(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    private DialogInfo buildInfo(GameUpgradeInfo gameInfo) {
        if (gameInfo.isPatchPrimary()) {
            sizeText = gameInfo.getPatchSize();
            // The patch size is text in megabytes, so "2.5" becomes 2.5 × 1024 × 1024 = 2621440
            // bytes; a full game already has a byte count.
            totalBytes = (long) (Double.valueOf(sizeText) * 1024 * 1024);
        } else {
            totalBytes = gameInfo.getGameSizeByte();
            sizeText = gameInfo.getGameSize();
        }

        String title = ResUtils.getString("m4399_ope_dialog_update_title");
        String content = ResUtils.getString("m4399_ope_dialog_downloding_msg");
        String actionCancel = ResUtils.getString("m4399_ope_cancel");

        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.title = String.format(title, gameInfo.getVersion());
        dialogInfo.message = content;

        dialogInfo.buttons = new String[]{actionCancel};
        gameInfo.isCompel();
        return dialogInfo;
    }

    private void updateSpeedText() {
        // The speed is the byte difference over one tick, in KB: 512000 new bytes show as 500
        // KB/s.
        double speed = (currentBytes.doubleValue() - lastBytes.doubleValue()) / 1024;
        TextView tvState = (TextView) progressView.findViewById(ResUtils.getViewId("tv_download_status"));
        tvState.setText(String.format(Locale.getDefault(), "%.0f KB/s", speed));
    }

    private void refreshProgress() {
        updateProgressBar();
        updateSizeText();

        updateSpeedText();
    }

    private void updateProgressBar() {
        progressBar = (ProgressBar) progressView.findViewById(ResUtils.getViewId("dialog_progress_bar"));

        // Integer percent of totalBytes: 1310720 of 2621440 bytes gives 50.
        long progress = (currentBytes.longValue() * 100) / totalBytes;
        progressBar.setProgress((int) progress);
    }

    private void updateSizeText() {
        TextView tvDownloadSize = (TextView) progressView.findViewById(ResUtils.getViewId("tv_download_size"));
        String size = String.format(Locale.US, "%.2fM/%sM", currentBytes.doubleValue() / (1024 * 1024), sizeText);
        tvDownloadSize.setText(size);
    }

    public void showLoading(GameUpgradeInfo gameInfo) {
        setupDialog(buildInfo(gameInfo));

        LinearLayout contentContainer = (LinearLayout) contentView.findViewById(ResUtils.getViewId("dialog_content"));
        int layoutId = ResUtils.getLayoutId("m4399_ope_dialog_downloading_item");
        progressView = LayoutInflater.from(context).inflate(layoutId, null);
        contentContainer.addView(progressView);
    }

    public void startProgress() {
        // The counters are created here, so setDownloaded works only after this call, and
        // showLoading must come first because it creates progressView.
        lastBytes = new AtomicLong(0);
        currentBytes = new AtomicLong(0);
        updateSpeedText();
        updateSizeText();

        progressBar = (ProgressBar) progressView.findViewById(ResUtils.getViewId("dialog_progress_bar"));
        progressBar.setMax(100);
        updateProgressBar();

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes after one second, then one every second. The task runs on the timer
        // thread, so it only posts message 0 and leaves all view work to uiHandler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    public void stopLoading() {
        timer.cancel();
        timer = null;
        dismiss();
    }

    public void setDownloaded(long size) {
        // The first report seeds the baseline, so bytes already present when reporting starts do
        // not count toward the first speed reading.
        if (lastBytes.get() == 0) {
            lastBytes.set(size);
        }

        currentBytes.set(size);
    }

    public void showRetry(final DialogLoading.OnRetryListener listener) {
        btnLeft.setVisibility(View.GONE);
        leftListener = null;
        // The right button becomes the retry button only when it is hidden, as after a one-button
        // setup that went to the left. The left button and its listener are dropped either way.
        if (btnRight.getVisibility() == View.GONE) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(ResUtils.getString("m4399_ope_retry"));
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.infoIfLevelAllows("DialogLoading", "onPositive btn click in Loading dialog");
                    listener.onRetry();
                }
            });
        }
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
