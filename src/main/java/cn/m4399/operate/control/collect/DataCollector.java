/*
 * Ties the app-state reporter and the heartbeat to two single-thread schedulers and to a screen
 * broadcast receiver. start reads both intervals from the config, schedules both tasks at a fixed
 * rate starting at once, then registers the receiver. Receiver events reach the reporter only as
 * state values, which the reporter picks up on its next scheduled run. stop undoes what start set
 * up.
 */
package cn.m4399.operate.control.collect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.StringUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DataCollector {
    private Context context;
    private GameStateBroadcastReceiver receiver;
    private AppStateReporter reporter;
    private HeartbeatTask heartbeat;
    private ScheduledExecutorService reportScheduler;
    private ScheduledExecutorService hertbeatScheduler;

    public DataCollector(Context mContext) {
        context = mContext;
        reporter = new AppStateReporter(context);
        heartbeat = new HeartbeatTask();
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF); // 屏锁广播
        filter.addAction(Intent.ACTION_USER_PRESENT); // 解锁广播
        receiver = new GameStateBroadcastReceiver();
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    /**
     * broadcast receiver...
     */
    public class GameStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Only the reporter's state changes here. The report itself is sent on the
                // scheduler thread at its next run, up to one interval later.
                reporter.setState("SCREEN_OFF");
                Logger.infoIfLevelAllows("Screen off...");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // ACTION_USER_PRESENT arrives once the keyguard is dismissed, not when the screen
                // turns on.
                reporter.setState("SCREEN_UNLOCK");
                Logger.infoIfLevelAllows("Unlock keyguard...");
            }
        }
    }

    public void start(JSONObject decryptedConfig) {
        // Both values arrive as strings. 20 and 5 are the defaults passed to parseIntOrDefault,
        // giving a 20-second heartbeat and a 5-second state check.
        int heartbeatInterval = StringUtils.parseIntOrDefault(decryptedConfig.optString("heartbeat"), 20);
        int stateReportInterval = StringUtils.parseIntOrDefault(decryptedConfig.optString("interval_time"), 5);
        Logger.infoIfLevelAllows("hbInterval : " + heartbeatInterval + ", scInterval: " + stateReportInterval);
        // app state schedule...
        reportScheduler = Executors.newScheduledThreadPool(1);
        hertbeatScheduler = Executors.newScheduledThreadPool(1);
        hertbeatScheduler.scheduleAtFixedRate(heartbeat, 0L, heartbeatInterval, TimeUnit.SECONDS);
        reportScheduler.scheduleAtFixedRate(reporter, 0L, stateReportInterval, TimeUnit.SECONDS);

        // monitor the key-guard...
        registerScreenReceiver();
    }

    public void stop() {
        if (reportScheduler != null) {
            // Only reportScheduler is tested because start assigns both schedulers together.
            // shutdownNow cancels pending runs and interrupts a running one.
            reportScheduler.shutdownNow();
            hertbeatScheduler.shutdownNow();
        }
        if (receiver != null) {
            try {
                // the receiver was registered on the application context
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                // unregisterReceiver throws for a receiver that is not registered; the exception
                // is logged and the field is still cleared.
                Logger.infoIfLevelAllows("This broadcast receiver had already unregisted!");
            }
            receiver = null;
        }
    }
}
