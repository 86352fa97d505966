package cn.m4399.recharge.ui;

import static cn.m4399.recharge.PaymentTesting.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brirator.game.R;

import cn.m4399.recharge.PaymentTesting;
import cn.m4399.recharge.Recharge;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.PayHistory;
import cn.m4399.recharge.model.PayIcon;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.MainFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final PaymentTesting.Game game = new PaymentTesting.Game();
    private Recharge recharge;
    private RechargeActivity activity;

    @Before
    public void startSdk() throws Exception {
        recharge = PaymentTesting.start(game);
        recharge.loadConfig(PaymentTesting.payConfig());
    }

    /** Starts a recharge as the game does and opens the pages the SDK asks for. */
    private void open(String money) {
        recharge.startRecharge(app(), PaymentTesting.options("u-screens", money));
        activity = Robolectric.buildActivity(RechargeActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
    }

    private Fragment page() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_content);
    }

    private String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        page().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of a grid's cells (the pay channels, amounts, cards or banks): * marks the selected one, - a disabled one. */
    private List<String> cells(int gridId) {
        GridView grid = page().getView().findViewById(gridId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView text = cell.findViewById(gridId == R.id.payment_gridview ? R.id.item_text : R.id.rmd_item);
            texts.add(text.getText() + (text.isSelected() ? "*" : "") + (text.isEnabled() ? "" : "-"));
        }
        return texts;
    }

    private void clickCell(int gridId, String text) {
        GridView grid = page().getView().findViewById(gridId);
        int position = cells(gridId).indexOf(text);
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        if (gridId == R.id.payment_gridview) {
            grid.performItemClick(cell, position, position);
        } else {
            cell.findViewById(R.id.rmd_item).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMainPageShowsTheOrderAndTheChannelsForItsAmount() {
        open("30");

        assertTrue(page() instanceof MainFragment);
        assertEquals("30", text(R.id.sum));
        assertEquals("yuan", text(R.id.unit));
        assertEquals("For Gems", text(R.id.subject));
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
        assertEquals("Game card", text(R.id.sdk_title));
        assertEquals(List.of("Game card*"), cells(R.id.card_type_gridview));
        click(R.id.other_type);
        assertTrue(page() instanceof MainFragment);

        // The channel paid with last opens at once; with excess allowed its page lets the amount change.
        PayHistory.setType(39);
        PayHistory.incrementTimes();
        open("30");
        assertTrue(page() instanceof NormalUnsupFragment);
        assertEquals("Alipay", text(R.id.sdk_title));
        RechargeSettings.getInstance().setSupportExcess(true);
        open("30");
        assertTrue(page() instanceof NormalSupFragment);
        activity.onBackPressed();
        assertTrue(page() instanceof MainFragment);
    }
}
