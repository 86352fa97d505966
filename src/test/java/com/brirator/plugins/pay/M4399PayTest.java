/*
 * Sends pay requests through JniPayManager and the 4399 pay agent into the recharge SDK's
 * RechargeActivity under Robolectric, then checks the exact nativeOnPayFinish calls that Engine
 * records for each outcome. launch resets SDK state, re-inits the agent and clears Engine's log,
 * so each test sees only its own callbacks. request builds the map the engine would send, and pay
 * waits for the SDK to start its activity and builds it. Only after pay can text and click read
 * and press the pages' views. The paid case takes the order number from the web dialog's URL,
 * marks it paid at PaymentEndpoints, then fakes the result page load.
 */
package com.brirator.plugins.pay;

import static cn.m4399.recharge.PaymentTesting.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.brirator.framework.LyStartActivity;
import com.brirator.framework.pay.JniPayManager;
import com.brirator.framework.pay.PayDef;
import com.brirator.framework.pay.PayManager;
import com.brirator.game.R;

import cn.m4399.recharge.PaymentTesting;
import cn.m4399.recharge.config.PayHistory;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import standin.Engine;
import standin.PaymentEndpoints;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The engine's pay requests through the pay agent to the payment SDK's pages and the stand-in pay center. */
@RunWith(RobolectricTestRunner.class)
public class M4399PayTest {
    private RechargeActivity pages;

    @Before
    public void launch() throws Exception {
        LyStartActivity activity = Robolectric.buildActivity(LyStartActivity.class).setup().get();
        // A fresh order store and the stand-in server; the framework inits its agents in the JVM's
        // first boot only, so the agent is initialised again for this test's app.
        PaymentTesting.start(new PaymentTesting.Game());
        PayManager.getInstance().getPayAgent(M4399PayAgent.PAYTYPE).init(activity);
        // Clearing after the agent's init means received() holds only callbacks caused by this
        // test's requests.
        Engine.clear();
    }

    /** The engine asks to pay. */
    private void request(int id, String price) {
        // Every value is a string, price included; the id comes back as the first field of
        // nativeOnPayFinish, and userData becomes the order's extra, as game-order-7 in the cancel
        // test shows.
        HashMap<String, Object> request = new HashMap<>();
        request.put("id", String.valueOf(id));
        request.put("payType", M4399PayAgent.PAYTYPE);
        request.put("productName", "100 gems");
        request.put("price", price);
        request.put("userData", "game-order-" + id);
        JniPayManager.pay(request);
    }

    /** The engine asks to pay; the SDK loads its config and opens its pages. */
    private void pay(int id, String price) throws Exception {
        request(id, price);
        // The config load and page launch happen asynchronously, so the started intent is polled
        // for rather than read at once.
        PaymentTesting.await(10, () -> shadowOf(app()).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the SDK's intent, and building RechargeActivity from it
        // gives the pages the extras the SDK passed; setup() takes it to resumed.
        pages = Robolectric.buildActivity(RechargeActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
    }

    private String text(int id) {
        // Valid only after pay has set pages.
        return ((TextView) pages.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        pages.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main thread, so any Engine callback is
        // recorded before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingThePayPagesUnpaidAnswersTheEngineWithACancel() throws Exception {
        assertTrue(JniPayManager.isPay());
        pay(7, "10.00");
        // A price of "10.00" is shown as the sum "10", and the subject is the product name with a
        // fixed prefix.
        assertEquals("10", text(R.id.sum));
        assertEquals("购买100 gems", text(R.id.subject));
        assertEquals(List.of("standin-device", "game-order-7"),
                List.of(OrderManager.getInstance().getUidOrEmpty(), OrderManager.getInstance().getExtra()));
        click(R.id.sdk_cancel);
        assertTrue(pages.isFinishing());
        // A cancel carries the id, the cancel result, error code 0, the SDK's message, an empty
        // order number and an empty JSON object.
        assertEquals(List.of("nativeOnPayFinish(7," + PayDef.PAY_RESULT_CANCEL + ",0,支付取消！,,{})"), Engine.received());
    }

    @Test
    public void anOrderPaidAtThePayCenterAnswersTheEngineWithSuccessAndItsNumber() throws Exception {
        // The web pay page (76), paid with last, opens at once.
        PayHistory.setType(76);
        PayHistory.incrementTimes();
        pay(8, "30.00");
        click(R.id.goto_pay);
        PaymentTesting.await(10, () -> pages.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        WebView page = ((DialogFragment) pages.getSupportFragmentManager().findFragmentByTag("PayWebDialog")).getView().findViewById(R.id.pay_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The greedy match keeps only what follows the last "order=", so a URL ending
        // "&order=P123" yields "P123".
        String porder = url.replaceAll(".*order=", "");
        // The order must be marked paid before the page event below, because that event is what
        // makes the SDK check the order.
        PaymentEndpoints.setPaid(porder);
        // Starting a page whose URL has ac=display instead of ac=page is the signal the pay
        // dialog's client reacts to.
        shadowOf(page).getWebViewClient().onPageStarted(page, url.replace("ac=page", "ac=display"), null);
        PaymentTesting.await(10, () -> !Engine.received().isEmpty());
        // Success differs from cancel by putting the pay center's order number in the fifth field.
        assertEquals(List.of("nativeOnPayFinish(8," + PayDef.PAY_RESULT_SUCCESS + ",0,支付成功！," + porder + ",{})"), Engine.received());
    }

    @Test
    public void aPriceWrittenWithoutDecimalsOpensThePayPagesForThatSum() throws Exception {
        pay(12, "10");
        assertEquals("10", text(R.id.sum));
    }

    @Test
    public void aPriceNotOfWholeYuanIsRefusedAtOnceWithTheBillingError() throws Exception {
        request(10, "6.50");
        request(11, "abc");
        // No await is needed: a single idle of the main looper delivers both refusals.
        shadowOf(Looper.getMainLooper()).idle();
        // Both refused requests get the same reply apart from their id.
        String refused = "," + PayDef.PAY_RESULT_FAIL + "," + PayDef.PAY_ERRORCODE_PayCodeError + ",计费信息获取错误，请选择其他礼包！,,{})";
        assertEquals(List.of("nativeOnPayFinish(10" + refused, "nativeOnPayFinish(11" + refused), Engine.received());
    }

    @Test
    public void aPayCenterThatCannotBeReachedAnswersTheEngineWithTheSdkFailure() throws Exception {
        // Restoring in finally keeps later tests' endpoints reachable even if the wait times out.
        PaymentEndpoints.setDown(true);
        try {
            request(9, "6.00");
            PaymentTesting.await(10, () -> !Engine.received().isEmpty());
        } finally {
            PaymentEndpoints.setDown(false);
        }
        assertEquals(List.of("nativeOnPayFinish(9," + PayDef.PAY_RESULT_FAIL + "," + PayDef.PAY_ERRORCODE_SDKPayFail
                + ",支付请求失败！,,{})"), Engine.received());
    }
}
