/*
 * Drives a pay flow that shows the pay page in a web dialog and then settles the result.
 * requestServerOrder verifies the order, takes the order id from the returned URL, saves the order
 * and opens FtnnPayWebDialog; payDialogListener then handles what the dialog reports. A captured
 * URL containing 'error_togame_return_null' starts offline reporting: reportOfflinePay posts a
 * signed order id and extra, and handlePayResult turns the signed reply into a result code. Any
 * other URL is fetched and its reply passed to the subclass's onPayResponse. Network failures on
 * either path end with code 3003.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.config.IdCodeVerifier;
import cn.m4399.recharge.config.PayCodes;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.model.callback.PayListener;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.notify.UrlNotify;
import cn.m4399.recharge.pay.check.RangeAmountValidator;
import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The base of web-pay.
 */
public abstract class BaseWebPayImpl extends PayFlow {

    public BaseWebPayImpl(FragmentActivity activity, int payType) {
        super(activity, payType);

        channel = new RangeAmountValidator();
    }

    /**
     * Receives the dialog's outcome. On success, the captured URL decides between offline
     * reporting and fetching the online page.
     */
    PayCallback payDialogListener = new PayCallback() {
        @Override
        public void onSucceeded(String url) {
            if (StringUtils.contains(url, "error_togame_return_null")) {
                reportOfflinePay(url);
            } else {
                fetchOnlinePayPage(url);
            }
        }

        @Override
        public void onFailed(int stateCode, String stateMsg) {
            PayResult result = new PayResult(payType, stateCode, stateMsg, orderId, "");
            notifyPayResult(result);
        }

        @Override
        public void onCancelled() {
            notifyPayResult(PayResult.USER_CANCELED);
            clearOrderCache();
        }
    };

    /**
     * Shared end point for HTTP failures on both reporting paths. It reports 3003 with its
     * looked-up message.
     */
    private void onFlowEnd() {
        String stateMsg = PayResult.lookupMessage(3003);
        PayResult payResult = new PayResult(payType, 3003, stateMsg, orderId, null);
        notifyPayResult(payResult);
    }

    @Override
    protected void requestServerOrder() {
        RequestParams reqParams = createPayParams(String.valueOf(payType));

        new IdCodeVerifier<>(activity, new UrlNotify(reqParams), new IdCodeVerifier.Callback<String>() {
            @Override
            public void onResult(boolean success, int code, String message, String url) {
                if (success) {
                    // Intercept the order id from URL first.
                    orderId = StringUtils.extractBetween(url, "order=", "&");
                    // orderId is set before saveOrder and the dialog, so both see the new id.
                    saveOrder();

                    showPayDialog(payType, url);
                } else {
                    if (code == 5006) {
                        completePay(PayResult.CONSOLE_REPEAT, false, false);
                    } else {
                        showOrderError(message);
                    }
                }
            }
        }).verify(ResUtils.getString("m4399_rec_on_processing"));
    }

    /**
     * UTF-8 support is required of every Java platform, so returning the unencoded sign is not
     * expected in practice.
     */
    private String urlEncode(String sign) {
        try {
            return URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logWtf(e.getMessage());
        }
        return sign;
    }

    /**
     * Reports an offline pay to the server and handles the signed result.
     *
     * @param replyUrl the URL captured by the pay dialog
     */
    private void reportOfflinePay(String replyUrl) {
        Logger.infoIfLevelAllows("WebPayImpl, onConsoleCaptureAcDisplayUrl: " + replyUrl);
        // The sign covers orderId, a '|' separator and the order's extra. It is encoded natively,
        // then URL-encoded because it travels in the query string.
        String url = "http://m.paycenter.example/pay/sdk_pay_notify.php?ac=offcall&sign=" + urlEncode(SignUtils.nativeEncode(new String[]{
                orderId, "|", OrderManager.getInstance().getExtra()}));

        new AsyncHttpClient().post(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.infoIfLevelAllows("onConsoleCaptureAcDisplayUrl, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");

                handlePayResult(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.infoIfLevelAllows("onConsoleCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");

                onFlowEnd();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.infoIfLevelAllows("onConsoleCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");

                onFlowEnd();
            }
        });
    }

    /**
     * replyUrl is the URL the dialog captured. The JSON reply, possibly null, is passed unchanged
     * to onPayResponse.
     */
    private void fetchOnlinePayPage(final String replyUrl) {
        Logger.infoIfLevelAllows("WebPayImpl, onOnlineCaptureAcDisplayUrl: " + replyUrl);
        new AsyncHttpClient().post(replyUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.infoIfLevelAllows("onOnlineCaptureAcDisplayUrl, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");

                onPayResponse(replyUrl, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.infoIfLevelAllows("onOnlineCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");

                onFlowEnd();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.infoIfLevelAllows("onOnlineCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");

                onFlowEnd();
            }
        });
    }

    @Override
    public boolean startPay(OrderManager order, PayListener listener) {
        // The order is submitted only when super.startPay returns false, and true is returned in
        // every case.
        if (!super.startPay(order, listener)) {
            submitOrder(order);
        }

        return true;
    }

    /**
     * Shows the pay page in a web dialog.
     *
     * @param replyUrl the URL of the pay page
     */
    protected void showPayDialog(int payType, String replyUrl) {
        // The first argument tells the dialog whether payType is in PayCodes.webPayTypes.
        FtnnPayWebDialog payWebDialog = FtnnPayWebDialog.newInstance(PayCodes.webPayTypes.contains(payType), replyUrl);
        payWebDialog.setPayCallback(payDialogListener);
        payWebDialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }

    /**
     * Maps the offline reply to a code. A null reply gives 7001, a missing or non-'success' stat
     * gives 5004, and a missing sign gives 5005. Otherwise the decoded sign must split on '|' into
     * exactly three parts: the third must be '1' for 5003, any other value gives 5004, and any
     * other part count gives 5005.
     */
    private void handlePayResult(JSONObject response) {
        int code;
        if (response == null) {
            code = 7001;
        } else if (response.isNull("stat") || !"success".equals(response.optString("stat"))) {
            code = 5004;
        } else if (response.isNull("sign")) {
            code = 5005;
        } else {
            // For example, a decoded 'a|b|1' gives 5003, 'a|b|0' gives 5004, and 'a|b' gives 5005.
            // String.split drops trailing empty parts, so 'a|b|' also splits into two parts and
            // gives 5005.
            String[] values = SignUtils.nativeDecode(response.optString("sign")).split("\\|");
            if (values.length == 3) {
                Logger.infoIfLevelAllows("WebPayImpl: " + Arrays.toString(values));
                if (!"1".equals(values[2])) { // Anything but "1" is a failure
                    code = 5004;
                } else {
                    code = 5003;
                }
            } else {
                code = 5005;
            }
        }

        PayResult result = new PayResult(payType, code, getResultMessage(code), orderId, null);
        // Code 5003, a pay type outside webPayTypes, or payType 222 passes (false, true) to
        // completePay. Other web pay types that fail pass (true, false).
        if (code == 5003) {
            completePay(result, false, true);
        } else if (PayCodes.webPayTypes.contains(payType) && payType != 222) {
            completePay(result, true, false);
        } else {
            completePay(result, false, true);
        }
    }

    // Handles the response of an online pay page
    protected abstract void onPayResponse(String replyUrl, JSONObject response);
}
