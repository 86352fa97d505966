/*
 * Checks the recharge SDK's amount rules. A MoneyRange is parsed either from a comma list or from
 * a dash range. A PayType built from channel JSON has amount limits and a maintenance window.
 * DescriberFactory produces the goods text for the current order. channel() builds a PayType for
 * channel 39 from the four fields these rules read.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.m4399.recharge.model.MoneyRange;
import cn.m4399.recharge.model.PayChannelInfo;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.pay.describe.DescriberFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmountRulesTest {

    /**
     * Null start or end times are stored as JSONObject.NULL, so the key is present but holds no
     * time.
     */
    private static PayType channel(String allowMoney, int stat, String start, String end) throws Exception {
        JSONObject json = new JSONObject().put("sdk_allow_money", allowMoney).put("stat", stat)
                .put("starttime", start == null ? JSONObject.NULL : start)
                .put("endtime", end == null ? JSONObject.NULL : end);
        return new PayType("39", new PayChannelInfo(json));
    }

    /**
     * Formats now plus an offset in the local time zone, e.g. time(-hour) is one hour ago.
     */
    private static String time(long offsetMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    @Test
    public void moneyListsAndRanges() {
        MoneyRange list = new MoneyRange("10, 20,50");
        assertEquals(10, list.getMinValue());
        assertEquals(50, list.getMaxValue());
        assertFalse(list.hasRange());
        assertTrue(list.isAllowed(20));
        assertFalse(list.isAllowed(15));
        // For a list, nextAmount gives the smallest listed amount not below the input in these
        // cases, 5 giving 10 and 15 giving 20, and -1 above the largest, as 60 shows.
        assertEquals(10, list.nextAmount(5));
        assertEquals(20, list.nextAmount(15));
        assertEquals(-1, list.nextAmount(60));
        assertEquals(20, list.roundUpAmount(15));

        MoneyRange range = new MoneyRange("10-100");
        assertEquals(10, range.getMinValue());
        assertTrue(range.hasRange());
        assertFalse(range.isAllowed(9));
        assertTrue(range.isAllowed(100));
        // For a range, an amount inside it comes back unchanged, and roundUpAmount gives -1 past
        // the maximum.
        assertEquals(50, range.nextAmount(50));
        assertEquals(-1, range.roundUpAmount(101));
        // A single amount is neither a list nor a range.
        assertFalse(new MoneyRange("10").isAllowed(10));
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyMoneyRuleIsRefused() {
        new MoneyRange("");
    }

    @Test
    public void payTypeAmountsAndMaintenanceWindows() throws Exception {
        PayType cards = channel("10,20,50", 1, null, null);
        assertTrue(cards.isAmountAllowed("20"));
        assertFalse(cards.isAmountAllowed("30"));
        // isAmountWithinLimit checks only the bounds: 30 is not listed but lies between 10 and 50,
        // while 60 is over 50.
        assertTrue(cards.isAmountWithinLimit("30"));
        assertFalse(cards.isAmountWithinLimit("60"));
        assertTrue(channel("1-500", 1, null, null).isAmountAllowed("500"));
        assertFalse(channel("1-500", 1, null, null).isAmountAllowed("501"));

        long hour = 3600 * 1000;
        // stat 1 makes the check false even while now lies inside the window. With stat 0 the
        // times decide: inside counts, and an ended window does not. A missing end is open. A
        // start still ahead does not count, and no start at all gives false.
        assertFalse(channel("1-500", 1, time(-hour), time(hour)).isInTimeWindow());
        assertTrue(channel("1-500", 0, time(-hour), time(hour)).isInTimeWindow());
        assertFalse(channel("1-500", 0, time(-2 * hour), time(-hour)).isInTimeWindow());
        assertTrue(channel("1-500", 0, time(-hour), null).isInTimeWindow());
        assertFalse(channel("1-500", 0, time(hour), null).isInTimeWindow());
        assertFalse(channel("1-500", 0, null, null).isInTimeWindow());
    }

    @Test
    public void goodsTextFollowsTheOrderAndTheExcessSetting() throws Exception {
        PaymentTesting.start(new PaymentTesting.Game());
        OrderManager order = OrderManager.getInstance();
        order.setMoney("30");
        order.setSubject("");
        // With an empty subject the text comes from the amount, 30 giving 300Gems under this
        // Game's settings.
        assertEquals("300Gems", DescriberFactory.create().describe("30"));

        order.setSubject("Gem pack");
        assertEquals("Gem pack", DescriberFactory.create().describe("50"));

        // Enabling debug through a Recharge instance changes the text for 50, which now gets
        // +200Gems after the subject, while 20 does not.
        new Recharge(PaymentTesting.app(), null).setDebugEnabled(true);
        assertEquals("Gem pack+200Gems", DescriberFactory.create().describe("50"));
        assertEquals("Gem pack", DescriberFactory.create().describe("20"));
    }
}
