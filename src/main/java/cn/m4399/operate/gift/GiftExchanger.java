/*
 * Exchanges a gift code for the game: checks the code's form, sends it with the game's key and the
 * device to the gift server, and tells the dialog the outcome. The game box app (com.m4399.gamecenter)
 * lists the game's gifts; it is opened when installed.
 */
package cn.m4399.operate.gift;

import android.content.Context;
import android.content.Intent;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.gift.view.ValidateView;
import cn.m4399.operate.sdk.DeviceManager;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.util.ResUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class GiftExchanger {
    private static final String GAME_BOX_PACKAGE = "com.m4399.gamecenter";
    private static final String EXCHANGE_URL = "http://gift.example/openapi/exchange-gift.html";
    private final ValidateView view;
    private final Context context;

    public GiftExchanger(ValidateView view) {
        this.view = view;
        this.context = OperateCenterConfig.getConfig().getAppContext();
    }

    public boolean isGameInstalled() {
        return buildGiftIntent() != null;
    }

    /**
     * Opens the game box; null when it is not installed.
     */
    public Intent buildGiftIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(GAME_BOX_PACKAGE);
    }

    /**
     * A gift code is 16 letters and digits (the dialog shows it in groups of four).
     */
    public boolean isValidCode(String code) {
        return code != null && code.matches("[0-9A-Za-z]{16}");
    }

    public void exchange(final String code) {
        view.showLoading();
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("device", DeviceManager.getInstance().getDeviceJson());
        new AsyncHttpClient().post(EXCHANGE_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                view.hideLoading();
                JSONObject answer = response == null ? new JSONObject() : response;
                if (answer.optInt("code") == 100) {
                    view.onExchangeSucceeded(answer.optString("title"), answer.optString("tip"), code,
                            answer.optString("key"));
                } else {
                    view.onExchangeFailed(answer.optString("title", failTitle()), answer.optString("tip"), code);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                view.hideLoading();
                view.onExchangeFailed(failTitle(), String.valueOf(error.getLocalizedMessage()), code);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                view.hideLoading();
                view.onExchangeFailed(failTitle(), String.valueOf(error.getLocalizedMessage()), code);
            }
        });
    }

    private static String failTitle() {
        return ResUtils.getString("m4399single_tip_exchange_fail");
    }
}
