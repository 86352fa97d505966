/*
 * Calls JniSdkManager's static entry points with a freshly launched LyStartActivity and checks the
 * results through Robolectric shadows: dialogs, started intents, DownloadManager requests, toasts
 * and vibration. Calls the SDK makes toward the native engine are collected by standin.Engine as
 * strings and compared with Engine.received(). Configuration comes from a file whose path is held
 * in the system property brirator.properties. engineProperties points that property at a temporary
 * copy with extra lines, and restoreProperties puts the original path back after each test, so the
 * next test reads the unmodified file.
 */
package com.brirator.framework;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.brirator.framework.sdk.JniSdkManager;
import com.brirator.framework.ui.AppInfoDialog;
import com.brirator.framework.ui.VideoActivity;
import com.brirator.framework.ui.WebViewActivity;
import com.brirator.framework.utils.SysConfig;
import com.brirator.framework.utils.SysConfigNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    static final String PROPERTIES = "brirator.properties";
    /**
     * Read when JUnit creates the instance for each test, so it holds the path in force before any
     * engineProperties call.
     */
    final String properties = System.getProperty(PROPERTIES);
    LyStartActivity activity;

    @Before
    public void launch() {
        // Engine is cleared after setup, so calls made while launching don't appear in received().
        activity = Robolectric.buildActivity(LyStartActivity.class).setup().get();
        Engine.clear();
    }

    @After
    public void restoreProperties() {
        System.setProperty(PROPERTIES, properties);
    }

    /** Points the engine at its property file with these key=value lines first. */
    void engineProperties(String... lines) throws Exception {
        File file = File.createTempFile("engine", ".properties");
        List<String> all = new ArrayList<>(Arrays.asList(lines));
        // The copy is always built from the original file, not from the current property, so each
        // call replaces the lines of the previous call rather than adding to them.
        all.addAll(Files.readAllLines(new File(properties).toPath()));
        Files.write(file.toPath(), all);
        System.setProperty(PROPERTIES, file.getPath());
    }

    /**
     * Depth-first search: returns the view itself if it is of the type, otherwise the first match
     * among its children in order, or null. A view that isn't a ViewGroup skips the loop.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void exitGameDialogAnswersBothButtonsAndEndsTheGameByItsExitType() throws Exception {
        // For each exit type, whether the activity finishes and whether the process is killed:
        // type 0 kills only, 1 finishes only, 2 does neither, and 3 does both.
        boolean[][] finishAndKill = {{false, true}, {true, false}, {false, false}, {true, true}};
        for (int type = 0; type < 4; type++) {
            engineProperties("defaultExitGameType=" + type);
            // Launched again so the SDK starts with the file just written. Process and Engine
            // records are reset so each pass sees only its own exit.
            activity = Robolectric.buildActivity(LyStartActivity.class).setup().get();
            ShadowProcess.reset();
            Engine.clear();
            assertTrue(JniSdkManager.isExitGame());
            JniSdkManager.openExitGame();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.exit_game), shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals("exit type " + type, finishAndKill[type][0], activity.isFinishing());
            assertEquals("exit type " + type, finishAndKill[type][1], ShadowProcess.wasKilled(Process.myPid()));
            assertEquals(Collections.singletonList("nativeOnExitGame(true)"), Engine.received());
        }
        // The negative button reports false to the engine, using the activity left by the last
        // pass.
        Engine.clear();
        JniSdkManager.openExitGame();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("nativeOnExitGame(false)"), Engine.received());

        // With the default dialog turned off, isExitGame is false and openExitGame shows nothing,
        // yet still reports true. Engine is not cleared here, so the earlier false stays first in
        // the list. ShadowDialog is reset so that a null latest dialog proves none was shown.
        engineProperties("useDefaultExitGame=0");
        ShadowDialog.reset();
        assertFalse(JniSdkManager.isExitGame());
        JniSdkManager.openExitGame();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("nativeOnExitGame(false)", "nativeOnExitGame(true)"), Engine.received());
    }

    @Test
    public void moreGameAndAntiAddictionHaveNoHandler() {
        // Neither call opens anything; the only engine call is the anti-addiction result with the
        // values shown.
        assertFalse(JniSdkManager.isMoreGame());
        JniSdkManager.openMoreGame();
        JniSdkManager.doGetAntiAddictionInfo();
        assertEquals(Collections.singletonList("nativeGetAntiAddictionInfoResult(0,,-1)"), Engine.received());
    }

    @Test
    public void appInfoDialogShowsTheConfigurationAndCloses() {
        JniSdkManager.showAppInfo();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppInfoDialog);
        // The first TextView found holds the configuration as lines joined by \r\n, and the first
        // Button found closes the dialog.
        String info = find(dialog.getWindow().getDecorView(), TextView.class).getText().toString();
        assertTrue(info, info.contains("AppId : demo\r\nProjectId : 1001\r\nChannelId : standin"));
        assertTrue(info, info.contains("PackageName : com.brirator.game\r\nAppName : Back end\r\nVersionName : 1.0"));
        find(dialog.getWindow().getDecorView(), android.widget.Button.class).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void marketJumpOpensTheStorePageOfThisApp() {
        assertTrue(JniSdkManager.checkJumpMarket(0));
        JniSdkManager.jumpMarket(0, "com.brirator.game", false);
        // The store intent targets this app's package, and the SDK marks itself as jumping until
        // the app returns.
        assertEquals("market://details?id=com.brirator.game", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(LySdk.getInstance().isJumpingMarket());

        // Back from the store: the app comes to the foreground again.
        LySdk.getInstance().onBecameForeground();
        // The return is handled once the main looper has been idled for 100 ms, after which the
        // flag is cleared.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(LySdk.getInstance().isJumpingMarket());
    }

    @Test
    public void marketJumpSucceedsAndTheEngineHearsOfTheReturn() {
        assertTrue(JniSdkManager.jumpMarket(0, "com.brirator.game", false));
        LySdk.getInstance().onBecameForeground();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // On return the engine first hears of the foreground change, then of the market jump with
        // true.
        assertEquals(Arrays.asList("nativeOnBecameForeground()", "nativeOnJumpMarketReturn(true)"), Engine.received());
    }

    @Test
    public void appDownloadRunsOneAtATimeThroughTheDownloadManager() {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // A real DownloadManager numbers downloads from 1, its shadow from 0: take the 0.
        manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://app.example/other")));
        assertTrue(JniSdkManager.downApp("Game", "A game", "com.example.game", "https://app.example/game.apk", true, false));
        // While the first download runs, a second one is refused and adds no request, so the count
        // is the request enqueued first plus the game.
        assertFalse(JniSdkManager.downApp("Other", "", "com.example.other", "https://app.example/other.apk", true, false));
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(2, downloads.getRequestCount());
        // Index 1 is the game's request, after the one enqueued at 0; it is saved under the
        // package name with .apk appended.
        DownloadManager.Request request = downloads.getRequest(1);
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
        assertEquals("https://app.example/game.apk", shadowRequest.getUri().toString());
        assertTrue(shadowRequest.getDestination().getPath().endsWith("/com.example.game.apk"));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

        // The progress dialog follows the request's status on the main looper. 50 of 200 bytes
        // after 500 ms gives 25 percent, and success closes the dialog and frees the slot for the
        // next download, which becomes request 2.
        shadowRequest.setTotalSize(200);
        shadowRequest.setBytesSoFar(50);
        shadowRequest.setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(25, progress.getProgress());
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(progress.isShowing());
        assertTrue(JniSdkManager.downApp("Other", "", "com.example.other", "https://app.example/other.apk", false, false));
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(downloads.getRequest(2))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aCancelledDownloadLetsTheNextOneStart() {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // A real DownloadManager numbers downloads from 1, its shadow from 0: take the 0.
        manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://app.example/other")));
        assertTrue(JniSdkManager.downApp("Game", "A game", "com.example.game", "https://app.example/game.apk", true, false));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Cancelling from the progress dialog frees the slot just as success does, so the next
        // download is accepted as request 2.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(JniSdkManager.downApp("Other", "", "com.example.other", "https://app.example/other.apk", false, false));
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(manager).getRequest(2))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void webAndVideoPagesOpenWithTheirAddresses() {
        // Type 1 opens WebViewActivity, which loads the last argument and shows the title in its
        // first TextView.
        assertTrue(JniSdkManager.openWhShare(1, "News", "", "", "", "https://app.example/news"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("https://app.example/news", shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertEquals("News", find(web.getWindow().getDecorView(), TextView.class).getText().toString());

        // Type 0 opens VideoActivity, which plays the fifth argument; type 2 is refused.
        assertTrue(JniSdkManager.openWhShare(0, "", "", "https://assets.example/poster.png", "https://assets.example/clip.mp4", ""));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("https://assets.example/clip.mp4", shadowOf(find(video.getWindow().getDecorView(), VideoView.class)).getVideoURIString());
        assertFalse(JniSdkManager.openWhShare(2, "", "", "", "", ""));
    }

    @Test
    public void deviceUtilitiesReachTheDevice() {
        JniSdkManager.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertTrue(JniSdkManager.checkAppInstalled("com.brirator.game"));
        assertFalse(JniSdkManager.checkAppInstalled("com.example.absent"));
        // The writable path is the files directory, and the safe insets are all zero here.
        assertEquals(activity.getFilesDir().getAbsolutePath(), JniSdkManager.getWritablePath());
        assertArrayEquals(new float[] {0, 0, 0, 0}, JniSdkManager.getSafeInsets(), 0);

        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(JniSdkManager.hasVibrator());
        // A 300 ms vibration reaches the vibrator shadow, and cancelVibrate cancels it.
        JniSdkManager.vibrate(300, -1);
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
        JniSdkManager.cancelVibrate();
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void deviceAndConfigPropertiesComeFromTheDeviceAndTheEngine() {
        // Device properties are returned as strings, the version code included.
        HashMap<String, String> device = SysConfigNative.initProperties();
        assertEquals("com.brirator.game", device.get("packageName"));
        assertEquals("Back end", device.get("appName"));
        assertEquals("1.0", device.get("versionName"));
        assertEquals("1", device.get("versionCode"));

        // These values come from the engine's property file. An absent key reads as null, and
        // getPropertyInt falls back to the given 7.
        assertEquals("demo", SysConfig.getAppid());
        assertEquals("standin", SysConfig.getChannelId());
        assertTrue(SysConfig.isDevelopmentDevice());
        assertFalse(SysConfig.isDebug());
        assertNull(SysConfigNative.nativeGetProperty("absent"));
        assertEquals(7, SysConfig.getPropertyInt("absent", 7));
    }
}
