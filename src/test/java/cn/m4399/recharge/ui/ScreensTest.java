/*
 * Exercises the pay pages end to end. Each test starts a recharge from a plain game activity,
 * builds RechargeActivity from the intent that startRecharge started, then reads and clicks the
 * views of the fragment in R.id.frag_content. The helpers idle the main looper after each lookup
 * or click, so fragment transactions and posted work are done before the next assert.
 * PaymentTesting.await covers the work that waits on StandInServer. Grid cells are flattened to
 * marked strings, so one list assertion checks each cell's text, selection, enablement and
 * visibility together.
 */
package cn.m4399.recharge.ui;

import static cn.m4399.recharge.PaymentTesting.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirator.game.R;

import cn.m4399.recharge.PaymentTesting;
import cn.m4399.recharge.Recharge;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.PayHistory;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.MultiCardCfmFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.SmsCfmFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WyCfmFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.HistoryRecordFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.InquiryFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.MainFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.SmsTimerFragment;
import standin.PaymentEndpoints;
import standin.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The payment pages as a game opens them: startRecharge, then RechargeActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Every onPayResult and delivery the SDK reports. Tests index results by call, so
     * results.get(1) is the second payment in a test.
     */
    private final PaymentTesting.Game game = new PaymentTesting.Game();
    /** The stand-in keeps its orders for the run: an account of each test's own. */
    private final String uid = "u-" + Long.toHexString(System.nanoTime());
    /**
     * Rebuilt before each test, and again by startWithSim for the tests that need a SIM.
     */
    private Recharge recharge;
    private RechargeActivity activity;

    @Before
    public void startSdk() throws Exception {
        recharge = PaymentTesting.start(game);
        recharge.loadConfig(PaymentTesting.payConfig());
    }

    /** Starts a recharge as the game does and opens the pages the SDK asks for. */
    private void open(String money) {
        // Uses a new game activity for each call, so getNextStartedActivity returns only this
        // recharge's intent.
        Activity gameActivity = Robolectric.buildActivity(Activity.class).setup().get();
        recharge.startRecharge(gameActivity, PaymentTesting.options(uid, money));
        // The intent carries the dId the SDK chose, so the activity opens on that page, whether
        // the main page or a channel's own.
        activity = Robolectric.buildActivity(RechargeActivity.class, shadowOf(gameActivity).getNextStartedActivity()).setup().get();
    }

    /**
     * Idles first so that pending transactions commit, then returns whatever fragment now fills
     * frag_content.
     */
    private Fragment page() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_content);
    }

    private String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        page().getView().findViewById(id).performClick();
        // Idles after the click, so a page change it triggers is visible to the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of a grid's cells (the pay channels, amounts, cards or banks): * marks the selected
     * one, - a disabled one, ~ a hidden one.
     */
    private List<String> cells(int gridId) {
        // A cell reads, for example, "50元*" when selected and "10元-" when disabled. The markers
        // always come in the order *, - and then ~.
        GridView grid = page().getView().findViewById(gridId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            View cell = cell(grid, i);
            // Channel cells keep their text in item_text, and every other grid keeps it in
            // rmd_item.
            TextView text = cell.findViewById(gridId == R.id.payment_gridview ? R.id.item_text : R.id.rmd_item);
            texts.add(text.getText() + (text.isSelected() ? "*" : "") + (text.isEnabled() ? "" : "-")
                    + (cell.getVisibility() == View.VISIBLE ? "" : "~"));
        }
        return texts;
    }

    /** The cell on screen, scrolled to. */
    private View cell(GridView grid, int position) {
        // setSelection scrolls the grid so the cell has a view. getChildAt counts from the first
        // visible position, so position 5 with first visible 3 gives child 2.
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private void clickCell(int gridId, String text) {
        GridView grid = page().getView().findViewById(gridId);
        // The text must match the string cells returns, markers included, so an unselected
        // "Agricultural Bank" is matched as is.
        int position = cells(gridId).indexOf(text);
        View cell = cell(grid, position);
        // The channel grid reacts to item clicks, while the other grids react to clicks on the
        // cell's rmd_item view.
        if (gridId == R.id.payment_gridview) {
            grid.performItemClick(cell, position, position);
        } else {
            cell.findViewById(R.id.rmd_item).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String text) {
        ((EditText) page().getView().findViewById(R.id.input_sum)).setText(text);
    }

    private boolean payEnabled() {
        return page().getView().findViewById(R.id.goto_pay).isEnabled();
    }

    /**
     * The web-based channels show their page in a dialog fragment tagged PayWebDialog, found once
     * the order comes back.
     */
    private WebView payPage() throws InterruptedException {
        PaymentTesting.await(10, () -> activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog")).getView().findViewById(R.id.pay_webview);
    }

    /**
     * The operator's text-message channels load only with a SIM, whose number the SDK reads below
     * API 29 alone: the SDK starts as on such a phone with a unicom SIM (pay type 80).
     */
    private void startWithSim() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app().getSystemService(TelephonyManager.class)).setSubscriberId("460012345678901");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to 28 only while start and loadConfig read the SIM. The finally
        // restores it even if they throw.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            recharge = PaymentTesting.start(game);
            recharge.loadConfig(PaymentTesting.payConfig());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Pays, waits for the inquiry page, and strips the label from its order text to leave the bare
     * order number.
     */
    private String payAndInquire() throws InterruptedException {
        click(R.id.goto_pay);
        PaymentTesting.await(10, () -> page() instanceof InquiryFragment);
        return text(R.id.m4399_id_inquiry_order).replace("订单号：", "");
    }

    private WebViewClient client(WebView page) {
        // Robolectric loads no pages, so tests call this client's callbacks themselves to act out
        // navigation.
        return shadowOf(page).getWebViewClient();
    }

    @Test
    public void theMainPageShowsTheOrderAndTheChannelsForItsAmount() {
        open("30");

        assertTrue(page() instanceof MainFragment);
        // The amount shows as given, followed by the unit, and the subject line carries the "Gems"
        // passed in the options.
        assertEquals("30", text(R.id.sum));
        assertEquals("元", text(R.id.unit));
        assertEquals("购买Gems", text(R.id.subject));
        // Telecom and value cards take no 30 yuan; the three phone cards share one icon.
        assertEquals(List.of("Alipay", "Online banking", "Phone cards", "Web pay", "QQ Wallet", "WeChat Pay", "Bank card"),
                cells(R.id.payment_gridview));
    }

    @Test
    public void aChannelOpensItsPageAndBackReturnsToTheMainPage() {
        open("30");
        clickCell(R.id.payment_gridview, "Phone cards");
        // Of the phone cards only the game card takes 30 yuan.
        assertTrue(page() instanceof MultiCardUnsupFragment);
        assertEquals("游戏卡", text(R.id.sdk_title));
        assertEquals(List.of("游戏卡*"), cells(R.id.card_type_gridview));
        // other_type leaves a channel page for the main page.
        click(R.id.other_type);
        assertTrue(page() instanceof MainFragment);

        // The channel paid with last opens at once; with excess allowed its page lets the amount change.
        PayHistory.setType(39);
        PayHistory.incrementTimes();
        open("30");
        // With excess off, the channel used last opens on the page that keeps the amount fixed.
        assertTrue(page() instanceof NormalUnsupFragment);
        assertEquals("支付宝", text(R.id.sdk_title));
        RechargeSettings.getInstance().setSupportExcess(true);
        open("30");
        assertTrue(page() instanceof NormalSupFragment);
        // Back from the channel page returns to the main page rather than closing the activity.
        activity.onBackPressed();
        assertTrue(page() instanceof MainFragment);
    }

    @Test
    public void anAmountIsTypedOrPickedThenPaid() throws Exception {
        // Excess on and type 39 recorded as last used, so the pages open on Alipay's page, where
        // the amount can change.
        RechargeSettings.getInstance().setSupportExcess(true);
        PayHistory.setType(39);
        PayHistory.incrementTimes();
        open("30");
        // Less than the order asks is greyed out.
        assertEquals(List.of("10元-", "50元", "100元"), cells(R.id.rmd_gridview));

        // The range message formats 30 to 5000, with the order's amount as the lower bound.
        String range = app().getString(R.string.m4399_rec_amount_error_formatter, 30, 5000);
        // 0 is refused: the field clears, a toast shows the range and pay is disabled.
        type("0");
        assertEquals("", text(R.id.input_sum));
        assertEquals(range, ShadowToast.getTextOfLatestToast());
        assertFalse(payEnabled());
        // The leading zero is dropped. 50 is in range, so the sum follows it and pay is enabled
        // again.
        type("050");
        assertEquals("50", text(R.id.input_sum));
        assertEquals("50", text(R.id.sum));
        assertTrue(payEnabled());
        // The reset keeps the next assert from passing on the toast already shown.
        ShadowToast.reset();
        // 9000 is above 5000, so the range toast returns and pay is disabled.
        type("9000");
        assertEquals(range, ShadowToast.getTextOfLatestToast());
        assertFalse(payEnabled());
        type("60");
        assertTrue(payEnabled());
        assertEquals("60", text(R.id.sum));

        // Picking a preset clears the typed amount, and the sum takes the preset's 100.
        clickCell(R.id.rmd_gridview, "100元");
        assertEquals("", text(R.id.input_sum));
        assertEquals("100", text(R.id.sum));
        assertEquals(List.of("10元-", "50元", "100元*"), cells(R.id.rmd_gridview));
        int since = StandInServer.received().size();
        click(R.id.goto_pay);
        PaymentTesting.await(10, () -> !game.results.isEmpty());
        // The order placed with the server carries the picked 100 as pay_money.
        assertEquals("100", PaymentTesting.requests(since, "off").get(0).param("pay_money"));
        // The payer leaves Alipay: the pages close with the cancel reported once.
        assertEquals(6001, game.results.get(0)[1]);
        assertTrue(activity.isFinishing());
        assertEquals(1, game.results.size());
    }

    @Test
    public void cardAndBankPaymentsAreConfirmedOnASecondPage() throws Exception {
        RechargeSettings.getInstance().setSupportExcess(true);
        open("30");
        clickCell(R.id.payment_gridview, "Phone cards");
        // All three card types show, with the first selected. Excess allows 30 to go through cards
        // that lack a 30 preset.
        assertEquals(List.of("移动卡*", "联通卡", "游戏卡"), cells(R.id.card_type_gridview));
        clickCell(R.id.card_type_gridview, "联通卡");
        assertEquals("联通卡", text(R.id.sdk_title));
        // The unicom card offers 20, 50 and 100, with 20 selected first.
        assertEquals(List.of("20元*", "50元", "100元"), cells(R.id.rmd_gridview));
        clickCell(R.id.rmd_gridview, "50元");
        assertEquals("下一步", text(R.id.goto_pay));
        click(R.id.goto_pay);

        assertTrue(page() instanceof MultiCardCfmFragment);
        assertEquals("请输入联通卡的卡号和密码", text(R.id.card_inidicator));
        assertEquals("50", text(R.id.sum));
        ((EditText) page().getView().findViewById(R.id.serial)).setText("123456789012345");
        ((EditText) page().getView().findViewById(R.id.passwd)).setText("1234567890123456789");
        int since = StandInServer.received().size();
        click(R.id.goto_pay);
        WebView card = payPage();
        StandInServer.Request order = PaymentTesting.requests(since, "off").get(0);
        assertEquals("74", order.param("pay_type"));
        assertEquals("50", order.param("pay_money"));
        assertEquals("123456789012345", order.param("kastr"));
        assertEquals("1234567890123456789", order.param("kapwd"));
        // A card is checked without showing its page.
        assertTrue(shadowOf(card).getLastLoadedUrl().contains("ac=page"));
        assertEquals(View.INVISIBLE, card.getVisibility());

        open("30");
        // The bank card channel needs a confirm page to pick a bank before paying.
        clickCell(R.id.payment_gridview, "Bank card");
        click(R.id.goto_pay);
        assertTrue(page() instanceof WyCfmFragment);
        assertEquals("上一步", text(R.id.back_text));
        List<String> banks = cells(R.id.rmd_gridview);
        // The first bank is selected by default. Picking the second sends CCB as pay_bank.
        assertEquals("Industrial and Commercial Bank*", banks.get(0));
        clickCell(R.id.rmd_gridview, banks.get(1));
        since = StandInServer.received().size();
        click(R.id.goto_pay);
        payPage();
        assertEquals("CCB", PaymentTesting.requests(since, "off").get(0).param("pay_bank"));
    }

    @Test
    public void theBankPickedStaysChosenWhenTheGridIsLaidOutAgain() throws Exception {
        open("30");
        clickCell(R.id.payment_gridview, "Bank card");
        click(R.id.goto_pay);
        // The picked bank's mark must survive the relayout that cells causes by scrolling each
        // cell into view.
        clickCell(R.id.rmd_gridview, "Agricultural Bank");
        // Looking the banks over lays the grid out again.
        assertEquals(List.of("Industrial and Commercial Bank", "China Construction Bank", "Agricultural Bank*"),
                cells(R.id.rmd_gridview));
        int since = StandInServer.received().size();
        click(R.id.goto_pay);
        payPage();
        // The bank picked before relayout is the one sent.
        assertEquals("ABC", PaymentTesting.requests(since, "off").get(0).param("pay_bank"));
    }

    @Test
    public void leavingOnTheFirstLaunchOffersATextMessageWhoseResultIsAwaited() throws Exception {
        startWithSim();
        open("10");
        // On the first launch the text messages are offered only when the payer leaves.
        assertTrue(cells(R.id.payment_gridview).contains("Text message~"));
        // On the first launch, cancel shows a prompt instead of closing the pages.
        click(R.id.sdk_cancel);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(activity.isFinishing());
        // The prompt's pay button opens the text-message channel's page.
        prompt.findViewById(R.id.sms_hint_pay).performClick();
        assertTrue(page() instanceof SmsHitFragment);
        assertEquals("短信支付", text(R.id.sdk_title));
        click(R.id.goto_pay);

        assertTrue(page() instanceof SmsCfmFragment);
        assertEquals("确认短信支付", text(R.id.sdk_title));
        assertEquals("商品：Gems", text(R.id.sms_good_name));
        assertEquals("价格：10元", text(R.id.sms_good_fee));
        assertEquals("运营商客服电话：400-000-0000", text(R.id.sms_hotline));
        int since = StandInServer.received().size();
        click(R.id.goto_pay);
        // The message is sent after the order is placed, so the test waits for the shadow to
        // record it.
        PaymentTesting.await(10, () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        assertEquals("80", PaymentTesting.requests(since, "off").get(0).param("pay_type"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("106900080", sms.getDestinationAddress());
        // The message text after its first four characters is the order number, which the test
        // later marks paid.
        String porder = sms.getText().substring(4);
        // The operator has sent it.
        sms.getSentIntent().send(Activity.RESULT_OK);
        PaymentTesting.await(10, () -> page() instanceof SmsTimerFragment);
        // The countdown is driven by the main looper, which await advances in real time, so up to
        // 3 seconds are allowed for it to read 14.
        PaymentTesting.await(3, () -> text(R.id.left_time_text).equals("支付结果将在14秒内返回"));

        PaymentEndpoints.setPaid(porder);
        // Once the server reports the order paid, the timer page gives way to the result page with
        // success.
        PaymentTesting.await(10, () -> page() instanceof PayResultFragment);
        assertEquals(true, game.results.get(0)[0]);
    }

    @Test
    public void theInquiryPageWaitsForTheResultAndThenShowsIt() throws Exception {
        PaymentTesting.install("com.tencent.mobileqq", "mqqapi");
        open("30");
        clickCell(R.id.payment_gridview, "QQ Wallet");
        String porder = payAndInquire();
        assertTrue(porder.matches("\\d{20}"));
        assertEquals("账号：" + uid, text(R.id.m4399_id_inquiry_uid));
        // The wait starts at the channel's 15 seconds.
        assertEquals("正在查询支付结果…15秒", text(R.id.m4399_id_inquiry_timer));
        activity.onBackPressed();
        // Back does not leave the inquiry page.
        assertTrue(page() instanceof InquiryFragment);
        // It asks the server every second; after the channel's 15 seconds the payer may stop waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("不再等待", text(R.id.m4399_id_inquiry_timer));
        click(R.id.m4399_id_inquiry_timer);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Continuing closes the dialog and keeps the inquiry going until the order is paid.
        ask.findViewById(R.id.m4399_id_inquiry_btn_continue).performClick();
        assertFalse(ask.isShowing());

        PaymentEndpoints.setPaid(porder);
        PaymentTesting.await(10, () -> page() instanceof PayResultFragment);
        assertEquals(List.of(true, 9000), List.of(game.results.get(0)[0], game.results.get(0)[1]));
        // The result text is a Spanned whose string form puts "[image] " before the success
        // message.
        Spanned result = (Spanned) ((TextView) page().getView().findViewById(R.id.pay_result)).getText();
        assertEquals("[image] " + app().getString(R.string.m4399_rec_result_console_pay_success), result.toString());
        assertEquals("订单号：" + porder, text(R.id.pay_eorder));
        assertEquals("QQ钱包", text(R.id.sdk_title));
        click(R.id.sdk_help_link);
        // The help link opens a second web dialog, tagged HelpWebDialog.
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HelpWebDialog");
        assertEquals("http://my.example/help/article-pay",
                shadowOf((WebView) help.getView().findViewById(R.id.pay_webview)).getLastLoadedUrl());
        // Once paid, leaving tells the game nothing more.
        help.dismiss();
        // The order is already paid, so cancel closes the pages without a second result.
        click(R.id.sdk_cancel);
        assertTrue(activity.isFinishing());
        assertEquals(1, game.results.size());

        // Stopping reports a cancel and closes the pages; the wallet, paid with last, opens at once.
        open("30");
        assertEquals("QQ钱包", text(R.id.sdk_title));
        // No channel is clicked: the pages opened on the wallet, and its title is checked above.
        payAndInquire();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        click(R.id.m4399_id_inquiry_timer);
        // Choosing cancel in the stop-waiting dialog reports 6001 and finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.m4399_id_inquiry_btn_cancel).performClick();
        assertEquals(6001, game.results.get(1)[1]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatPayPlacesOneOrderWhosePayDialogOpensWeChat() throws Exception {
        PaymentTesting.install("com.tencent.mm", "weixin");
        open("30");
        clickCell(R.id.payment_gridview, "WeChat Pay");
        int since = StandInServer.received().size();
        String porder = payAndInquire();
        List<StandInServer.Request> orders = PaymentTesting.requests(since, "off");
        // Exactly one order is placed, with type 126.
        assertEquals(1, orders.size());
        assertEquals("126", orders.get(0).param("pay_type"));
        // Its pay dialog opened WeChat with the order before the inquiry.
        assertEquals("weixin://wxpay/bizpayurl?order=" + porder, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theWebPayPageCapturesTheResultReportsLoadErrorsAndAsksBeforeLeaving() throws Exception {
        open("30");
        clickCell(R.id.payment_gridview, "Web pay");
        click(R.id.goto_pay);
        WebView page = payPage();
        String url = shadowOf(page).getLastLoadedUrl();
        // onPageFinished is called by hand, and it makes the hidden page visible.
        client(page).onPageFinished(page, url);
        assertEquals(View.VISIBLE, page.getVisibility());
        // Back asks first; staying keeps the page.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
        // Only a back key on the dialog itself reaches its key handling, so the event is
        // dispatched there.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定离开支付吗？", ((TextView) ask.findViewById(R.id.base_dialog_default_title)).getText().toString());
        // The left button keeps the page open.
        ask.findViewById(R.id.base_dialog_left_btn).performClick();
        assertTrue(dialog.getDialog().isShowing());
        // A page that fails to load ends the payment on the result page.
        client(page).onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        PaymentTesting.await(5, () -> page() instanceof PayResultFragment);
        // The failure is reported with code 7001, and the third field is the error description.
        assertEquals(List.of(false, 7001, "net::ERR_NAME_NOT_RESOLVED"), List.of(game.results.get(0)).subList(0, 3));
        Spanned result = (Spanned) ((TextView) page().getView().findViewById(R.id.pay_result)).getText();
        assertEquals("[image] net::ERR_NAME_NOT_RESOLVED", result.toString());

        // The payer pays and the page moves on to the order's display, which the SDK then asks about.
        open("30");
        clickCell(R.id.payment_gridview, "Web pay");
        click(R.id.goto_pay);
        page = payPage();
        url = shadowOf(page).getLastLoadedUrl();
        // The order number is taken from the URL loaded and marked paid before the display URL is
        // passed to the client.
        PaymentEndpoints.setPaid(url.replaceAll(".*order=", ""));
        client(page).onPageStarted(page, url.replace("ac=page", "ac=display"), null);
        PaymentTesting.await(10, () -> page() instanceof PayResultFragment);
        assertEquals(List.of(true, 9000), List.of(game.results.get(1)).subList(0, 2));

        // Leaving the page cancels the payment.
        open("30");
        // goto_pay is clicked without picking a channel, so the page opened is the one the SDK
        // chose itself.
        click(R.id.goto_pay);
        page = payPage();
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The right button leaves the page, which reports a cancel and closes the pages.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_right_btn).performClick();
        assertEquals(6001, game.results.get(2)[1]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHistoryPageListsTheOrdersCopiesTheirNumbersAndRefreshesThem() throws Exception {
        open("30");
        clickCell(R.id.payment_gridview, "Web pay");
        click(R.id.goto_pay);
        // A web order is placed and left unpaid, so the history has one order in progress.
        String porder = shadowOf(payPage()).getLastLoadedUrl().replaceAll(".*order=", "");

        open("30");
        // The latest popup window's content view leads to the history page.
        shadowOf(app()).getLatestPopupWindow().getContentView().performClick();
        assertTrue(page() instanceof HistoryRecordFragment);
        ListView list = page().getView().findViewById(R.id.lv_order_list);
        View row = list.getChildAt(0);
        assertEquals(1, list.getCount());
        // The row shows substring(6, 18) of the order number, the 12 characters from index 6.
        assertEquals(porder.substring(6, 18), ((TextView) row.findViewById(R.id.tv_record_porder)).getText().toString());
        assertEquals("处理中", ((TextView) row.findViewById(R.id.tv_record_pstate)).getText().toString());
        // An order placed today shows its time as hours and minutes after the word for today.
        assertTrue(((TextView) row.findViewById(R.id.tv_record_ptime)).getText().toString().matches("今天 \\d\\d:\\d\\d"));
        // A long press offers to copy the order number.
        row.performLongClick();
        ViewGroup editor = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_main_content)).getChildAt(0);
        // The first child of the dialog's content copies the number to the clipboard and confirms
        // with a toast.
        editor.getChildAt(0).performClick();
        assertEquals(porder, app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("订单号已复制", ShadowToast.getTextOfLatestToast());

        // Refreshing asks the server about the orders in progress.
        PaymentEndpoints.setPaid(porder);
        int since = StandInServer.received().size();
        click(R.id.ll_refresh_order);
        assertEquals("正在刷新订单…", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pgd_message)).getText().toString());
        // Refreshing shows a progress dialog while one offcall request asks about the single
        // processing order. It then closes and reports one order refreshed.
        PaymentTesting.await(10, () -> "已刷新1个订单".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, PaymentTesting.requests(since, "offcall").size());
        // With no order left in progress, refresh is disabled.
        assertFalse(page().getView().findViewById(R.id.ll_refresh_order).isEnabled());
        // The back link returns to the main page.
        click(R.id.ll_record_back);
        assertTrue(page() instanceof MainFragment);
    }

    @Test
    public void leavingUnpaidReportsTheFailureToTheGame() throws Exception {
        startWithSim();
        open("10");
        click(R.id.sdk_cancel);
        // The first launch asks first.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(game.results.isEmpty());
        // The prompt's cancel button closes the pages and reports a failure, code 6001, with the
        // order's amount of 10.
        prompt.findViewById(R.id.sms_hint_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of(false, 6001, "支付取消"), List.of(game.results.get(0)).subList(0, 3));
        assertEquals("10", ((RechargeOrder) game.results.get(0)[3]).getMoney());
        // The game is also told that no goods are to be delivered.
        assertEquals(false, game.deliveries.get(0)[0]);

        // Later launches leave at once.
        open("10");
        click(R.id.sdk_cancel);
        assertTrue(activity.isFinishing());
        // No new dialog appeared: the latest is still the first launch's prompt, and one more
        // result was reported.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertEquals(2, game.results.size());
    }

    @Test
    public void theCaptchaDialogComesAfterThreeUnpaidOrders() throws Exception {
        // Three web orders are placed and left unpaid, each waiting for its pay page.
        for (int i = 0; i < 3; i++) {
            open("30");
            clickCell(R.id.payment_gridview, "Web pay");
            click(R.id.goto_pay);
            payPage();
        }
        open("30");
        clickCell(R.id.payment_gridview, "Web pay");
        int since = StandInServer.received().size();
        click(R.id.goto_pay);
        // The fourth order asks for a captcha image first.
        PaymentTesting.await(10, () -> PaymentTesting.requests(since, "captcha").size() == 1);
        Dialog captcha = ShadowDialog.getLatestDialog();
        ImageView code = captcha.findViewById(R.id.id_code);
        PaymentTesting.await(10, () -> code.getDrawable() != null);
        Drawable first = code.getDrawable();
        captcha.findViewById(R.id.id_refresh).performClick();
        // The refresh button fetches a new image, a second captcha request, which replaces the
        // drawable.
        PaymentTesting.await(10, () -> code.getDrawable() != first);
        assertEquals(2, PaymentTesting.requests(since, "captcha").size());
        captcha.findViewById(R.id.id_cancel).performClick();
        assertFalse(captcha.isShowing());
        // Cancel closes the dialog. One ac=off request arrived since the count.
        assertEquals(1, PaymentTesting.requests(since, "off").size());
    }
}
