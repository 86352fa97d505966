/*
 * Base class for one payment channel's flow, from starting a pay to reporting its result. The
 * constructor loads the channel's config for the pay type. startPay stores a clone of the order
 * and the listener, then stops on a shutdown window or an unready channel; otherwise subclasses go
 * on through submitOrder to their requestServerOrder. Subclasses set orderId once the server
 * issues an order, and saving, inquiry and the order-database removal all key on it. Results end
 * in completePay or notifyPayResult, which both run handleResult and report to the game's global
 * listener; completePay also queues the order record for server notify or inquiry.
 */
package cn.m4399.recharge.pay.flow;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.m4399.recharge.Recharge;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.PayHistory;
import cn.m4399.recharge.config.PayTypeLoader;
import cn.m4399.recharge.config.SingleMarkRequest;
import cn.m4399.recharge.model.MoneyRange;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.InquiryCallback;
import cn.m4399.recharge.model.callback.PayListener;
import cn.m4399.recharge.model.order.OrderRecord;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.pay.channel.PayParams;
import cn.m4399.recharge.pay.check.AmountValidator;
import cn.m4399.recharge.core.inquiry.OrderInquirer;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.InquiryFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.SmsTimerFragment;
import cn.m4399.recharge.ui.widget.FtnnInstructDialog;
import cn.m4399.recharge.ui.widget.ToastUtils;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

import org.json.JSONObject;

public abstract class PayFlow {
    /**
     * Receives the fragments this flow wants shown. startPay sets it, and showResultWithListener
     * replaces it for good, so it must be set before any show method runs.
     */
    private PayListener listener;
    protected FragmentActivity activity;

    /**
     * Channel settings loaded once in the constructor; its allowMoney drives the amount resolvers,
     * and its shutdown window and text drive startPay.
     */
    protected PayType channelConfig;

    protected OrderManager order;
    /**
     * Server order id. It stays null until a subclass stores it and is the key used for saving,
     * clearing and inquiring the order.
     */
    protected String orderId;
    /**
     * Validator consulted by isChannelReady; a subclass must assign it unless it overrides that
     * method.
     */
    protected AmountValidator channel;

    protected int payType;

    public interface Creator {
        PayFlow create(FragmentActivity activity, int payType);
    }

    public PayFlow(FragmentActivity activity, int payType) {
        this.activity = activity;
        this.payType = payType;
        this.channelConfig = PayTypeLoader.getType(payType);
    }

    /**
     * Resolve the amount this pay channel takes for the current order.
     *
     * @return the resolved amount, or -1 if the order money is not allowed.
     */
    public final int resolveMaxAmount() {
        // Reads the order money through OrderManager.getInstance(), not through the order field
        // set by startPay. With excess allowed, a channel with a range answers its max value and
        // one without a range answers nextAmount of the order money. Otherwise it answers the
        // order money if allowed, else -1; for example, an allowed 30 gives 30.
        boolean excess = RechargeSettings.getInstance().supportsExcess();
        int orderMoney = OrderManager.getInstance().getMoneyAsInt();

        MoneyRange moneyRange = new MoneyRange(channelConfig.channelInfo.allowMoney);
        int amount = moneyRange.getMaxValue();

        if (excess) {
            amount = moneyRange.hasRange() ? amount : moneyRange.nextAmount(orderMoney);
        } else {
            amount = moneyRange.isAllowed(orderMoney) ? orderMoney : -1;
        }

        return amount;
    }

    public final int resolveMinAmount() {
        boolean excess = RechargeSettings.getInstance().supportsExcess();
        int orderMoney = OrderManager.getInstance().getMoneyAsInt();

        MoneyRange moneyRange = new MoneyRange(channelConfig.channelInfo.allowMoney);
        int amount;

        // With excess, a ranged channel takes the larger of its minimum and the order money: a
        // minimum of 10 with an order of 6 gives 10, and with an order of 25 gives 25. An unranged
        // channel rounds the order up through roundUpAmount. Without excess, the rule matches
        // resolveMaxAmount.
        if (excess) {
            if (moneyRange.hasRange()) {
                int minValue = moneyRange.getMinValue();
                amount = minValue > orderMoney ? minValue : orderMoney;
            } else {
                amount = moneyRange.roundUpAmount(orderMoney);
            }
        } else {
            amount = moneyRange.isAllowed(orderMoney) ? orderMoney : -1;
        }

        return amount;
    }

    /**
     * Pushes an inquiry screen for orderId through the listener and completes the pay with what
     * that screen reports.
     */
    protected void showInquiry() {
        Bundle ftnnTransformationArgs = new Bundle();
        ftnnTransformationArgs.putString("porder", orderId);
        InquiryFragment inquiry = new InquiryFragment();
        inquiry.setArguments(ftnnTransformationArgs);
        inquiry.setResultCallback(new InquiryCallback() {
            @Override
            public void onPayResult(PayResult result) {
                int code = result.getCode();
                // Code 6001 drops the cached order and completes as a user cancel, with neither
                // notify nor inquiry queued.
                if (code == 6001) {
                    clearOrderCache();
                    completePay(PayResult.USER_CANCELED, false, false);
                } else {
                    // 5003 and 9000 count as success and queue the record for inquiry; any other
                    // code queues it for server notify instead.
                    boolean success = (code == 5003) || (code == 9000);
                    if (success)
                        completePay(result, false, true);
                    else
                        completePay(result, true, false);
                }
            }
        });
        listener.onFragmentResult(inquiry, payType);
    }

    /**
     * Show sms timer, and complete the pay with its result
     */
    public void showSmsTimer() {
        Bundle timerBundle = new Bundle();
        timerBundle.putString("porder", orderId);
        SmsTimerFragment timer = new SmsTimerFragment();
        timer.setArguments(timerBundle);
        timer.setCallback(new InquiryCallback() {
            @Override
            public void onPayResult(PayResult result) {
                int code = result.getCode();
                // Uses the same success rule as the inquiry screen but has no 6001 cancel branch,
                // so a cancel code here is queued for notify.
                boolean success = (code == 5003) || (code == 9000);

                if (success)
                    completePay(result, false, true);
                else
                    completePay(result, true, false);
            }
        });
        listener.onFragmentResult(timer, payType);
    }

    protected void clearOrderCache() {
        // Uses the order database's OrderManager, a different class from the model OrderManager
        // held in order.
        cn.m4399.recharge.order.db.OrderManager.getInstance().removeOrder(orderId);
    }

    /**
     * To show result by specific message and PayListener.
     *
     * @param message usually be error message
     * @param l       the listener that shows the result
     */
    private void showResultWithListener(String message, PayListener l) {
        PayResult result = new PayResult(68, 5007,
                message, null, null);
        // The new listener stays in place after this call, so later fragments from this flow also
        // go to it.
        listener = l;

        showResultFragment(result);
    }

    /**
     * Show the given instruction in an instruct dialog
     *
     * @param instruction the instruction text
     */
    protected void showInstructDialog(String instruction) {
        String title = String.format(ResUtils.getString("m4399_rec_mt_title"), ResUtils
                .getString("m4399_rec_mt_channel"));
        FtnnInstructDialog instructDialog = new FtnnInstructDialog(activity);
        instructDialog.setInstructTitle(title);
        instructDialog.setInstructText(instruction);
        instructDialog.show();
    }

    /**
     * Start pay this order.
     *
     * @return true if the pay is handled here, otherwise false.
     */
    public boolean startPay(OrderManager order, PayListener listener) {
        setOrder(order);

        this.listener = listener;

        // A channel inside its shutdown window only shows its shutdown text and counts as handled.
        if (channelConfig.isInTimeWindow()) {
            showInstructDialog(channelConfig.channelInfo.shutdownText);
            return true;
        }

        // false tells the caller the order passed the checks and the flow should go on; true
        // covers both the shutdown case and an unready channel.
        if (isChannelReady()) {
            return false;
        }

        return true;
    }

    private void showResultFragment(PayResult result) {
        Bundle payArgs = new Bundle();
        payArgs.putParcelable("pay_result", result);

        PayResultFragment fragment = new PayResultFragment();
        fragment.setArguments(payArgs);
        listener.onPayResultFragmentResult(fragment, payType);
    }

    /**
     * Save current pay order.
     */
    protected void saveOrder() {
        // Needs orderId to be set already, because the stored record is keyed by it.
        OrderRecord record = order.createHistoryOrder(String.valueOf(payType), orderId);
        cn.m4399.recharge.order.db.OrderManager.getInstance().saveOrder(record);
    }

    /**
     * Record a successful result in the pay history.
     */
    private void saveResultRecord(PayResult result) {
        // Only successful results update the pay type and the pay count in PayHistory.
        if (!result.isSuccess())
            return;

        PayHistory.setType(result.getType());

        PayHistory.incrementTimes();
    }

    /**
     * Check whether current pay channel is ready to pay.
     *
     * @return true if ready, otherwise false.
     */
    protected boolean isChannelReady() {
        return channel.validate(activity, order, payType);
    }

    protected void setOrder(OrderManager myOrder) {
        // Holds what clone() returns rather than the caller's reference.
        order = myOrder.clone();
    }

    /**
     * Show server order error.
     */
    public void showOrderError(String message) {
        String copy = ResUtils.getString("m4399_rec_result_order_error");
        // A non-empty message is appended after the base text inside full-width parentheses.
        if (!StringUtils.isEmpty(message))
            copy += "\uff08" + String.format("%1$s", message) + "\uff09";

        ToastUtils.show(activity, copy, 2000);
    }

    /**
     * Create parameter for getting server-order.
     *
     * @return network parameters.
     */
    protected RequestParams createPayParams(String payType) {
        return PayParams.buildParams(payType, order);
    }

    /**
     * Show the result and report it to the game's listener.
     */
    public void notifyPayResult(PayResult result) {
        // Unlike completePay, this keeps the result message as given and queues no order record.
        handleResult(result);

        boolean success = result.isSuccess();
        RechargeOrder rechargeData = order.createRechargeOrder(payType, orderId);

        Recharge.getListener().onPayResult(success, result.getCode(), result.getMessage(),
                rechargeData);
    }

    /**
     * Submit the order's extra fields to server, then request the server order.
     */
    protected void submitOrder(OrderManager o) {
        final String extra = o.getExtra();
        if (TextUtils.isEmpty(extra)) {
            requestServerOrder();
            return;
        }

        // The same time string is both signed and sent, so the signature and the request stay
        // consistent.
        String time = String.valueOf(System.currentTimeMillis());
        String gameUnion = RechargeSettings.getInstance().getGameChannel();
        String signed = StringUtils.signParams(o.getMark(), extra, time, gameUnion);

        RequestParams params = new RequestParams();
        params.put("mark", o.getMark());
        params.put("extra", extra);
        params.put("time", time);
        // gamekey carries the same game channel value that went into the signature.
        params.put("gamekey", RechargeSettings.getInstance().getGameChannel());
        params.put("sign", signed);

        new SingleMarkRequest<>(params, new SingleMarkRequest.Callback<JSONObject>() {
            @Override
            public void onResult(boolean success, int code, String message, JSONObject data) {
                if (success) {
                    // The server order is requested only after the extra fields have been
                    // accepted.
                    requestServerOrder();
                    return;
                }

                // error occurs
                if (code == 5007) {
                    // Code 5007 shows the server message on a result screen, using a listener that
                    // pushes it through the activity, which must implement
                    // BaseFragment.FragmentNavigator. Other failures only show a no-network toast.
                    showResultWithListener(message, new PayListener() {
                        @Override
                        public void onPayResultFragmentResult(PayResultFragment fragment, int transitId) {
                            ((BaseFragment.FragmentNavigator) activity).pushResFragment(fragment,
                                    transitId);
                        }

                        @Override
                        public void onFragmentResult(BaseFragment fragment, int transitId) {
                        }
                    });
                } else {
                    ToastUtils.show(activity, ResUtils.getStringId("m4399_rec_result_no_network"),
                            2000);
                }
            }
        }).execute();
    }

    /**
     * Request the server order for this pay type.
     */
    protected abstract void requestServerOrder();

    private void handleResult(PayResult result) {
        // Marks the history as checked for every result, successful or not.
        PayHistory.setChecked(true);
        saveResultRecord(result);

        // A 6001 result finishes the activity instead of showing a result screen.
        if (result.getCode() == 6001) {
            activity.finish();
        } else {
            showResultFragment(result);
        }
    }

    /**
     * Show the result, report it to the game's listener and queue the order record.
     *
     * @param result         the pay result.
     * @param notifyServer   true to enqueue the order record for notify.
     * @param pingOrder      true to enqueue the order record for inquiry.
     */
    public void completePay(PayResult result, boolean notifyServer, boolean pingOrder) {
        boolean success = result.isSuccess();

        // A successful result has its message replaced by the text looked up for 5003.
        if (success) result.setMessage(getResultMessage(5003));

        handleResult(result);

        RechargeOrder orderData = order.createRechargeOrder(payType, orderId);

        OrderRecord record = order.createHistoryOrder(payType, orderId);

        // callback to game
        Recharge.getListener().onPayResult(success, result.getCode(), result.getMessage(), orderData);

        int code = result.getCode();
        // The record state is 1 for codes 5003 or 9000 and 2 for any other code, set before any
        // queueing.
        record.setState((code == 5003 || code == 9000) ? 1 : 2);
        if (notifyServer) {
            OrderInquirer.enqueueNotify(record);
        }

        if (pingOrder) {
            OrderInquirer.enqueueInquiry(record);
        }

        onFlowEnd();
    }

    /**
     * Public and non-final, so subclasses can change the success text that completePay sets.
     */
    public String getResultMessage(int code) {
        return PayResult.lookupMessage(code);
    }

    private void onFlowEnd() {
    }
}
