/*
 * Polls the server once a second for the state of one order after payment, showing a countdown
 * and, once it runs out, letting the user abandon the wait. initFragment reads the channel, order
 * number and countdown length, and onCreateView shows the first countdown value. onStart posts
 * timerTask, which on each run issues a new inquiry, reposts itself and ticks the countdown.
 * Replies go to handleInquiryResult, while failures and empty replies go to notifyTimeout, which
 * reports only once the countdown has reached zero. The finished flag is shared by all paths: once
 * a result is reported it is set, which stops the timer and blocks further success or timeout
 * reports.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.config.PayTypeLoader;
import cn.m4399.recharge.pay.identity.IdentityInfoFactory;
import cn.m4399.recharge.model.PayIdentity;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.InquiryCallback;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestHandle;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 支付结果确定时，即开始查询订单状态。在等待查询结果时提供用户放弃的功能。
 */
public class InquiryFragment extends BaseFragment {

    private int payChannel;
    private String orderNo;
    private PayType payInfo;
    private PayIdentity userInfo;
    /**
     * Seconds left to display. It is decremented once per updateCountdown call and checked by
     * notifyTimeout.
     */
    private long countdown;
    private boolean finished;
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * The latest in-flight inquiry, kept so that the next tick or onStop can cancel it.
     */
    private RequestHandle inquiryRequest;
    private InquiryCallback resultCallback;
    /**
     * Keeps onStart from posting timerTask twice. onStop clears it, so the next onStart resumes
     * ticking from the current countdown.
     */
    private boolean timerStarted;
    private Runnable timerTask = new Runnable() {

        @Override
        public void run() {
            // Once finished is set, the task neither queries nor reposts itself, which ends the
            // chain. Example with finishTime 3: initViews shows 3 and leaves 2, ticks one and two
            // show 2 and 1, and tick three finds 0 and enables abandoning. From then on each tick
            // keeps querying, and a failed query can now report a timeout.
            if (!finished) {
                // 每秒查询一次订单
                queryOrderState();

                // 开始倒计时
                findView(ResUtils.getViewId("m4399_id_inquiry_timer")).postDelayed(this, 1000);
                // 倒计时完毕如果仍未查询到订单结果则放开放弃按钮选项
                if (countdown > 0) {
                    updateCountdown();
                } else {
                    enableAbandon();
                }
            }
        }
    };

    private void showAbandonDialog() {
        // Cancel reports the abandonment and closes the dialog; continue only closes it, so
        // polling goes on.
        final InquiryAlertDialog dialog = new InquiryAlertDialog(getActivity());
        dialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                notifyAbandoned();
                dialog.dismiss();
            }
        });
        dialog.setContinueListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reports USER_CANCELED, then sets finished so the timer task stops on its next run.
     */
    private void notifyAbandoned() {
        resultCallback.onPayResult(PayResult.USER_CANCELED);
        finished = true;
    }

    /**
     * A failed or empty inquiry becomes a result only when the countdown is used up and nothing
     * has been reported yet. Earlier failures are ignored, and the next tick simply queries again.
     * The result carries the order number and the channel's unknownError text.
     */
    private void notifyTimeout() {
        if (countdown <= 0 && !finished) {
            PayResult result = new PayResult(
                    payChannel,
                    7003,
                    getErrorMessage(7003),
                    orderNo,
                    payInfo.channelInfo.unknownError
            );
            resultCallback.onPayResult(result);
            finished = true;
        }
    }

    private void enableAbandon() {
        // Turns the countdown label itself into the abandon button by replacing its text and
        // making it clickable.
        TextView abandonView = (TextView) findView(ResUtils.getViewId("m4399_id_inquiry_timer"));
        abandonView.setText(ResUtils.getString("m4399_rec_on_inquiring_abandon"));
        abandonView.setEnabled(true);
        abandonView.setClickable(true);
        abandonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAbandonDialog();
            }
        });
    }

    /**
     * Shows the current value before decrementing, so the label lags the field by one: showing 5
     * leaves countdown at 4.
     */
    private void updateCountdown() {
        ((TextView) findView(ResUtils.getViewId("m4399_id_inquiry_timer"))).setText(
                ResUtils.getFormattedString("m4399_rec_on_inquiring_time_formatter", countdown));
        --countdown;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(ResUtils.getLayoutId("m4399_rec_page_inquiry"), container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!timerStarted) {
        	// 开始每秒倒计时并查询订单状态
            findView(ResUtils.getViewId("m4399_id_inquiry_timer")).postDelayed(timerTask, 1000);
            timerStarted = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending tick and cancelling the running inquiry means no callback arrives
        // while the fragment is stopped.
        findView(ResUtils.getViewId("m4399_id_inquiry_timer")).removeCallbacks(timerTask);
        if (null != inquiryRequest) {
            inquiryRequest.cancel(true);
        }
        timerStarted = false;
    }

    private void queryOrderState() {
        final String url = "https://pay.example/pay/sdk_pay_notify.php?ac=display&porder=" + orderNo;
        // Each tick cancels the previous request, so at most one inquiry is in flight.
        if (null != inquiryRequest) {
            inquiryRequest.cancel(true);
        }
        Logger.infoIfLevelAllows("inquiryOrderState, url: " + url);
        inquiryRequest = httpClient.post(url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.infoIfLevelAllows("inquiryOrderState, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                // A successful call with no JSON body is handled like a failure.
                if (null == response) {
                    notifyTimeout();
                } else {
                	// 处理订单查询结果
                    handleInquiryResult(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.infoIfLevelAllows("inquiryOrderState, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                notifyTimeout();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.infoIfLevelAllows("inquiryOrderState, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                notifyTimeout();
            }
        });
    }

    @Override
    protected void initFragment() {
        // 订单信息等
        payChannel = getFragmentId();
        // The fragment id doubles as the payment channel id, and that channel's info supplies the
        // countdown start.
        payInfo = PayTypeLoader.getType(payChannel);
        orderNo = getArguments().getString("porder");
        countdown = payInfo.channelInfo.finishTime;

        userInfo = IdentityInfoFactory.createConsoleIdentity();
    }

    /**
     * 初始化：查询订单对应的用户的状态以及倒计时
     */
    protected void initViews() {
        // Relies on orderNo, countdown and userInfo from initFragment. This first updateCountdown
        // also uses up one second before the timer starts.
        updateCountdown();
        ((TextView) findView(ResUtils.getViewId("m4399_id_inquiry_order"))).setText(
                ResUtils.getFormattedString("m4399_rec_eorder_formatter", orderNo));
        ((TextView) findView(ResUtils.getViewId("m4399_id_inquiry_uid"))).setText(userInfo.getDisplayText());
    }

    /**
     * Every result is reported directly through this callback, so it must be set before the timer
     * runs.
     */
    public void setResultCallback(InquiryCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    private void handleInquiryResult(JSONObject result) {
        // Success needs upstat 1, order_stat "1" and stat "success" together. optInt and optString
        // return 0 and an empty string for missing keys, so an incomplete reply just keeps
        // polling. The finished check stops a late reply from reporting a second time.
        if (result.optInt("upstat") == 1) {
            if (result.optString("order_stat").equals("1") &&
                    result.optString("stat").equals("success")) {
                if (!finished) {
                    PayResult res = new PayResult(
                            payChannel, 9000, getErrorMessage(9000),
                            orderNo, null
                    );
                    resultCallback.onPayResult(res);
                    finished = true;
                }
            } else {
                Logger.infoIfLevelAllows("Pay order not updated, continue inquiring");
            }
        }
    }

}
