/*
 * Tests CodeValidateDialog, which takes a gift code, checks its form, and exchanges it with the
 * server for a key passed to its callback. setUp shows a fresh dialog on a new activity. Its
 * callback records each code and key pair in validated, so a test can tell whether an exchange
 * happened. Results appear in a separate dialog, read as ShadowDialog's latest.
 */
package cn.m4399.operate.gift;

import static cn.m4399.ad.AdSdkTesting.await;
import static cn.m4399.operate.OperateTesting.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.OperateTesting;
import cn.m4399.operate.gift.view.CodeValidateDialog;
import com.brirator.game.R;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GiftCodeTest {
    private final List<String> validated = new ArrayList<>();
    private Activity activity;
    private CodeValidateDialog dialog;

    @Before
    public void setUp() throws Exception {
        OperateTesting.start();
        activity = OperateTesting.activity();
        // The callback joins code and key with a space, e.g. "GIFT2026ABCD0001 gems-100".
        dialog = new CodeValidateDialog(activity, (code, key) -> validated.add(code + " " + key));
        dialog.show();
    }

    private void type(String code) {
        ((EditText) dialog.findViewById(R.id.m4399single_id_edt_input_code)).setText(code);
    }

    private boolean exchangeEnabled() {
        return dialog.findViewById(R.id.m4399single_id_teb_exchange).isEnabled();
    }

    /**
     * Reads a text view from the dialog shown last, which after an exchange attempt is the
     * response dialog.
     */
    private static String response(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void invalidCodeShowsTheErrorAndKeepsTheButtonOff() {
        type("12345");
        // Five characters still enable the button; the length rule is applied only on click.
        assertTrue(exchangeEnabled());
        dialog.findViewById(R.id.m4399single_id_teb_exchange).performClick();
        assertEquals("兑换失败", response(R.id.m4399single_id_tv_title_exchange));
        assertEquals("礼包码为16位字母和数字", response(R.id.m4399single_id_tv_message_instructions));
        // After a refused code the button stays off; editing to "1234 5" leaves it off, while
        // "123456" turns it back on, so not every edit re-enables it.
        assertFalse(exchangeEnabled());
        type("1234 5");
        assertFalse(exchangeEnabled());
        type("123456");
        assertTrue(exchangeEnabled());
        // No exchange reached the callback for any of these codes.
        assertTrue(validated.isEmpty());
    }

    @Test
    public void validCodeIsExchangedForItsKey() throws Exception {
        // Sets ANDROID_ID so the device field of the exchange request can be checked below.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "standin-android-id");
        type("GIFT2026ABCD0001");
        // The field shows the 16 characters in groups of four, yet the callback receives them
        // without spaces.
        assertEquals("GIFT 2026 ABCD 0001", ((TextView) dialog.findViewById(R.id.m4399single_id_edt_input_code)).getText().toString());
        dialog.findViewById(R.id.m4399single_id_teb_exchange).performClick();
        await(() -> !validated.isEmpty());
        assertEquals("[GIFT2026ABCD0001 gems-100]", validated.toString());
        // reduce keeps the last request sent to that host, which is the exchange just made.
        StandInServer.Request exchange = StandInServer.received().stream().filter(r -> r.host.equals("gift.example")).reduce((a, b) -> b).get();
        assertEquals("standin-android-id", new JSONObject(exchange.param("device")).getString("device_id"));
        // On success the input dialog closes and a response dialog is shown instead.
        assertFalse(dialog.isShowing());
        assertEquals("Exchanged", response(R.id.m4399single_id_tv_title_exchange));
    }

    @Test
    public void gameBoxLinkOpensTheGameBoxOrItsDownloadPage() {
        TextView instructions = (TextView) dialog.findViewById(R.id.m4399single_id_tv_message_instructions);
        // The first clickable span in the instructions text is the link under test.
        ClickableSpan link = ((Spanned) instructions.getText()).getSpans(0, instructions.length(), ClickableSpan.class)[0];
        // With no matching launcher activity installed, the link opens a dialog holding a web
        // page.
        link.onClick(instructions);
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = (WebView) page.findViewById(R.id.pay_webview);
        assertEquals("http://app.example/app-wap-qd-sdk.html", shadowOf(web).getLastLoadedUrl());
        // A download started from that page opens an activity whose data is the download URL.
        shadowOf(web).getDownloadListener().onDownloadStart("http://app.example/gamebox.apk", "", "", "", 1);
        assertEquals("http://app.example/gamebox.apk", shadowOf(app()).getNextStartedActivity().getDataString());

        ComponentName box = new ComponentName("com.m4399.gamecenter", "com.m4399.gamecenter.Main");
        // Once a launcher activity is registered for the package, the same link launches that app
        // from the activity instead of the page.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(box);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(box, launcher);
        link.onClick(instructions);
        assertEquals("com.m4399.gamecenter", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
