/*
 * Runs UpgradeController's upgrade flow under Robolectric: the check, the update dialog, the
 * download with its resume and MD5 check, patching against the installed APK, and the forced case.
 * The game key and installed APK are set through OperateTesting, and OperateTesting.start() is
 * called again after a key change so that UpgradeController is released and rebuilt for the new
 * key. Background work is awaited by polling. Dialogs are matched to this test's activity because
 * ShadowDialog still holds dialogs shown by earlier work.
 */
package cn.m4399.operate.control.update;

import static cn.m4399.ad.AdSdkTesting.await;
import static cn.m4399.operate.OperateTesting.activity;
import static cn.m4399.operate.OperateTesting.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.OperateTesting;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.checksum.FileMd5;
import cn.m4399.operate.ui.widget.DialogErrorMsg;
import cn.m4399.operate.ui.widget.DialogLoading;
import cn.m4399.operate.ui.widget.DialogUpdate;
import cn.m4399.recharge.util.FileUtils;
import com.brirator.game.R;
import standin.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * MD5 of the new APK as served; written as the meta before a resumed download and compared
     * with each finished file.
     */
    private static final String NEW_APK = FileMd5.md5(StandInServer.dataFile("operate/game-2.apk"));
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        OperateTesting.start();
        activity = activity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** This test's own dialog, shown on its activity. */
    private <T extends Dialog> T awaitDialog(Class<T> type) throws InterruptedException {
        // Keeps showing dialogs of the given type whose context wraps this test's activity; the
        // supplier is run on every poll and once more to return the match.
        Supplier<Optional<T>> own = () -> ShadowDialog.getShownDialogs().stream().filter(type::isInstance).map(type::cast)
                .filter(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == activity).findFirst();
        await(() -> own.get().isPresent());
        return own.get().get();
    }

    /**
     * Counts every request the server has received for the upgrade-file path, so a test can
     * compare counts taken before and after an action.
     */
    private static long downloads() {
        return StandInServer.received().stream().filter(r -> r.path.equals("/openapi/upgrade-file")).count();
    }

    private DialogUpdate checkAndAwaitDialog() throws InterruptedException {
        // autoCheckUpdate reports its result as a dialog, unlike checkUpdate, which hands an
        // UpgradeInfo to a callback.
        UpgradeController.getInstance(activity).autoCheckUpdate();
        return awaitDialog(DialogUpdate.class);
    }

    @Test
    public void checkFindsNoUpdateOrShowsTheServersRefusal() throws Exception {
        OperateTesting.installedApk("operate/game-2.apk");
        List<UpgradeInfo> results = new ArrayList<>();
        // With game-2 installed, the check ends in result code 0 with the server's message; the
        // result arrives on another thread, hence the await.
        UpgradeController.getInstance(activity).checkUpdate(results::add);
        await(() -> results.size() == 1);
        assertEquals(0, results.get(0).getResultCode());
        assertEquals("up to date", results.get(0).getResultMsg());

        OperateTesting.gameKey("nobody");
        // Starting again releases the controller built under the earlier key, so the next
        // getInstance reads the key nobody.
        OperateTesting.start();
        UpgradeController.getInstance(activity).autoCheckUpdate();
        DialogErrorMsg error = awaitDialog(DialogErrorMsg.class);
        assertEquals("检查更新失败", text(error, R.id.tv_dialog_title));
        // The error dialog's body shows the server's code and message on two lines.
        assertEquals("错误码：16\n信息：refused, no game with key nobody", text(error, R.id.tv_dialog_msg));
    }

    @Test
    public void newVersionIsDownloadedCheckedAndInstalled() throws Exception {
        // A partial file and its meta left by an interrupted download: the download goes on over it.
        File target = new File(app().getCacheDir(), "com.brirator.game.apk");
        // The meta file holds the new APK's MD5 beside the partial file; the digest check after
        // the install intent shows the finished file is whole despite that start.
        FileUtils.writeStringToFile(target, "partial");
        FileUtils.writeStringToFile(new File(app().getCacheDir(), ".upgrade_meta"), NEW_APK);

        DialogUpdate update = checkAndAwaitDialog();
        assertEquals("新版本2.0", text(update, R.id.tv_dialog_title));
        assertEquals("New levels", text(update, R.id.tv_dialog_msg));
        assertEquals("发布时间：2026-01-01", text(update, R.id.m4399_ope_dialog_update_time));
        assertEquals("0.0M", text(update, R.id.dialog_content_size));
        assertEquals("下次再说", text(update, R.id.btn_dialog_left));
        update.findViewById(R.id.btn_dialog_right).performClick();

        // The install intent is started from background work, so the test polls with peek before
        // taking it with getNextStartedActivity.
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        // The APK is handed over as a FileProvider content URI under the cache root with read
        // permission granted, not as a file path.
        assertEquals("content://com.brirator.game.single.FileProvider/cache/com.brirator.game.apk",
                String.valueOf(install.getData()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(NEW_APK, FileMd5.md5(target));

        DialogLoading loading = (DialogLoading) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof DialogLoading).findFirst().get();
        assertEquals("正在下载新版本…", text(loading, R.id.tv_dialog_msg));
        // The dismissed loading dialog stays recorded, so its last progress text can still be
        // read; isShowing false confirms it closed before the install.
        assertEquals("0.00M/0.000525M", text(loading, R.id.tv_download_size));
        assertFalse(loading.isShowing());
    }

    @Test
    public void wrongMd5DeletesTheFileAndOffersRetry() throws Exception {
        // Under this key the downloaded file fails its MD5 check, as the assertions below show;
        // restarting applies the key.
        OperateTesting.gameKey("brirator_game_broken");
        OperateTesting.start();
        long before = downloads();
        checkAndAwaitDialog().findViewById(R.id.btn_dialog_right).performClick();

        Dialog loading = null;
        // Two rounds: the first download, then the retry pressed at the end of round one; round n
        // waits for n new download requests since before.
        for (int attempt = 1; attempt <= 2; attempt++) {
            long expected = before + attempt;
            // A separate local because the lambda can capture only effectively final variables; it
            // makes each round wait for a new dialog, not the one already seen.
            Dialog earlier = loading;
            // Each try has its own progress dialog, which offers the retry once the file is refused.
            await(() -> downloads() == expected && ShadowDialog.getLatestDialog() instanceof DialogLoading
                    && ShadowDialog.getLatestDialog() != earlier
                    && ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).getVisibility() == View.VISIBLE);
            loading = ShadowDialog.getLatestDialog();
            assertEquals("重试", text(loading, R.id.btn_dialog_right));
            assertEquals(View.GONE, loading.findViewById(R.id.btn_dialog_left).getVisibility());
            assertEquals("下载的文件已损坏", ShadowToast.getTextOfLatestToast());
            assertFalse(new File(app().getCacheDir(), "com.brirator.game.apk").exists());
            loading.findViewById(R.id.btn_dialog_right).performClick();
        }
        // No install intent was started after either refused file.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void failureBeforeTheDownloadStartsGoesBackToTheUpdateDialog() throws Exception {
        DialogUpdate update = checkAndAwaitDialog();
        long before = downloads();
        // A plain file where the download folder must be: the target file can't be made.
        File cache = app().getCacheDir();
        // Renames the cache folder away and puts an empty file at its path; the assertion stops
        // the test if either step fails.
        assertTrue(cache.renameTo(new File(cache.getPath() + ".gone")) && cache.createNewFile());
        update.findViewById(R.id.btn_dialog_right).performClick();
        // The update dialog shows again after the failure, and the unchanged download count shows
        // no request was sent.
        await(update::isShowing);
        assertEquals("无法创建下载文件", ShadowToast.getTextOfLatestToast());
        assertEquals(before, downloads());
    }

    @Test
    public void patchMadeAgainstTheInstalledApkGivesTheNewApk() throws Exception {
        // With game-1 installed, the update dialog shows the original size in parentheses with one
        // strikethrough span, and the download goes through the patch path.
        OperateTesting.installedApk("operate/game-1.apk");
        DialogUpdate update = checkAndAwaitDialog();
        CharSequence original = ((TextView) update.findViewById(R.id.dialog_content_size_original)).getText();
        assertEquals("(0.0M)", original.toString());
        assertEquals(1, ((Spanned) original).getSpans(0, original.length(), StrikethroughSpan.class).length);
        update.findViewById(R.id.btn_dialog_right).performClick();

        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertTrue(install.getData().toString().endsWith("/cache/com.brirator.game.apk"));
        // The patched result must hash the same as the full new APK.
        assertEquals(NEW_APK, FileMd5.md5(new File(app().getCacheDir(), "com.brirator.game.apk")));
    }

    @Test
    public void forcedUpgradeHasNoNextTimeAndBackOnlyShowsTheHint() throws Exception {
        OperateTesting.gameKey("brirator_game_forced");
        OperateTesting.start();
        DialogUpdate update = checkAndAwaitDialog();
        // A forced upgrade hides the later button and cannot be cancelled.
        assertEquals(View.GONE, update.findViewById(R.id.btn_dialog_left).getVisibility());
        assertEquals("立即更新", text(update, R.id.btn_dialog_right));
        assertFalse(shadowOf(update).isCancelable());
        // One press only: a second one within two seconds ends the process.
        update.onBackPressed();
        assertEquals("须更新到此版本才能继续游戏", ShadowToast.getTextOfLatestToast());
        // Back only shows the hint toast; the dialog stays up.
        assertTrue(update.isShowing());
    }
}
