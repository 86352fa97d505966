/*
 * Drives DataCollector against OperateEndpoints. Once started with a heartbeat setting, it reports
 * a launch and heartbeats. It then reports moves to the background and back as the shadowed
 * ActivityManager's process importance changes. After stop(), both of its schedulers must
 * terminate. The report list only grows, so each wait looks only at reports after an index
 * recorded beforehand.
 */
package cn.m4399.operate.control.collect;

import static cn.m4399.ad.AdSdkTesting.await;
import static cn.m4399.operate.OperateTesting.app;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import cn.m4399.operate.OperateTesting;
import standin.OperateEndpoints;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataCollectorTest {

    /**
     * Returns the reports recorded from index from onward; from must not exceed the current size
     * or subList throws.
     */
    private static List<String> reportsSince(int from) {
        List<String> reports = OperateEndpoints.reports();
        return reports.subList(from, reports.size());
    }

    /**
     * Makes this app's process the only running one, at the given importance, then returns the
     * report count at that moment for use as a start index in reportsSince.
     */
    private static int importance(int importance) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(app().getPackageName(), 1, null);
        process.importance = importance;
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        return OperateEndpoints.reports().size();
    }

    @Test
    public void reportsLaunchHeartbeatsAndForegroundChangesUntilStopped() throws Exception {
        OperateTesting.start();
        int from = OperateEndpoints.reports().size();
        DataCollector collector = new DataCollector(app());
        // Both settings are passed as JSON strings; a heartbeat of "1" turns heartbeats on, which
        // the first wait relies on.
        collector.start(new JSONObject().put("heartbeat", "1").put("interval_time", "1"));
        await(() -> reportsSince(from).contains("APP_DID_FINISH_LAUNCHING")
                && reportsSince(from).contains("APP_HEARTBEAT"));

        int background = importance(RunningAppProcessInfo.IMPORTANCE_CACHED);
        await(() -> reportsSince(background).contains("APP_WILL_RESIGN_ACTIVE"));
        int foreground = importance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        await(() -> reportsSince(foreground).contains("APP_DID_BECOME_ACTIVE"));

        // Stopped, its reporters end: nothing reports any more.
        collector.stop();
        // The scheduler fields are read by reflection under their declared names, spelling
        // included; awaitTermination returns true only once an executor has shut down and its
        // tasks have ended.
        for (String scheduler : new String[] {"reportScheduler", "hertbeatScheduler"}) {
            Field field = DataCollector.class.getDeclaredField(scheduler);
            field.setAccessible(true);
            assertTrue(((ExecutorService) field.get(collector)).awaitTermination(10, TimeUnit.SECONDS));
        }
    }
}
