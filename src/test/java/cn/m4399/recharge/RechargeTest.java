/*
 * Checks the SDK's setup without opening its pages: the settings builder, the pay-channel config
 * loaded from JSON, and what startRecharge does when it fetches the config from StandInServer or
 * fails to. Each test builds its own settings or calls PaymentTesting.start, which resets the
 * order store. The game's activity is a plain Robolectric Activity, and the intents it started
 * show which page the SDK chose through the dId extra.
 */
package cn.m4399.recharge;

import static cn.m4399.recharge.PaymentTesting.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.SparseArray;

import com.brirator.game.R;

import cn.m4399.recharge.config.PayHistory;
import cn.m4399.recharge.config.PayIcoVector;
import cn.m4399.recharge.config.PayTypeLoader;
import cn.m4399.recharge.model.PayIcon;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.pay.describe.DescriberFactory;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import standin.PaymentEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    /** The game's activity, which starts the SDK. */
    private final Activity gameActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void settingsApplyToTheSdk() {
        // setOrientation is called twice. The assert shows that the later 12345 leaves portrait in
        // place.
        new RechargeSettings.SettingsBuilder()
                .setGameName("Demo")
                .setGameUnion("demo")
                .setCallbackUrl("https://game.example/paid")
                .setGameCurrency("Gems", 10)
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setOrientation(12345)
                .setPrimarySms(81)
                .build();
        RechargeSettings settings = RechargeSettings.getInstance();
        assertEquals("Demo", settings.getGameName());
        assertEquals("demo", settings.getGameChannel());
        assertEquals("https://game.example/paid", settings.getCallbackUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getOrientation());
        assertEquals(81, settings.getPrimarySms());
        // Excess was never set, so it stays off.
        assertFalse(settings.supportsExcess());
        // Without a goods text of its own, the order is described in the game's currency.
        OrderManager.getInstance().setSubject("");
        // The amount is multiplied by the currency rate of 10 given above and followed by the
        // currency name: "6" gives "60Gems".
        assertEquals("60Gems", DescriberFactory.create().describe("6"));
    }

    @Test
    public void payConfigLoadsFromJson() throws Exception {
        // start must come first, because it builds the settings that loadConfig runs against.
        PaymentTesting.start(new PaymentTesting.Game()).loadConfig(PaymentTesting.payConfig());

        assertEquals("支付宝", PayTypeLoader.getType(39).channelInfo.label);
        assertEquals("1-5000", PayTypeLoader.getType(39).channelInfo.allowMoney);
        // Without a SIM the operator's text-message channels are left out.
        assertNull(PayTypeLoader.getType(84));
        // The three phone cards share one icon, which takes the amounts of all three.
        SparseArray<PayIcon> icons = PayIcoVector.updateVisibility("30");
        // Counts the icons holding type 73. Exactly one must, and it holds all three card ids.
        int cards = 0;
        for (int i = 0; i < icons.size(); i++) {
            assertFalse(icons.valueAt(i).channelIds.contains(84));
            cards += icons.valueAt(i).channelIds.contains(73) ? 1 : 0;
            if (icons.valueAt(i).channelIds.contains(73)) {
                assertEquals(3, icons.valueAt(i).channelIds.size());
            }
        }
        assertEquals(1, cards);
    }

    @Test
    public void startRechargeLoadsTheConfigFromTheServerAndOpensThePayPages() throws Exception {
        PaymentTesting.Game game = new PaymentTesting.Game();
        Recharge recharge = PaymentTesting.start(game);

        recharge.startRecharge(gameActivity, PaymentTesting.options("u-start", "30"));
        // startRecharge fetches the config from the server before starting the activity, so the
        // test waits for the intent.
        PaymentTesting.await(10, () -> shadowOf(gameActivity).peekNextStartedActivity() != null);

        Intent started = shadowOf(gameActivity).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), started.getComponent().getClassName());
        // dId names the page the activity opens first. It is 67 while there is no pay history.
        assertEquals(67, started.getIntExtra("dId", -1));
        assertEquals("支付宝", PayTypeLoader.getType(39).channelInfo.label);
        OrderManager order = OrderManager.getInstance();
        assertEquals("u-start", order.getUidOrEmpty());
        assertEquals("30", order.getMoney());
        assertEquals("Gems", order.getSubject());
        // The mark is 32 lowercase hex characters.
        assertTrue(order.getMark().matches("[0-9a-f]{32}"));
        // Opening the pages reports nothing to the game.
        assertTrue(game.results.isEmpty());

        // After a payment the pay pages open on the channel used last, if it takes the amount.
        PayHistory.setType(39);
        PayHistory.incrementTimes();
        recharge.startRecharge(gameActivity, PaymentTesting.options("u-start", "30"));
        // 30 lies within type 39's range, so the pages open on type 39.
        assertEquals(39, shadowOf(gameActivity).getNextStartedActivity().getIntExtra("dId", -1));
        recharge.startRecharge(gameActivity, PaymentTesting.options("u-start", "9000"));
        // 9000 exceeds type 39's 1-5000 range, so the SDK falls back to 67.
        assertEquals(67, shadowOf(gameActivity).getNextStartedActivity().getIntExtra("dId", -1));
    }

    @Test
    public void serverDownAndNothingCachedGivesTheConfigError() throws Exception {
        PaymentTesting.Game game = new PaymentTesting.Game();
        Recharge recharge = PaymentTesting.start(game);
        // The finally clears the static down flag even if the wait fails, since the tests after
        // this one use the same endpoints.
        PaymentEndpoints.setDown(true);
        try {
            recharge.startRecharge(gameActivity, PaymentTesting.options("u-down", "30"));
            PaymentTesting.await(10, () -> !game.results.isEmpty());
        } finally {
            PaymentEndpoints.setDown(false);
        }

        Object[] result = game.results.get(0);
        assertEquals(false, result[0]);
        // Code 3008 carries the config-error string, and no pay page was started.
        assertEquals(3008, result[1]);
        assertEquals(app().getString(R.string.m4399_rec_result_access_rec_config_error), result[2]);
        assertNull(shadowOf(gameActivity).getNextStartedActivity());
        // The game still receives the order with the failure.
        assertNotNull(result[3]);
    }
}
