/*
 * Takes the orders left in the processing state in the local order DB, asks the server for their
 * outcome, then hands finished orders to the merchant's callback. The constructor fills the shared
 * inquiry queue, and start() launches two looping threads. One takes an order every 6 seconds,
 * signs and sends an inquiry, and moves the order to the notify queue on success or back to the
 * inquiry queue otherwise. The other takes a finished order every 2 seconds, delivers it on the
 * handler's thread, updates its DB state, shows a notification and reports back to the server on a
 * pool thread.
 */
package cn.m4399.recharge.core.inquiry;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.order.db.OrderManager;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.model.order.OrderRecord;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.StringUtils;
import cn.m4399.recharge.util.http.HttpStack;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * Check the offline order in local DB and inquiry the order state from server,
 * then notify the result to merchant.
 */
public class OrderInquirer {
    /**
     * Orders those paying
     */
    private static final LinkedBlockingDeque<OrderRecord> inquiryQueue
            = new LinkedBlockingDeque<>();
    /**
     * Paid finally orders those to be notified
     */
    private static final LinkedBlockingDeque<OrderRecord> notifyQueue
            = new LinkedBlockingDeque<>();
    private final DeliverCallback listener;
    /**
     * Runs only the report request made for each dispatched order, so that network call stays off
     * both the dispatcher thread and the handler's thread.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(2);
    /**
     * Posts runnables to the constructor's handler, so delivery runs on that handler's looper,
     * which is the main looper when Recharge builds this.
     */
    private final Executor mainExecutor;
    /**
     * Shared by the inquiry thread and the report pool.
     */
    private final HttpStack httpStack;
    /**
     * Only an Activity that is not finishing gets notifications; with any other context,
     * notifications are skipped without error.
     */
    private Context context;

    public OrderInquirer(Context context, DeliverCallback listener,
                         final Handler handler) {
        this.context = context;
        // The queue is static and not deduplicated, so building a second instance queues the same
        // PROCESSING records again.
        OrderRecord[] paying = OrderManager.getInstance().getOrdersByState(PayState.PROCESSING);
        // A null array or null entries from the DB are skipped rather than queued.
        if (paying != null) {
            for (OrderRecord processing : paying) {
                if (processing == null) {
                    continue;
                }
                try {
                    // The deque is built without a capacity bound, so put does not wait for room.
                    inquiryQueue.put(processing);
                } catch (InterruptedException e) {
                    Logger.error("Put new InqOrder into InqQueue interrupted.");
                }
            }
        }
        this.listener = listener;
        this.httpStack = HttpStack.create();
        this.mainExecutor = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };
    }

    /**
     * Drop all orders waiting for inquiry.
     */
    public static void clearInquiryQueue() {
        // This lock only orders these static helpers against each other; the threads' take calls
        // do not use it, and the deque is thread-safe on its own.
        synchronized (inquiryQueue) {
            inquiryQueue.clear();
        }
    }

    /**
     * Add an order to inquiry its state from server.
     *
     * @param order Paying order
     */
    public static void enqueueInquiry(OrderRecord order) {
        // Appends at the tail, so a re-queued order waits behind every order already queued.
        synchronized (inquiryQueue) {
            inquiryQueue.offerLast(order);
        }
    }

    /**
     * Add an order to dispatcher to notify to merchant.
     *
     * @param order Paid order
     */
    public static void enqueueNotify(OrderRecord order) {
        synchronized (notifyQueue) {
            notifyQueue.offerLast(order);
        }
    }

    /**
     * Each call starts two new threads whose loops have no exit, so calling it twice doubles the
     * pollers on the same static queues.
     */
    public void start() {
        new NotifyDispatcher().start();
        new InquiryThread().start();
    }

    /**
     * Thread that takes finished orders from the notify queue and dispatches
     * them.
     */
    private class NotifyDispatcher extends Thread implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    // Sleeping first means each order waits at least 2 s, and only one order is
                    // dispatched per pass, so 5 finished orders take about 10 s to clear.
                    Thread.sleep(2000);
                    if (!notifyQueue.isEmpty()) {
                        dispatch(notifyQueue.take());
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop goes on.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Delivers the order result on the main thread, updates its state in
         * the DB and reports the notify to the server.
         *
         * @param order the finished order.
         */
        private void dispatch(final OrderRecord order) {
            // Delivery, the DB update and the notification run on the handler's thread, while the
            // server report below runs on the pool, so the two may finish in either order.
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean delivered = listener.deliver(order.getState(),
                            order.toRechargeOrder());
                    // A successful order the merchant did not accept goes back to the inquiry
                    // queue, so it is queried and delivered again later; an accepted one gets a
                    // notification.
                    if (order.isSuccess()) {
                        if (delivered) {
                            notifyUser(order);
                        } else {
                            enqueueInquiry(order);
                        }
                        // This state is written for every successful order, whether or not
                        // delivery succeeded.
                        OrderManager.getInstance().updateOrderState(order.getPorder(), 1);
                    } else {
                        OrderManager.getInstance().updateOrderState(order.getPorder(), 2);
                        notifyUser(order);
                    }
                }
            });
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    reportNotify(order);
                }
            });
        }

        private void notifyUser(OrderRecord order) {
            if (context == null) {
                return;
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Check whether the context is still alive before showing a
                // notification.
                if (activity.isFinishing()) {
                    return;
                }
                Notification notification = new OrderNotifier()
                        .buildNotification(context, order);
                if (notification != null) {
                    try {
                        NotificationManager nm = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        if (nm != null) {
                            // The id is the notification's running number, so each notification
                            // gets its own slot instead of replacing the last one.
                            nm.notify(notification.number, notification);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void reportNotify(OrderRecord order) {
            // The report is skipped only when both the order id and the uid are empty; if just one
            // is empty, the order is still signed and sent.
            if (StringUtils.isEmpty(order.getPorder())
                    && StringUtils.isEmpty(order.getUid())) {
                return;
            }

            // Signs the order id and uid joined by a separator, the same input the inquiry uses,
            // so both requests carry the same sign.
            String sign = sign(new String[]{
                    order.getPorder(), "|", order.getUid()
            });

            StringBuilder builder = new StringBuilder();
            builder.append("https://sdk.example/pay/sdk_pay_notify.php?ac=offcall");
            builder.append("&mode=checkmark");
            builder.append("&sign=");
            builder.append(StringUtils.urlEncode(sign));

            JSONObject response = httpStack.requestJson(builder.toString());
            Logger.infoObject("notify: {" + builder + ", " + response + "}");

            try {
                // A null response makes optString throw, which lands in the catch and is only
                // logged; the decoded parts are logged and not acted on.
                sign = response.optString("sign");
                sign = SignUtils.nativeDecode(sign);
                String[] parts = sign.split("\\|");
                Logger.logDebugObject("InqDispatcher: " + Arrays.toString(parts));
            } catch (Exception e) {
                Logger.logDebugObject("InqDispatcher: Decode notify response error: "
                        + e.getMessage());
            }
        }
    }

    /**
     * Thread that takes paying orders from the inquiry queue and inquires
     * their state from server.
     */
    private class InquiryThread extends Thread implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    // Each pass handles one order, so with 3 orders queued each is looked at about
                    // once every 18 s.
                    Thread.sleep(6 * 1000);
                    if (!inquiryQueue.isEmpty()) {
                        OrderRecord processing = inquiryQueue.take();

                        // The count is raised before the check, and an order whose count is not
                        // valid goes to the tail without a server request.
                        processing.increment();
                        if (processing.isCountValid()) {
                            handleInquiry(processing);
                        } else {
                            enqueueInquiry(processing);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private void handleInquiry(OrderRecord processing) {
            // An order past this limit leaves the queue for good, and its DB state is not changed
            // here.
            if (processing.isOverHundred()) {
                Logger.logDebugObject("InqOrder's count is to the limit, so discard it, count: "
                        + processing.getCount());
                return;
            }

            PayState state = queryState(processing);
            // SUCCESS and FAILED store the state and pass the order to the notify queue;
            // PROCESSING puts it back at the tail for another round.
            switch (state) {
                case SUCCESS:
                case FAILED:
                    processing.setState(state);
                    enqueueNotify(processing);
                    break;
                case PROCESSING:
                    enqueueInquiry(processing);
                    break;
            }
        }

        /**
         * @param order the paying order
         * @return order state of server
         */
        private PayState queryState(OrderRecord order) {
            // Anything short of a confirmed success, including a failed request, leaves the order
            // PROCESSING so that it is asked about again.
            PayState state = PayState.PROCESSING;
            JSONObject response = requestInquiry(order);
            if (null == response) {
                return state;
            }
            if ("success".equals(response.optString("stat"))
                    && !response.isNull("sign")) {
                String sign = response.optString("sign");
                sign = SignUtils.nativeDecode(sign);
                String[] parts = sign.split("\\|");
                Logger.logDebugObject(Arrays.toString(parts));

                // Example: a decoded sign of a|b|1 splits into three parts whose third is 1,
                // giving SUCCESS; a|b|0, or a value with two parts, stays PROCESSING.
                if (3 == parts.length && "1".equals(parts[2])) {
                    state = PayState.SUCCESS;
                }
            }
            return state;
        }

        private JSONObject requestInquiry(OrderRecord order) {
            // This is the same sign and query as the report, but without the mode parameter.
            String sign = sign(new String[]{
                    order.getPorder(), "|", order.getUid()
            });
            StringBuilder builder = new StringBuilder();
            builder.append("https://sdk.example/pay/sdk_pay_notify.php?ac=offcall");
            builder.append("&sign=");
            builder.append(StringUtils.urlEncode(sign));

            JSONObject response = httpStack.requestJson(builder.toString());
            Logger.logDebugObject("inquiry: {" + builder + ", " + response + "}");

            return response;
        }
    }

    /**
     * Callback to deliver the pay result of an order.
     */
    public interface DeliverCallback {
        /**
         * Delivers the result and order when this method is invoked from SDK.
         *
         * @param state the final state of order.
         * @param order latest record of recharge order.
         * @return successful or not of delivering
         */
        boolean deliver(PayState state, RechargeOrder order);
    }

    /**
     * Synchronized on the instance, so the inquiry thread and the pool threads of one inquirer
     * never call the native encoder at the same time.
     */
    private synchronized String sign(String[] sources) {
        return SignUtils.nativeEncode(sources);
    }

}
