/*
 * Robolectric tests of start-up: which Application class boots and what it sends the engine, and
 * how LyStartActivity relays its lifecycle to standin.Engine and the UMGameAgent log as the app
 * goes to background and back. Foreground state is faked through the shadow ActivityManager's
 * process list, so setImportance has to run before the lifecycle step it should affect. The logs
 * helper, also used by ServicesTest, returns a tag's ShadowLog messages in order, or an empty list
 * if the tag never logged.
 */
package com.brirator.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.brirator.framework.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static List<String> logs(String tag) {
        List<String> messages = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void bootStartsTheEngineOnceAndTheAnalyticsAgentWithItsKey() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LyApplication);
        // Nothing clears the Engine record in this test, so this is everything sent during boot,
        // and nativeInit must come exactly once.
        assertEquals(Collections.singletonList("nativeInit(0)"), Engine.received());
        assertTrue(logs("UMConfigure").contains("init(5f0c1a2b3c4d5e6f7a8b9c0d,standin,1)"));
        assertTrue(AppUtils.isMainProcess());
    }

    @Test
    public void launcherRelaysItsLifecycleAndTheAppGoesToBackgroundAndBack() {
        // A new process: no activity has been created or started yet.
        LySdk.mInstance = null;
        // With LySdk's instance, the loader's count and the Engine record reset, the two
        // activities below act as the first ones of a fresh process.
        LyApplicationLoader.mRefCount = 0;
        Engine.clear();

        ActivityController<LyStartActivity> first = Robolectric.buildActivity(LyStartActivity.class).setup();
        ActivityController<LyStartActivity> second = Robolectric.buildActivity(LyStartActivity.class).setup();
        // Two activities are set up, yet each call comes once, so the second setup must not repeat
        // them.
        assertEquals(Arrays.asList("nativeFirstActivityInit()", "nativeOnBecameForeground()"), Engine.received());
        // The activity set up last is the one LySdk hands out.
        assertEquals(second.get(), LySdk.getInstance().getActivity());
        assertTrue(logs("UMGameAgent").containsAll(Arrays.asList("init()", "onResume()")));
        assertFalse(AppUtils.isBackground());

        // Marked cached before both stops, the app is seen going to background; marked foreground
        // again before the restart, it is seen coming back.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        first.pause().stop();
        second.pause().stop();
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        second.restart().start().resume();
        assertEquals(Arrays.asList("nativeFirstActivityInit()", "nativeOnBecameForeground()",
                "nativeOnBecameBackground()", "nativeOnBecameForeground()"), Engine.received());
        assertTrue(logs("UMGameAgent").contains("onPause()"));

        second.pause().stop().destroy();
        first.destroy();
        // With both activities destroyed, LySdk holds no activity.
        assertEquals(null, LySdk.getInstance().getActivity());
        assertTrue(logs("UMGameAgent").contains("onKillProcess()"));
    }

    /**
     * Replaces the shadow's process list with a single entry for this package at the given
     * importance.
     */
    private static void setImportance(int importance) {
        Application application = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = application.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }
}
