/*
 * Drives each pay channel's flow directly, without the pay pages. startRecharge fills the shared
 * OrderManager, PayFlowFactory builds the flow for a numeric pay type, and startPay sends the
 * order to StandInServer. Each test records how many requests the server had received before
 * paying and reads only the later ones. It waits on the main looper through PaymentTesting.await,
 * then checks four places: the server's requests, the order store, the game's listener, and the
 * pages the flow hands back. The setup runs before every test because PaymentTesting.start resets
 * the order store and the inquiry queue.
 */
package cn.m4399.recharge;

import static cn.m4399.recharge.PaymentTesting.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.brirator.game.R;

import cn.m4399.recharge.model.callback.PayListener;
import cn.m4399.recharge.model.order.BankOrder;
import cn.m4399.recharge.model.order.CardOrder;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.model.order.OrderRecord;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.pay.channel.PayFlowFactory;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.InquiryFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import standin.PaymentEndpoints;
import standin.StandInServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    /**
     * Collects what the SDK reports to the game. Each entry of results reads as success, code,
     * message and order, so tests take index 0 for success and index 1 for the code.
     */
    private final PaymentTesting.Game game = new PaymentTesting.Game();
    /**
     * The fragments a flow passes back through its PayListener, in order. Tests look at
     * pages.get(0) to see which page a flow would have shown, without any real screen.
     */
    private final List<BaseFragment> pages = new CopyOnWriteArrayList<>();
    private Recharge recharge;
    private FragmentActivity activity;

    @Before
    public void startSdk() throws Exception {
        // start builds the settings and resets the store before loadConfig registers the pay types
        // that the tests name by number, such as 39 and 54.
        recharge = PaymentTesting.start(game);
        recharge.loadConfig(PaymentTesting.payConfig());
        // setup() brings the activity to the resumed state, so the flows can add their dialog
        // fragments to its fragment manager.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Fills the order as the game does, then pays it through the channel's flow as its page does. */
    private void pay(int payType, String uid, String money) {
        // startRecharge fills the OrderManager singleton with the uid and amount, and the overload
        // below reads that same instance, so it pays the order just filled.
        recharge.startRecharge(activity, PaymentTesting.options(uid, money));
        pay(payType, OrderManager.getInstance());
    }

    /**
     * Lets a test pay an order built on OrderManager, such as a BankOrder or a CardOrder, or an
     * OrderManager it changed after startRecharge.
     */
    private void pay(int payType, OrderManager order) {
        // Both callbacks only record the fragment, so the flow's choice of result or inquiry page
        // stays visible to the asserts.
        PayFlowFactory.create(activity, payType).startPay(order, new PayListener() {
            @Override
            public void onPayResultFragmentResult(PayResultFragment fragment, int id) {
                pages.add(fragment);
            }

            @Override
            public void onFragmentResult(BaseFragment fragment, int code) {
                pages.add(fragment);
            }
        });
    }

    /**
     * Returns the first ac=off request, the placing of an order, received after since. It fails
     * after 10 seconds if none arrives.
     */
    private StandInServer.Request awaitOrder(int since) throws InterruptedException {
        PaymentTesting.await(10, () -> !PaymentTesting.requests(since, "off").isEmpty());
        return PaymentTesting.requests(since, "off").get(0);
    }

    private WebView awaitPayPage() throws InterruptedException {
        PaymentTesting.await(10, () -> activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
        return dialog.getView().findViewById(R.id.pay_webview);
    }

    private static String porderOf(WebView page) {
        // The greedy .* keeps only what follows the last "order=" in the loaded URL, so a URL
        // ending in order=123 gives 123.
        return shadowOf(page).getLastLoadedUrl().replaceAll(".*order=", "");
    }

    /**
     * Looks in the database OrderManager, which is a different class from the model OrderManager,
     * and only among PROCESSING records. It returns null for an order that is absent or no longer
     * processing.
     */
    private static OrderRecord stored(String porder) {
        for (OrderRecord record : cn.m4399.recharge.order.db.OrderManager.getInstance().getOrdersByState(PayState.PROCESSING)) {
            if (record.getPorder().equals(porder)) {
                return record;
            }
        }
        return null;
    }

    /** The data of the next activity started with this scheme, skipping the others started before it. */
    private Uri awaitStarted(String scheme) throws InterruptedException {
        // A one-element array, so the lambda can hand the match back out.
        Uri[] found = new Uri[1];
        PaymentTesting.await(10, () -> {
            // Takes the started intents in order and stops at the first whose data has the scheme.
            // Intents with no data or another scheme are consumed and dropped, so a later call
            // cannot see them again.
            for (Intent next; found[0] == null && (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
                found[0] = next.getData() != null && scheme.equals(next.getData().getScheme()) ? next.getData() : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void alipayPlacesTheOrderAndReportsTheCancelledPay() throws Exception {
        // Requests counted before paying, so that requests(since, ...) sees only what this test
        // sent.
        int since = StandInServer.received().size();
        pay(39, "u-alipay", "30");

        StandInServer.Request order = awaitOrder(since);
        // The result comes later than the request, so it needs its own wait.
        PaymentTesting.await(10, () -> !game.results.isEmpty());
        assertEquals("39", order.param("pay_type"));
        assertEquals("Demo", order.param("body"));
        assertEquals("u-alipay", order.param("uid"));
        Object[] result = game.results.get(0);
        assertEquals(false, result[0]);
        // With no success and code 6001, the pay ended as cancelled.
        assertEquals(6001, result[1]);
        // The porder is taken from the RechargeOrder the game received, so the lookup below checks
        // that exact order.
        String porder = ((RechargeOrder) result[3]).getPorder();
        assertEquals("30", ((RechargeOrder) result[3]).getMoney());
        // A cancelled order leaves the store, and the pay pages close.
        assertEquals(null, stored(porder));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPagePayIsSavedAndConfirmedByTheServer() throws Exception {
        int since = StandInServer.received().size();
        pay(54, "u-web", "30");

        WebView page = awaitPayPage();
        String porder = porderOf(page);
        // Before any payment the order is stored as PROCESSING, so stored finds it and its amount
        // is the 30 that was paid.
        OrderRecord record = stored(porder);
        assertEquals("30", record.toRechargeOrder().getMoney());
        assertEquals("54", awaitOrder(since).param("pay_type"));
        // The payer pays; the page moves on to the order's display, which the SDK asks about.
        PaymentEndpoints.setPaid(porder);
        String display = "https://pay.example/pay/sdk_pay_notify.php?ac=display&order=" + porder;
        // Robolectric's WebView loads nothing, so the test calls the client's onPageStarted itself
        // with the display URL.
        shadowOf(page).getWebViewClient().onPageStarted(page, display, null);

        PaymentTesting.await(10, () -> !game.results.isEmpty());
        Object[] result = game.results.get(0);
        assertEquals(true, result[0]);
        // Success is true with code 9000 and the success string, and the first page recorded is
        // the result page.
        assertEquals(9000, result[1]);
        assertEquals(app().getString(R.string.m4399_rec_result_console_pay_success), result[2]);
        assertTrue(pages.get(0) instanceof PayResultFragment);
    }

    @Test
    public void webPagePayLeftUnpaidEndsAsFailed() throws Exception {
        pay(54, "u-web", "30");

        WebView page = awaitPayPage();
        // The page moves on to the display of an order that is still unpaid, with no message.
        String display = "https://pay.example/pay/sdk_pay_notify.php?ac=display&order=" + porderOf(page);
        shadowOf(page).getWebViewClient().onPageStarted(page, display, null);

        PaymentTesting.await(10, () -> !game.results.isEmpty());
        assertEquals(false, game.results.get(0)[0]);
        // An unpaid order seen at display ends with no success and code 7001.
        assertEquals(7001, game.results.get(0)[1]);
    }

    @Test
    public void bankAndCardOrdersCarryTheirDetails() throws Exception {
        // The bank and card orders below wrap this OrderManager, which has uid u-card and amount
        // 20.
        recharge.startRecharge(activity, PaymentTesting.options("u-card", "20"));
        BankOrder bank = new BankOrder(OrderManager.getInstance());
        bank.setBankCode("ICBC");
        int since = StandInServer.received().size();
        // Type 710 takes the BankOrder, and its bank code reaches the server as pay_bank.
        pay(710, bank);
        assertEquals("ICBC", awaitOrder(since).param("pay_bank"));
        // Waits for the bank's pay page to open before the card payments begin.
        awaitPayPage().getUrl();

        // A mobile card's number has 17 digits and its password 18.
        since = StandInServer.received().size();
        // The card number has 16 digits, one short of 17, so a toast gives the serial error. The
        // assert at the end shows nothing was sent.
        pay(73, new CardOrder(OrderManager.getInstance(), "1234567890123456", "123456789012345678"));
        assertEquals(app().getString(R.string.m4399_rec_error_serial, "移动卡", 17, 18), ShadowToast.getTextOfLatestToast());
        // The number now has 17 digits but the password has only 5, so the password error comes
        // instead.
        pay(73, new CardOrder(OrderManager.getInstance(), "12345678901234567", "12345"));
        assertEquals(app().getString(R.string.m4399_rec_error_psword, "移动卡", 17, 18), ShadowToast.getTextOfLatestToast());
        pay(73, new CardOrder(OrderManager.getInstance(), "12345678901234567", "123456789012345678"));
        StandInServer.Request card = awaitOrder(since);
        // Only the third card, with a valid number and password, placed an order: exactly one
        // ac=off since the count.
        assertEquals(1, PaymentTesting.requests(since, "off").size());
        assertEquals("12345678901234567", card.param("kastr"));
        assertEquals("123456789012345678", card.param("kapwd"));
    }

    @Test
    public void walletsOpenTheirAppsWithTheOrder() throws Exception {
        int since = StandInServer.received().size();
        // With no app for mqqapi, type 77 shows the install toast and places no order.
        pay(77, "u-wallet", "30");
        assertEquals(app().getString(R.string.m4399_rec_qq_install_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(PaymentTesting.requests(since, "off").isEmpty());

        PaymentTesting.install("com.tencent.mobileqq", "mqqapi");
        pay(77, "u-wallet", "30");
        awaitOrder(since);
        Uri qq = awaitStarted("mqqapi");
        // The wallet receives a 20-digit order number in its order parameter.
        assertTrue(qq.getQueryParameter("order").matches("\\d{20}"));
        // After the app, the SDK asks the server for the order's state.
        PaymentTesting.await(10, () -> !pages.isEmpty());
        assertTrue(pages.get(0) instanceof InquiryFragment);

        PaymentTesting.install("com.tencent.mm", "weixin");
        // Type 126 opens the weixin scheme in the same way once that app is installed.
        pay(126, "u-wallet", "30");
        Uri wechat = awaitStarted("weixin");
        assertTrue(wechat.getQueryParameter("order").matches("\\d{20}"));
    }

    @Test
    public void theServerRefusesBadOrders() throws Exception {
        // An amount outside the channel's range never reaches the server.
        int since = StandInServer.received().size();
        // 9000 is above the 1-5000 range the config gives type 39, so only a toast shows.
        pay(39, "u-refused", "9000");
        assertEquals(app().getString(R.string.m4399_rec_amount_exceed, "1-5000"), ShadowToast.getTextOfLatestToast());
        assertTrue(PaymentTesting.requests(since, "off").isEmpty());

        pay(54, "u-refused", "30");
        String porder = porderOf(awaitPayPage());

        // The same order for another account.
        OrderManager.getInstance().setUid("u-other");
        pay(54, OrderManager.getInstance());
        String error = app().getString(R.string.m4399_rec_result_order_error);
        String mismatch = app().getString(R.string.m4399_rec_abnormal_identity);
        PaymentTesting.await(10, () -> (error + "\uff08" + mismatch + "\uff09").equals(ShadowToast.getTextOfLatestToast()));

        // The same order again once it is paid.
        OrderManager.getInstance().setUid("u-refused");
        // Once the server marks the order paid, paying it again fails with code 5006.
        PaymentEndpoints.setPaid(porder);
        pay(54, OrderManager.getInstance());
        PaymentTesting.await(10, () -> !game.results.isEmpty());
        assertEquals(false, game.results.get(0)[0]);
        assertEquals(5006, game.results.get(0)[1]);
    }

    @Test
    public void manyUnpaidOrdersAskForTheCaptcha() throws Exception {
        int since = StandInServer.received().size();
        // Three web orders are left unpaid. Each loop waits until the fragment count reaches i, so
        // each pay dialog is up before the next order.
        for (int i = 1; i <= 3; i++) {
            pay(54, "u-captcha", "30");
            int placed = i;
            PaymentTesting.await(10, () -> activity.getSupportFragmentManager().getFragments().size() >= placed);
        }
        // The fourth order makes the flow ask the server for a captcha.
        pay(54, "u-captcha", "30");
        PaymentTesting.await(10, () -> !PaymentTesting.requests(since, "captcha").isEmpty());
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ImageView code = codeDialog.findViewById(R.id.id_code);
        // The captcha image arrives after the request, so the test waits for the drawable.
        PaymentTesting.await(10, () -> code.getDrawable() != null);

        // A wrong code is refused in the same session, and the dialog says so.
        ((EditText) codeDialog.findViewById(R.id.id_edittext)).setText("x");
        codeDialog.findViewById(R.id.id_ok).performClick();
        View message = codeDialog.findViewById(R.id.id_message);
        PaymentTesting.await(10, () -> message.getVisibility() == View.VISIBLE);
        // The check carries the uid and a cookie header, which ties it to the session that fetched
        // the image.
        StandInServer.Request check = PaymentTesting.requests(since, "checkcap").get(0);
        assertEquals("u-captcha", check.param("uid"));
        assertNotNull(check.headers.get("cookie"));
        // One ac=off for each of the four orders. The refused code leaves the dialog open.
        assertEquals(4, PaymentTesting.requests(since, "off").size());
        assertTrue(codeDialog.isShowing());
    }
}
