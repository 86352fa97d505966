/*
 * Tests the order history store in cn.m4399.recharge.order.db, which keeps one record per order
 * number along with its pay state. placeOrder runs a pay flow on channel 54 and waits until the
 * store holds exactly one processing order. The tests then save, query, update and remove records.
 * They also check that attaching a listener, or restarting the SDK, asks the server about
 * processing orders and records the outcome.
 */
package cn.m4399.recharge;

import static cn.m4399.recharge.PaymentTesting.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.callback.PayListener;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.model.order.OrderRecord;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.order.db.OrderListener;
import cn.m4399.recharge.pay.channel.PayFlowFactory;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import standin.PaymentEndpoints;
import standin.StandInServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderStoreTest {

    /**
     * Fully qualified because the imported OrderManager is the order being placed, not this store.
     */
    private static cn.m4399.recharge.order.db.OrderManager store() {
        return cn.m4399.recharge.order.db.OrderManager.getInstance();
    }

    /**
     * Builds a record under a fixed user and channel 54; only the order number and state vary
     * between calls.
     */
    private static OrderRecord record(String porder, PayState state) {
        return new OrderRecord("u-store", "", "Demo", PaymentTesting.UNION, "", "54", "mark", "30", "Gems", porder, state.getId());
    }

    private static String[] porders(OrderRecord[] records) {
        String[] porders = new String[records.length];
        for (int i = 0; i < records.length; i++) {
            porders[i] = records[i].getPorder();
        }
        return porders;
    }

    /** Places a web-page order as its pay page does, and gives the number the store keeps it under. */
    private static String placeOrder(Recharge recharge, String uid) throws Exception {
        recharge.loadConfig(PaymentTesting.payConfig());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        recharge.startRecharge(activity, PaymentTesting.options(uid, "30"));
        // startPay is given the order OrderManager holds after startRecharge; both listener
        // callbacks stay empty because the test reads the store instead.
        PayFlowFactory.create(activity, 54).startPay(OrderManager.getInstance(), new PayListener() {
            @Override
            public void onPayResultFragmentResult(PayResultFragment fragment, int id) {
            }

            @Override
            public void onFragmentResult(BaseFragment fragment, int code) {
            }
        });
        // The order is saved from another thread, so this waits until exactly one processing order
        // exists; a test must start with none.
        PaymentTesting.await(10, () -> store().getOrdersByState(PayState.PROCESSING).length == 1);
        return store().getOrdersByState(PayState.PROCESSING)[0].getPorder();
    }

    @Test
    public void historySavesListsUpdatesRemovesAndRefreshes() throws Exception {
        String porder = placeOrder(PaymentTesting.start(new PaymentTesting.Game()), "u-history");
        store().saveOrder(record("failed-order", PayState.FAILED));
        store().saveOrder(record("paid-order", PayState.SUCCESS));
        // An order number is kept once.
        store().saveOrder(record("paid-order", PayState.FAILED));

        // paid-order is still listed as SUCCESS, so the second save with FAILED neither added a
        // record nor replaced the first.
        assertArrayEquals(new String[]{"paid-order"}, porders(store().getOrdersByState(PayState.SUCCESS)));
        // Pending here holds the failed record and the placed processing order.
        assertEquals(2, store().getPendingOrders().length);
        store().updateOrderState("failed-order", PayState.SUCCESS.getId());
        store().removeOrder("paid-order");
        assertArrayEquals(new String[]{"failed-order"}, porders(store().getOrdersByState(PayState.SUCCESS)));
        assertArrayEquals(new String[]{porder}, porders(store().getPendingOrders()));

        // Refreshing asks the server about every order still processing.
        PaymentEndpoints.setPaid(porder);
        // CopyOnWriteArrayList lets the listener add events while the test thread polls the size.
        List<Object> events = new CopyOnWriteArrayList<>();
        // No other call follows attachListener, yet three events arrive in order: start, the
        // notified record, then the count of repaired orders.
        store().attachListener(new OrderListener() {
            @Override
            public void onStarted() {
                events.add("start");
            }

            @Override
            public void onFinished(int repairedCount) {
                events.add(repairedCount);
            }

            @Override
            public void onOrderNotified(OrderRecord orderRecord) {
                events.add(orderRecord);
            }
        });
        PaymentTesting.await(10, () -> events.size() == 3);
        assertEquals("start", events.get(0));
        OrderRecord notified = (OrderRecord) events.get(1);
        assertEquals(porder, notified.getPorder());
        assertTrue(notified.isSuccess());
        assertEquals(1, events.get(2));
    }

    @Test
    public void paidOrderLeftProcessingIsDeliveredAtTheNextStart() throws Exception {
        String porder = placeOrder(PaymentTesting.start(new PaymentTesting.Game()), "u-recover");
        PaymentEndpoints.setPaid(porder);
        int since = StandInServer.received().size();

        // The game starts the SDK again; the order left processing is asked about and delivered.
        PaymentTesting.Game game = new PaymentTesting.Game();
        // A new Recharge with a new Game acts as the next launch; loading the config is followed
        // only by waiting for the delivery.
        new Recharge(app(), game).loadConfig(PaymentTesting.payConfig());
        // Waits up to 30 for a delivery to the new game whose RechargeOrder, at index 1 of the
        // delivery, carries the placed order number.
        PaymentTesting.await(30, () -> {
            for (Object[] delivery : game.deliveries) {
                if (porder.equals(((RechargeOrder) delivery[1]).getPorder())) {
                    return true;
                }
            }
            return false;
        });

        // The order has moved from processing to success in the store.
        assertEquals(0, store().getOrdersByState(PayState.PROCESSING).length);
        assertArrayEquals(new String[]{porder}, porders(store().getOrdersByState(PayState.SUCCESS)));
        PaymentTesting.await(10, () -> {
            // Looks among requests since the count taken before the restart for an offcall request
            // whose mode is checkmark.
            for (StandInServer.Request request : PaymentTesting.requests(since, "offcall")) {
                if ("checkmark".equals(request.param("mode"))) {
                    return true;
                }
            }
            return false;
        });
    }
}
