/*
 * Robolectric tests of AdAction.onAction for the action types built from JSON. They cover browsing
 * in the app or the system viewer, launching an installed app, downloading and installing a
 * missing or older app, a failed checksum, the network-warning prompt, and mini games. The tests
 * build actions through action and app, and click records each message id that the action reports.
 * started takes the next launched activity from the application shadow. setUp initializes the SDK
 * and clears ApkActionHandler's pending work before each test.
 */
package cn.m4399.ad.model.action;

import static cn.m4399.ad.AdSdkTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import cn.m4399.ad.AdSdkTesting;
import cn.m4399.ad.control.ui.TargetBrowseActivityAlias;
import cn.m4399.ad.core.AdEnvironment;
import cn.m4399.support.webview.SimpleWebviewDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdActionTest {
    private static final String APK = "http://adsdk.example/v1/asset?name=advertised.apk";
    /**
     * The checksum the app action expects for the file at APK. The tests that install the download
     * rely on it matching.
     */
    private static final String APK_MD5 = "477f0e082be8213ed6dc627bab6ddbc8";

    private final List<Integer> events = new ArrayList<>();
    private Activity activity;
    private ShadowPackageManager packages;

    @Before
    public void setUp() throws Exception {
        AdSdkTesting.initialize();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        packages = shadowOf(activity.getPackageManager());
        // Clears pending downloads before each test, so a download left by one test can't report
        // events into the next.
        ApkActionHandler.clearPending();
    }

    private static AdAction action(int type, String key, JSONObject info) throws Exception {
        // Builds {"actionType": type, key: info}; the key tells which block carries the action's
        // details.
        return AdAction.fromJson(new JSONObject().put("actionType", type).put(key, info));
    }

    private static AdAction app(String md5) throws Exception {
        // Type 6 with appInfo at versionCode 2. Each app test compares the installed version
        // against this 2.
        return action(6, "appInfo", new JSONObject().put("pkg", "com.example.advertised").put("versionCode", 2)
                .put("appName", "Advertised").put("downloadUrl", APK).put("md5", md5));
    }

    private static Intent started() {
        // Each call consumes one started activity and gives null when none is left, which the
        // checksum test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void click(AdAction action) {
        // Records only the message id of each callback, in order.
        action.onAction(activity, (msgId, data) -> events.add(msgId));
    }

    @Test
    public void browseActionsOpenTheInAppPageOrTheSystemViewer() throws Exception {
        JSONObject page = new JSONObject().put("url", "http://app.example/page.html");
        // Type 1 opens the in-app browse activity with the URL as an extra. Type 2 hands the same
        // URL to the system as ACTION_VIEW.
        click(action(1, "targetInfo", page));
        Intent inApp = started();
        assertEquals(TargetBrowseActivityAlias.class.getName(), inApp.getComponent().getClassName());
        assertEquals("http://app.example/page.html", inApp.getStringExtra("cn.m4399.ad.KEY_TARGET_URL"));

        click(action(2, "targetInfo", page));
        Intent system = started();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals(Uri.parse("http://app.example/page.html"), system.getData());
    }

    @Test
    public void appActionLaunchesTheAppInstalledAtTheAdsVersion() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.advertised";
        installed.versionCode = 2;
        packages.installPackage(installed);
        ComponentName launcher = new ComponentName("com.example.advertised", "com.example.advertised.Main");
        packages.addActivityIfNotPresent(launcher);
        packages.addIntentFilterForActivity(launcher, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});

        // The installed versionCode 2 equals the ad's 2, so the app is launched and nothing is
        // downloaded: no message id is reported.
        click(app(APK_MD5));
        assertEquals(launcher, started().getComponent());
        assertTrue(events.isEmpty());
    }

    @Test
    public void appActionDownloadsAndInstallsAnAppThatIsNotInstalled() throws Exception {
        click(app(APK_MD5));
        // Message ids 3 and then 4 arrive from the download's background work, so the test polls
        // until both are there.
        await(() -> events.size() == 2);
        assertEquals(List.of(3, 4), events);

        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is passed through the app's FileProvider, and exactly one file stays in the
        // download folder.
        assertEquals("com.brirator.game.FileProvider", install.getData().getAuthority());
        assertTrue(new File(AdEnvironment.getInstance().getDownloadDir()).list().length == 1);
    }

    @Test
    public void appActionInstallsTheDownloadedUpgradeOverAnOlderVersion() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.advertised";
        installed.versionCode = 1;
        packages.installPackage(installed);

        // An installed version 1 is older than the ad's 2, so the click downloads and installs
        // instead of launching.
        click(app(APK_MD5));
        await(() -> events.size() == 2);
        assertEquals("application/vnd.android.package-archive", started().getType());
        assertEquals(1, new File(AdEnvironment.getInstance().getDownloadDir()).list().length);
    }

    @Test
    public void downloadWithAWrongChecksumIsDeletedNotInstalled() throws Exception {
        // A checksum that doesn't match the download. The same two message ids still arrive.
        click(app("00000000000000000000000000000000"));
        await(() -> events.size() == 2);

        assertEquals("下载的文件已损坏", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // The corrupted-file toast is shown, no installer starts, and the downloaded file is
        // deleted, leaving the folder empty.
        assertEquals(0, new File(AdEnvironment.getInstance().getDownloadDir()).list().length);
    }

    @Test
    public void downloadOnAMobileNetworkWaitsForConsentWhenTheWarningIsOn() throws Exception {
        // With the warning option on, the click shows a confirm dialog and reports nothing until
        // the user agrees.
        AdEnvironment.getInstance().getOptions().ifShowNetworkWarning(true);
        click(app(APK_MD5));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing() && events.isEmpty());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the download, which then reports its two ids as before.
        await(() -> events.size() == 2);
    }

    @Test
    public void miniGameOpensInItsHandlerOrOffersTheGameCenter() throws Exception {
        AdAction miniGame = action(7, "minigameInfo", new JSONObject().put("gameId", "42"));
        click(miniGame);
        // With no activity for the m4399 scheme, the mini game opens in a SimpleWebviewDialog and
        // nothing is launched.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SimpleWebviewDialog);
        assertNull(started());

        ComponentName gameCenter = new ComponentName("com.m4399.gamecenter", "com.m4399.gamecenter.Route");
        packages.addActivityIfNotPresent(gameCenter);
        IntentFilter scheme = new IntentFilter(Intent.ACTION_VIEW);
        scheme.addDataScheme("m4399");
        scheme.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers a VIEW handler with DEFAULT category for the m4399 scheme; once it exists, the
        // same click routes to it with the game id in the URI.
        packages.addIntentFilterForActivity(gameCenter, scheme);
        click(miniGame);
        Intent started = started();
        assertEquals("m4399://commonScheme?route=minigame&gameid=42", started.getDataString());
        assertFalse(events.contains(2));
    }
}
