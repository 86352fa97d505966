package cn.m4399.recharge.channel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.config.IdCodeVerifier;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayListener;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.pay.check.RangeAmountValidator;
import cn.m4399.recharge.notify.JsonNotify;
import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.json.JSONObject;

public class QQWalletPayment extends PayFlow {

    /**
     * Returns true only when the package lookup succeeds and canHandleMqqApi finds a handler. A
     * missing package or a missing handler shows the install-tip toast and returns false.
     */
    private boolean onFlowEnd() {
        // get the pkg info and judge support mqq pay
        PackageManager pkgManager = activity.getPackageManager();
        try {
            final PackageInfo packageInfo = pkgManager.getPackageInfo("com.tencent.mobileqq", 0);
            if (packageInfo != null) {
                Logger.info("mobile qq installed: %s, %s, %s",
                        packageInfo.packageName, packageInfo.versionName, packageInfo.versionCode);

                if (canHandleMqqApi(activity)) {
                    Logger.info("Support mqqapi:// protocol");
                    return true;
                } else {
                    Toast.makeText(activity,
                            ResUtils.getStringId("m4399_rec_qq_install_tips"),
                            Toast.LENGTH_LONG).show();

                    Logger.info("Do not Support mqqapi:// protocol");
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.infoIfLevelAllows("The package %s inquired not exist", "com.tencent.mobileqq");
            Toast.makeText(activity,
                    ResUtils.getStringId("m4399_rec_qq_install_tips"),
                    Toast.LENGTH_LONG).show();

            return false;
        }

        // Reached only if getPackageInfo returns null, which gives false with no toast.
        return false;
    }

    @Override
    public void requestServerOrder() {
        // The check runs again here. On failure, the install tip from onFlowEnd is followed by the
        // not-supported toast, and no order is requested.
        if (!onFlowEnd()) {
            Toast.makeText(activity,
                    ResUtils.getString("m4399_rec_qq_wallet_not_support"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = createPayParams(String.valueOf(payType));
        new IdCodeVerifier<JSONObject>(activity, new JsonNotify(params),
                new IdCodeVerifier.Callback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, int code, String message,
                                         JSONObject response) {
                        // orderId is stored and saved before the link opens. Code 5006 goes
                        // straight to notifyPayResult with CONSOLE_REPEAT, and other failures show
                        // a fixed communication-error string in place of the server message.
                        if (success) {
                            orderId = response.optString("order");
                            saveOrder();
                            openMqqUrl(response);
                        } else if (code == 5006) {
                            notifyPayResult(PayResult.CONSOLE_REPEAT);
                        } else {
                            final String errMsg = ResUtils
                                    .getString("m4399_rec_result_server_communication_error");
                            showOrderError(errMsg);
                        }
                    }
                }).verify(ResUtils.getString("m4399_rec_on_processing"));
    }

    private QQWalletPayment(FragmentActivity activity, int type) {
        super(activity, type);

        channel = new RangeAmountValidator();
    }

    private void openMqqUrl(JSONObject order) {
        // Only a url starting with mqqapi is opened; a null order, a missing url or any other
        // scheme shows the communication-error message.
        if (order != null && order.optString("url", "").startsWith("mqqapi")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(order.optString("url")));
            activity.startActivity(intent);

            // Show the result inquiry after a short delay
            new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInquiry();
                }
            }, 2000);
        } else {
            showOrderError(ResUtils.getString("m4399_rec_result_server_communication_error"));
        }
    }

    @Override
    public boolean startPay(OrderManager order, PayListener listener) {
        // submitOrder runs only when the base startPay returns false and the app check passes;
        // true is returned in every case, even when nothing was submitted.
        if (!super.startPay(order, listener) && onFlowEnd()) {
            submitOrder(order);
        }

        return true;
    }

    private boolean canHandleMqqApi(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqapi://"));

        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity could reach.
        return context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static class QQWalletFactory implements Creator {

        @Override
        public PayFlow create(FragmentActivity activity, int payType) {
            return new QQWalletPayment(activity, payType);
        }
    }
}
