/*
 * Counts down a payment channel's wait time after an SMS payment, asks the server about the order
 * each second and reports the result to an InquiryCallback. initFragment reads the channel and
 * order number, and it must run before onStart, because onStart builds a one-second CountDownTimer
 * from timeoutMillis. Each tick sends a status query and lowers remainingMillis. A matching
 * success reply cancels the timer and reports 9000, a failed or empty reply reports 7003 only once
 * remainingMillis has reached zero, and onFinish reports 9002 if nothing was reported yet.
 * setCallback must be called before the timer starts, since every report uses the callback without
 * a null check.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.config.PayTypeLoader;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.InquiryCallback;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 方便查询更新充值结果，短信计时界面
 */

public class SmsTimerFragment extends BaseFragment {

    private SmsCountDownTimer timer;

    /**
     * Total wait, taken from the channel's finishTime in seconds, so 60 gives 60000; it is also
     * the CountDownTimer's length.
     */
    private long timeoutMillis;
    /**
     * Separate countdown that each tick lowers by 1000, independent of the timer's
     * millisUntilFinished; it decides when a failed query counts as a timeout.
     */
    private long remainingMillis;
    private int payChannel;
    private PayType payInfo;
    private String orderNo;
    private InquiryCallback callback;
    /**
     * Set once a result is reported; the success and finish paths check it so they do not report
     * again after a report.
     */
    private boolean notified;

    private void updateTimerText() {
        TextView textView = (TextView) findView(ResUtils.getViewId("left_time_text"));
        // Nothing is shown when the view is absent or when the wait time is not above 1 ms.
        if (textView == null || !hasRemainingTime()) return;
        textView.setVisibility(View.VISIBLE);
        // Whole seconds left, truncated, so 57000 ms shows 57. The tick lowers remainingMillis
        // before calling this, so a 60-second wait first shows 59.
        String timeString = String.valueOf(remainingMillis / 1000L);
        CharacterStyle[] styles = new CharacterStyle[] {new ForegroundColorSpan(0xFFFF7F17)};
        CharSequence timer = StringUtils.createStyledText(timeString, ResUtils.getString(
                "m4399_rec_duanxin_timer"), styles);
        textView.setText(timer);
    }

    private void updateTitle() {
        TextView textView = (TextView) findView(ResUtils.getViewId("sdk_title"));
        if (textView != null) {
            textView.setText(payInfo.channelInfo.label);
        }
    }

    private boolean hasRemainingTime() {
        return timeoutMillis > 1L;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        super.onCreateView(inflater, container, state);
        rootView = inflater.inflate(ResUtils.getLayoutId("m4399_rec_page_duanxin_timer"), container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start builds a new timer with the full timeoutMillis and a one-second tick
        // interval.
        timer = new SmsCountDownTimer(timeoutMillis, 1000L);
        timer.start();
    }

    private void inquirePayResult() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        String url = "http://m.example/pay/sdk_pay_notify.php?ac=display&porder=" + orderNo;
        Logger.logDebugObject("inquiryPayResult, url: " + url);
        // Every failure variant, and a success with no JSON body, goes to notifyPayTimeout. A
        // query that fails while time remains is therefore ignored, and the next tick simply asks
        // again.
        httpClient.post(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.logDebugObject("inquiryPayResult, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                if (response == null) {
                    notifyPayTimeout();
                    return;
                }
                handlePayResult(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.logDebugObject("inquiryPayResult, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                notifyPayTimeout();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.logDebugObject("inquiryPayResult, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                notifyPayTimeout();
            }
        });
    }

    private void notifyPayTimeout() {
        // Acts only after the countdown has reached zero. With a 3000 ms wait, the third tick
        // sends its query and then sets remainingMillis to 0, so a failed reply to that query
        // reports 7003 with the channel's unknownError text.
        if (remainingMillis <= 0) {
            PayResult result = new PayResult(payChannel, 7003, getErrorMessage(7003), orderNo, payInfo.channelInfo.unknownError);
            callback.onPayResult(result);
            notified = true;
        }
    }

    @Override
    protected void initFragment() {
        payChannel = getFragmentId();
        payInfo = PayTypeLoader.getType(payChannel);
        orderNo = getArguments().getString("porder");
        timeoutMillis = payInfo.channelInfo.finishTime * 1000;
        remainingMillis = timeoutMillis;
    }

    protected void initViews() {
        updateTitle();
    }

    public void setCallback(InquiryCallback callback) {
        this.callback = callback;
    }

    private void handlePayResult(JSONObject response) {
        // Success needs all three fields to match; any other reply leaves the timer running, so
        // the next tick queries again.
        if (response.optInt("upstat") == 1 && response.optString("order_stat").equals("1") && response.optString("stat").equals("success")) {
            // Cancelling stops further ticks and keeps onFinish from also reporting 9002 after the
            // success.
            timer.cancel();
            if (!notified) {
                PayResult result = new PayResult(payChannel, 9000, getErrorMessage(9000), orderNo, null);
                callback.onPayResult(result);
                notified = true;
            }
        }
    }

    private class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (!notified) {
                notified = true;
                PayResult result = new PayResult(payChannel, 9002, getErrorMessage(9002), orderNo, payInfo.channelInfo.unknownError);
                callback.onPayResult(result);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Query the order state once per tick until the wait time runs out
            if (remainingMillis > 0) {
                // The query goes out before the decrement, so its asynchronous reply is judged
                // against the already lowered remainingMillis.
                inquirePayResult();
                remainingMillis -= 1000L;
                updateTimerText();
            }
        }
    }
}
