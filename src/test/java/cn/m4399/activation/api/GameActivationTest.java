/*
 * Robolectric tests of GameActivation.activate and its activation dialog. Before each test, setUp
 * starts StandInServer, resets ActivationTesting and builds a fresh activity. The tests cover the
 * loading dialog that gives way to the activation dialog once the server refuses the device, the
 * commit button that follows the input's form, a refused code, and the get-code button. That
 * button opens the installed game center or, without it, a download page. The activated and checks
 * helpers read the result from shared preferences and from the requests the server has received.
 */
package cn.m4399.activation.api;

import static m4399activation.ActivationTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.View;

import cn.m4399.activation.view.CheckActivationDialog;
import cn.m4399.activation.view.DownloadGBDialog;
import m4399activation.ActivationTesting;
import m4399activation.RequestManager;
import m4399activation.RequestQueue;
import m4399activation.Utils;
import standin.StandInServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivationTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Runs once per test, before the activity is built, so each test starts from reset
        // activation state.
        ActivationTesting.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private boolean activated() {
        // Reads CODE_ENABLE_KEY from the private preferences file "cn.m4399.activation"; a missing
        // key counts as not activated.
        return activity.getSharedPreferences("cn.m4399.activation", 0).getBoolean("CODE_ENABLE_KEY", false);
    }

    private int checks() {
        int count = 0;
        // Counts the /activation/check requests among everything the server has received. Callers
        // compare a count taken before with one taken after, so only the difference matters.
        for (StandInServer.Request request : StandInServer.received()) {
            count += "/activation/check".equals(request.path) ? 1 : 0;
        }
        return count;
    }

    /** Activates the game "game-7" and waits for the activation dialog that follows the refusal. */
    private CheckActivationDialog activate() throws Exception {
        GameActivation.activate(activity, "game-7", false);
        // The activation dialog appears only after the server has refused the device, so this
        // polls until the latest dialog has that type.
        await(() -> ShadowDialog.getLatestDialog() instanceof CheckActivationDialog);
        return (CheckActivationDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void activateShowsTheActivationDialogOnceTheServerRefusesTheDevice() throws Exception {
        // Baseline, so the last assertion can show that exactly one check was sent in this test.
        int checks = checks();
        GameActivation.activate(activity, "game-7", false);
        // Taken right after activate, before the server answers: the latest dialog at that moment
        // is the loading dialog that Utils holds.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertSame(loading, Utils.loadingDialog.get());

        await(() -> ShadowDialog.getLatestDialog() instanceof CheckActivationDialog);
        CheckActivationDialog dialog = (CheckActivationDialog) ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
        assertTrue(dialog.isShowing());
        assertTrue(dialog.titleText, dialog.titleText.contains("game-7"));
        assertFalse(activated());
        // The newest received request is the check just sent, a POST carrying the game id and the
        // app's package name.
        StandInServer.Request check = StandInServer.received().get(StandInServer.received().size() - 1);
        assertEquals("POST", check.method);
        assertEquals("game-7", check.param("game_id"));
        assertEquals(activity.getPackageName(), check.param("package"));

        // Commit stays off until the input has a code's form.
        assertFalse(dialog.commitButton.isEnabled());
        // Worked cases: "AB12" is too short; " AB12CD34 " is accepted even with its outer spaces;
        // "AB12-CD34" is refused because of the hyphen.
        dialog.codeInput.setText("AB12");
        assertFalse(dialog.commitButton.isEnabled());
        dialog.codeInput.setText(" AB12CD34 ");
        assertTrue(dialog.commitButton.isEnabled());
        dialog.codeInput.setText("AB12-CD34");
        assertFalse(dialog.commitButton.isEnabled());

        // The run has started: a second activate neither asks again nor shows anything, once the
        // request queue is empty and its dispatchers wait for more.
        GameActivation.activate(activity, "game-7", false);
        // The test reaches into the queue itself and waits until no request is left and every
        // dispatcher thread is WAITING, so any second check would already have been sent.
        RequestQueue requests = RequestManager.RequestManagerHolder.INSTANCE.requestQueue;
        await(() -> requests.queue.isEmpty()
                && Arrays.stream(requests.dispatchers).allMatch(d -> d.getState() == Thread.State.WAITING));
        // Runs anything posted to the main thread, so a dialog from the second activate would
        // already be showing.
        shadowOf(activity.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(checks + 1, checks());
    }

    @Test
    public void activateWithoutGameIdDoesNothing() throws Exception {
        // Clears the latest dialog, so the null check below proves that this call showed nothing.
        ShadowDialog.reset();
        GameActivation.activate(activity, "", false);
        assertNull(ShadowDialog.getLatestDialog());
        // An empty game id returns before the manager is marked as started.
        assertFalse(m4399activation.ActivationManager.Holder.INSTANCE.started);
    }

    @Test
    public void committedCodeIsRefusedAndTheDialogStays() throws Exception {
        CheckActivationDialog dialog = activate();
        // This 10-character code has the accepted form, so commit is enabled. The server refuses
        // it, and the refusal names both the code and the game.
        dialog.codeInput.setText("AB12CD34EF");
        dialog.commitButton.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The code AB12CD34EF does not activate game game-7.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(activated());
    }

    @Test
    public void getCodeOpensTheInstalledGameCenter() throws Exception {
        // Installs the game center with a MAIN/LAUNCHER activity, so its launch intent resolves
        // and the click starts that activity.
        PackageInfo gameCenter = new PackageInfo();
        gameCenter.packageName = "com.m4399.gamecenter";
        shadowOf(activity.getPackageManager()).installPackage(gameCenter);
        ComponentName main = new ComponentName("com.m4399.gamecenter", "com.m4399.gamecenter.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);

        CheckActivationDialog dialog = activate();
        dialog.getCodeButton.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        // Launching the game center leaves the activation dialog as the latest dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void getCodeWithoutGameCenterShowsItsDownloadPage() throws Exception {
        // Without the game center installed, the click shows a DownloadGBDialog that loads
        // Utils.GAME_CENTER_URL.
        activate().getCodeButton.performClick();
        DownloadGBDialog page = (DownloadGBDialog) ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertEquals(Utils.GAME_CENTER_URL, shadowOf(page.webView).getLastLoadedUrl());

        // The page's progress drives the bar, which goes once the page is loaded.
        shadowOf(page.webView).getWebChromeClient().onProgressChanged(page.webView, 40);
        // At progress 40 the bar shows 40 and stays visible; at 100 it is hidden.
        assertEquals(40, page.progressBar.getProgress());
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        shadowOf(page.webView).getWebChromeClient().onProgressChanged(page.webView, 100);
        assertEquals(View.GONE, page.progressBar.getVisibility());

        // The nav bar's back goes back in the page first, then leaves it.
        shadowOf(page.webView).setCanGoBack(true);
        page.navView.navLeft.performClick();
        // While the web view can go back, navLeft calls goBack once and keeps the page showing.
        // Once it can't, the next click dismisses the page.
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertTrue(page.isShowing());
        shadowOf(page.webView).setCanGoBack(false);
        page.navView.navLeft.performClick();
        assertFalse(page.isShowing());
    }
}
