/*
 * Serves as a singleton facade over OrderDatabase. A static lock serializes instance creation and
 * every database call. attachListener loads PROCESSING orders and hands each one to a thread pool
 * task. Each task sends a signed notify request, decodes the reply and, on confirmation, sets
 * state 1 and queues an inquiry. A latch waits for all tasks, and results reach the listener on
 * the main thread through the handler as what 1 (order confirmed) and what 2 (finished, arg1 =
 * count).
 */
package cn.m4399.recharge.order.db;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.core.inquiry.OrderInquirer;
import cn.m4399.recharge.model.order.OrderRecord;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.StringUtils;
import cn.m4399.recharge.util.http.HttpStack;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * {@link OrderManager} provide interfaces for sqlite3 CRUD in a larger grain.
 */
public class OrderManager {

    private static OrderManager instance;
    /**
     * Used to size the pool below.
     */
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * Twice the core count plus one; for example, 4 cores give 9 threads.
     */
    private static final int poolSize = processorCount * 2 + 1;
    /**
     * Guards creation of instance and every OrderDatabase call.
     */
    private static final Object lock = new Object();

    /**
     * The default is the no-op adapter, so handler messages never reach a null listener before
     * attachListener replaces it.
     */
    private OrderListener listener = new OrderListener.OrderListenerAdapter();

    // what == 1: 订单已通知；what == 2: 同步结束，arg1 为订单数
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the main looper. Returning false lets the Handler's own handleMessage run as
            // well.
            if (msg.what == 1) {
                listener.onOrderNotified((OrderRecord) msg.obj);
            } else if (msg.what == 2) {
                listener.onFinished(msg.arg1);
            }
            return false;
        }
    });

    private final OrderDatabase database;

    private OrderManager() {
        // OrderDatabase throws SQLException if no file can be resolved; getInstance then
        // propagates it, and instance stays null for the next attempt.
        database = new OrderDatabase("m4399SDK.db");
    }

    public static OrderManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new OrderManager();
            }
            return instance;
        }
    }

    public void saveOrder(OrderRecord order) {
        synchronized (lock) {
            // A duplicate porder is ignored by the database's INSERT OR IGNORE.
            database.insert(order);
        }
    }

    public void removeOrder(String porder) {
        synchronized (lock) {
            database.deleteOrder(porder);
        }
    }

    /**
     * 获取数据库里面的订单
     *
     * @return The orders which are pending.
     */
    public OrderRecord[] getPendingOrders() {
        synchronized (lock) {
            return database.getPendingOrders();
        }
    }

    public OrderRecord[] getOrdersByState(PayState state) {
        synchronized (lock) {
            return database.getOrdersByState(state);
        }
    }

    public void attachListener(OrderListener orderListener) {
        // Set and notified on the calling thread, before the lock is taken.
        listener = orderListener;
        listener.onStarted();

        synchronized (lock) {
            final OrderRecord[] pendingOrders = database.getOrdersByState(PayState.PROCESSING);

            if (pendingOrders == null || pendingOrders.length == 0) {
                // With no PROCESSING orders, finish is posted immediately with count 0.
                handler.obtainMessage(2, 0, 0).sendToTarget();
            } else {
                final int count = pendingOrders.length;
                // Network work runs on this thread, so the lock is released as soon as it starts.
                new Thread() {
                    @Override
                    public void run() {
                        // One count per task. Each task counts down in finally, so await returns
                        // even when a task throws.
                        CountDownLatch countDownLatch = new CountDownLatch(count);
                        ExecutorService executorService = Executors.newFixedThreadPool(poolSize);

                        for (int i = 0; i < count; i++) {
                            executorService.execute(
                                    new OrderSyncTask(pendingOrders[i], countDownLatch));
                        }
                        // Queued tasks still run; the pool's threads end once they finish.
                        executorService.shutdown();

                        // 等待所有订单同步完成
                        try {
                            countDownLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            // Posted in finally, so the listener is told the sync finished even if
                            // the wait was interrupted.
                            handler.obtainMessage(2, count, 0)
                                    .sendToTarget();
                        }

                    }
                }.start();
            }
        }
    }

    public void updateOrderState(String porder, int state) {
        synchronized (lock) {
            database.updateState(porder, state);
        }
    }

    private class OrderSyncTask implements Runnable {

        private OrderRecord order;
        private CountDownLatch latch;

        public OrderSyncTask(OrderRecord orderRecord, CountDownLatch countDownLatch) {
            order = orderRecord;
            latch = countDownLatch;
        }

        /**
         * Returns an empty string when order is null. Otherwise uid, "|" and porder are encoded
         * into a signature and URL-encoded into the query.
         */
        private String buildNotifyUrl() {
            StringBuilder sb = new StringBuilder();

            if (order != null) {
                String sign = SignUtils.nativeEncode(
                        new String[]{order.getUid(), "|", order.getPorder()}
                );

                sb.append("http://m.recharge.example/pay/sdk_pay_notify.php?ac=offcall");
                sb.append("&sign=").append(StringUtils.urlEncode(sign));
            }

            return sb.toString();
        }

        @Override
        public void run() {
            try {
            HttpStack stack = HttpStack.create();
            JSONObject jsonObject = stack.requestJson(buildNotifyUrl());
            Logger.logDebugObject("OrderDBTransactor", jsonObject);

            // Success requires stat equal to "success" and a non-null sign field.
            if (jsonObject != null && "success".equals(jsonObject.optString("stat"))
                    && !jsonObject.isNull("sign")) {

                String orderDetail = SignUtils.nativeDecode(jsonObject.optString("sign"));

                // Only a decoded reply with exactly three '|'-separated fields whose last field is
                // "1" counts as confirmed.
                String[] params = orderDetail.split("\\|");
                Logger.logDebugObject("OrderDBTransactor: " + Arrays.toString(params));
                if (params.length == 3 && "1".equals(params[2])) {
                    // Changes the in-memory record only; the database row is not updated here.
                    order.setState(1);
                    OrderInquirer.enqueueInquiry(order);
                    handler.obtainMessage(1, order).sendToTarget();
                }
            }
            } finally {
                // Counted down whether the request succeeds, fails or throws.
                latch.countDown();
            }
        }
    }
}
