package cn.m4399.recharge.control.payimpl.webpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.config.IdCodeVerifier;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.model.callback.PayListener;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.notify.JsonNotify;
import cn.m4399.recharge.pay.check.RangeAmountValidator;
import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Pay by WeChat.
 */
public class WechatWebPay extends BaseWebPayImpl {

    private WechatWebPay(FragmentActivity activity, int payType) {
        super(activity, payType);

        channel = new RangeAmountValidator();
    }

    /**
     * Used as the hint on failure and cancel results: a resource prefix followed by
     * channelConfig.channelInfo.unknownError.
     */
    private String getSmsHint() {
        return ResUtils.getString("m4399_rec_sms_hint_prefix") + channelConfig.channelInfo.unknownError;
    }

    /**
     * Replies from online pages are not used here; results come through wechatListener instead.
     */
    @Override
    protected void onPayResponse(String replyUrl, JSONObject response) {
        // Do nothing.
    }

    @Override
    public void requestServerOrder() {
        // If startPayIfReady returns true, the order has already been submitted. If the app check
        // fails, the flow stops after its toast. Only when both checks pass is a new order
        // verified.
        if (startPayIfReady() || !isWechatInstalled()) {
            return;
        }

        RequestParams reqParams = createPayParams(String.valueOf(payType));
        new IdCodeVerifier<>(activity, new JsonNotify(reqParams), new IdCodeVerifier.Callback<JSONObject>() {
            @Override
            public void onResult(boolean success, int code, String message, JSONObject response) {
                if (success) {
                    // Unlike the base class, the order id comes from the reply's 'order' field,
                    // and code 5006 only notifies CONSOLE_REPEAT instead of completing the pay.
                    orderId = response.optString("order");
                    saveOrder();

                    showPayDialog(payType, response.optString("code_url"));
                } else {
                    if (code == 5006) {
                        notifyPayResult(PayResult.CONSOLE_REPEAT);
                    } else {
                        showOrderError(message);
                    }
                }
            }
        }).verify(ResUtils.getString("m4399_rec_on_processing"));
    }

    /**
     * Replaces the base dialog so outcomes go to wechatListener instead of payDialogListener. The
     * payType argument is not used.
     */
    @Override
    public void showPayDialog(int payType, String payUrl) {
        GlassPayWebDialog dialog = GlassPayWebDialog.newInstance(payUrl);
        dialog.setPayCallback(wechatListener);
        dialog.show(activity.getSupportFragmentManager(), "GlassPayWebDialog");
    }

    private PayCallback wechatListener = new PayCallback() {

        @Override
        public void onSucceeded(String url) {
            // A success from the dialog is not a final result; control passes to showInquiry.
            showInquiry();
        }

        @Override
        public void onFailed(int stateCode, String stateMsg) {
            PayResult result = new PayResult(payType, stateCode, stateMsg, orderId,
                    getSmsHint());
            completePay(result, false, true);
        }

        @Override
        public void onCancelled() {
            // A cancel completes with code 9002 and the leave-page message, after the order cache
            // is cleared.
            PayResult result = new PayResult(payType, 9002,
                    ResUtils.getString("m4399_rec_result_leave_wap"), orderId, getSmsHint());
            clearOrderCache();
            completePay(result, false, false);
        }
    };

    @Override
    public boolean startPay(OrderManager order, PayListener listener) {
        // Submits only when the base did not handle the order and the app check passes. It returns
        // true in every case.
        if (!super.startPay(order, listener) && isWechatInstalled()) {
            submitOrder(order);
        }
        return true;
    }

    /**
     * Returns false, letting requestServerOrder go on, only when the channel is enabled and ready.
     * Otherwise submitOrder(order) runs and the true result stops the caller.
     */
    private boolean startPayIfReady() {
        if (channelConfig.enabled && isChannelReady()) {
            return false;
        }
        submitOrder(order);
        return true;
    }

    private boolean isWechatInstalled() {
        PackageManager pm = activity.getPackageManager();

        try {
            // NameNotFoundException is thrown when the package is absent. Both that case and a
            // scheme with no handler show the same install toast and return false.
            PackageInfo packageInfo = pm.getPackageInfo("com.tencent.mm", 0);
            if (packageInfo != null) {
                Logger.info("Wechat app installed: %s, %s, %s", packageInfo.packageName,
                        packageInfo.versionName, packageInfo.versionCode);
                // The package alone is not enough, the weixin:// scheme must be handled too.
                if (isWeixinAvailable(activity)) {
                    return true;
                }
                Toast.makeText(activity, ResUtils.getStringId("m4399_rec_wx_install_tips"),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.infoIfLevelAllows("The package %s inquired not exist", "com.tencent.mm");
            Toast.makeText(activity, ResUtils.getStringId("m4399_rec_wx_install_tips"),
                    Toast.LENGTH_LONG).show();
        }
        return false;
    }

    private boolean isWeixinAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setData(Uri.parse("weixin://"));
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
        // ones an implicit startActivity could launch.
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return infoList.size() > 0;
    }

    public static class WechatWebPayFactory implements PayFlow.Creator {

        @Override
        public PayFlow create(FragmentActivity activity, int payType) {
            return new WechatWebPay(activity, payType);
        }
    }
}
