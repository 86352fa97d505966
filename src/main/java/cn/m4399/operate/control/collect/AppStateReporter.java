/*
 * Periodically works out whether the host app is in front or behind and posts each change, with
 * the device JSON, to a collection endpoint. A scheduler calls run(), which reads the shared
 * static state. The screen broadcast receiver overwrites that state through setState with the
 * transient values SCREEN_OFF and SCREEN_UNLOCK, and each run turns those into one of the app
 * states. Every report first copies its action into HeartbeatTask.state, which gates the
 * heartbeat.
 */
package cn.m4399.operate.control.collect;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import cn.m4399.operate.sdk.DeviceManager;
import cn.m4399.recharge.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AppStateReporter implements Runnable {
    private ActivityManager activityManager;
    /**
     * Read by the scheduler thread in run() and written from the receiver through setState, hence
     * volatile. It starts at the launch value, so the first run sends the launch report.
     */
    private static volatile String state = "APP_DID_FINISH_LAUNCHING";
    private Context context;
    /**
     * Set on screen off and cleared on unlock. While set, getForegroundState answers background
     * without querying the ActivityManager.
     */
    private boolean screenLocked;

    AppStateReporter(Context mContext) {
        context = mContext;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private void onScreenOff() {
        reportState("APP_WILL_RESIGN_ACTIVE");
        state = "APP_WILL_RESIGN_ACTIVE";
    }

    private void onLaunchFinished() {
        reportState("APP_DID_FINISH_LAUNCHING");
        // after app finished launching, go to active...
        state = "APP_DID_BECOME_ACTIVE";
    }

    private void onBecomeActive() {
        reportState("APP_DID_BECOME_ACTIVE");
        state = "APP_DID_BECOME_ACTIVE";
    }

    public void setState(String state) {
        synchronized (AppStateReporter.class) {
            AppStateReporter.state = state;
        }
    }

    @Override
    public void run() {
        if (state.equals("APP_DID_FINISH_LAUNCHING")) {
            onLaunchFinished();
        } else if (state.equals("SCREEN_OFF")) {
            screenLocked = true;
            onScreenOff();
        } else if (state.equals("SCREEN_UNLOCK")) {
            screenLocked = false;
            String currentState = getForegroundState();
            if (currentState.equals("APP_DID_BECOME_ACTIVE")) {
                onBecomeActive();
            } else {
                // After unlock the app is not in front, so no report is sent. The state is only
                // recorded so that later runs compare against background.
                state = "APP_WILL_RESIGN_ACTIVE";
            }
        } else {
            // Normal path: report only on a change. For example, saved APP_DID_BECOME_ACTIVE with
            // the process now in the background yields APP_WILL_RESIGN_ACTIVE, which is posted.
            String previous = state;
            String currentState = getForegroundState();
            if (!previous.equals(currentState)) {
                reportState(currentState);
                // if state not change, not report and not save
                synchronized (AppStateReporter.class) {
                    // The post can take a while. If setState stored SCREEN_OFF or SCREEN_UNLOCK
                    // meanwhile, state no longer equals previous and is left alone, so the next
                    // run handles that event.
                    if (previous.equals(state)) {
                        state = currentState;
                    }
                }
            }
        }
    }

    /**
     * check app is running foreground or not
     *
     * @return APP_DID_BECOME_ACTIVE : app is running foreground
     * APP_WILL_RESIGN_ACTIVE : app is running background
     */
    private String getForegroundState() {
        if (screenLocked) {
            return "APP_WILL_RESIGN_ACTIVE";
        }

        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        int importance = 0;
        boolean found = false;
        // Only the first process whose name equals the package name is used. If none matches, the
        // app counts as background.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                importance = appProcess.importance;
                found = true;
                break;
            }
        }
        // foreground or background ?
        if (found) {
            // Foreground, visible and perceptible all count as active; any other importance counts
            // as background.
            if (importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE
                    || importance == RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
                return "APP_DID_BECOME_ACTIVE";
            } else {
                return "APP_WILL_RESIGN_ACTIVE";
            }
        }

        return "APP_WILL_RESIGN_ACTIVE";
    }

    private void saveState(String action) {
        HeartbeatTask.state = action;
    }

    private void reportState(String action) {
        // This is copied before the request, so the heartbeat follows the last attempted action
        // even when the post fails.
        saveState(action);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(
                "http://api.example/openapi/collect-single.html");

        try {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("action", action));
            pairs.add(new BasicNameValuePair("device", DeviceManager
                    .getInstance().getDeviceJson()));

            httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
            HttpResponse resp = httpClient.execute(httpPost);
            int code = resp.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                String responseTxt = EntityUtils.toString(resp.getEntity());
                // state still holds the value from before this report, because callers update it
                // only after reportState returns, so the log reads old ====> new.
                Logger.info(state + "====>" + action + ": " + responseTxt
                        + " at " + System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A new client is built for each report, so its connections are shut down on every
            // path, including failures swallowed above.
            httpClient.getConnectionManager().shutdown();
        }
    }

}
