/*
 * Shows the pending order records held by OrderManager and lets the user refresh their state.
 * initFragment loads the pending orders, onCreateView inflates the page and fills the list, and
 * bindClickListeners wires up the back and refresh areas. A refresh click clears OrderInquirer's
 * queue and registers this fragment as an OrderManager listener. onStarted then shows a progress
 * dialog, and onFinished reloads the pending orders, rebuilds the list and reports how many were
 * refreshed. When the view is destroyed, each order still in PROCESSING is handed back to
 * OrderInquirer.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.common.ProgressDialog;
import cn.m4399.recharge.order.db.OrderListener;
import cn.m4399.recharge.order.db.OrderManager;
import cn.m4399.recharge.core.inquiry.OrderInquirer;
import cn.m4399.recharge.model.order.OrderRecord;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.OrderRecordRow;
import cn.m4399.recharge.ui.widget.RefreshOrderArea;

/**
 * 充值记录界面。
 */
public class HistoryRecordFragment extends BaseFragment implements OrderListener {
    private ListView orderList;
    /**
     * Snapshot of pending orders, replaced in onFinished. OrderRecordAdapter reads this field
     * directly, so rows are built from whatever array is current when getView runs.
     */
    private OrderRecord[] orders;
    private OrderManager orderManager;
    /**
     * Created lazily in onStarted and set back to null in onFinished, so each refresh gets a new
     * dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * A null array and a zero-length array both count as having no orders.
     */
    private boolean hasOrders() {
        return null != orders && orders.length > 0;
    }

    /**
     * Hands each order still marked PROCESSING to OrderInquirer, so its state keeps being followed
     * after this page is gone. A null result enqueues nothing.
     */
    private void inquireProcessingOrders() {
        OrderRecord[] processing = OrderManager.getInstance().getOrdersByState(PayState.PROCESSING);
        if (null != processing) {
            for (int i = 0; i < processing.length; i++) {
                OrderInquirer.enqueueNotify(processing[i]);
            }
        }
    }

    /**
     * With orders, the old list's child views are dropped and a new adapter is set on the list
     * found in the current view. With none, the empty-record hint is shown and the record
     * container is hidden.
     */
    private void updateRecordList() {
        // 如果有记录，显示记录表，否则显示无记录提示
        if (hasOrders()) {
            if (null != orderList) {
                orderList.removeAllViewsInLayout();
            }
            orderList = (ListView) findView(ResUtils.getViewId("lv_order_list"));
            orderList.setAdapter(new OrderRecordAdapter());
        } else {
            ((TextView) findView(ResUtils.getViewId("tv_no_record"))).setVisibility(View.VISIBLE);
            ((LinearLayout) findView(ResUtils.getViewId("ll_record_container"))).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initFragment() {
        // Only loads data here; updateRecordList, run later from onCreateView, depends on orders
        // already being set.
        orderManager = OrderManager.getInstance();
        orders = orderManager.getPendingOrders();
    }

    @Override
    protected void bindClickListeners() {
        super.bindClickListeners();

        // 返回上一页
        final LinearLayout recordBackView = (LinearLayout) findView(ResUtils.getViewId("ll_record_back"));
        if (null != recordBackView) {
            recordBackView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }

        // 刷新订单
        RefreshOrderArea refreshArea = (RefreshOrderArea) findView(ResUtils.getViewId("ll_refresh_order"));
        if (null != refreshArea) {
            // The refresh area is clickable only when there were orders at bind time; with none it
            // stays disabled.
            if (hasOrders()) {
                refreshArea.setRefreshable(true);
                refreshArea.setEnabled(true);
                refreshArea.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        refreshOrder();
                        // Disabling the clicked view blocks repeated refresh clicks; nothing in
                        // this class enables it again.
                        view.setEnabled(false);
                        // Registering as listener is what routes onStarted, onOrderNotified and
                        // onFinished to this fragment.
                        orderManager.attachListener(HistoryRecordFragment.this);
                    }
                });
            } else {
                refreshArea.setEnabled(false);
            }
        }

    }

    // 刷新订单状态
    public void refreshOrder() {
        // Refreshing here means clearing OrderInquirer's inquiry queue; the UI updates come back
        // through the OrderListener callbacks.
        OrderInquirer.clearInquiryQueue();
    }

    /**
     * 初始化：展示充值记录
     */
    protected void initRecordView() {
        updateRecordList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(ResUtils.getLayoutId("m4399_rec_page_history_record"), container, false);
        initRecordView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 查询仍在处理中的订单
        inquireProcessingOrders();
    }

    @Override
    public void onStarted() {
        // Reuses an existing dialog, so repeated starts do not stack dialogs.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(getActivity(), ResUtils.getString("m4399_rec_on_refreshing_order"));
        }
        progressDialog.show();
    }

    @Override
    public void onOrderNotified(OrderRecord order) {
        Logger.infoIfLevelAllows("onTransactions");
    }

    @Override
    public void onFinished(int size) {
        Logger.infoIfLevelAllows("onTransactionFinished");
        // 更新订单
        orders = orderManager.getPendingOrders();
        updateRecordList();

        // 结束等待动画
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // size is the number of refreshed orders. 0 picks the no-refresh message; any other value
        // is formatted in, so 3 gives the finished message with 3.
        String toast = (size == 0)
                ? ResUtils.getString("m4399_rec_no_need_refresh")
                : String.format(ResUtils.getString("m4399_rec_on_refresh_finished"), size);
        Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
    }

    /**
     * Adapter over the orders field. getView builds a new OrderRecordRow on each call instead of
     * reusing convertView, and an item's id is just its position.
     */
    private class OrderRecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.length;
        }

        @Override
        public Object getItem(int position) {
            return orders[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return new OrderRecordRow(getActivity(), orders[position]);
        }

    }

}
