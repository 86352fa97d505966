/*
 * Receives order-sync progress: start, each order confirmed by the server, and the end. The nested
 * adapter's empty methods let callers override only what they need.
 */
package cn.m4399.recharge.order.db;

import cn.m4399.recharge.model.order.OrderRecord;

/**
 * 订单同步结果的回调接口
 */
public interface OrderListener {

    void onStarted();

    /**
     * OrderManager passes the number of orders checked, not only those confirmed.
     */
    void onFinished(int repairedCount);

    void onOrderNotified(OrderRecord orderRecord);

    /**
     * 空实现
     */
    class OrderListenerAdapter implements OrderListener {

        @Override
        public void onStarted() {
        }

        @Override
        public void onFinished(int repairedCount) {

        }

        @Override
        public void onOrderNotified(OrderRecord record) {
        }
    }
}
