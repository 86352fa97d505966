package cn.m4399.recharge.config;

import cn.m4399.recharge.thirdparty.http.a_2;
import cn.m4399.recharge.thirdparty.http.j;
import cn.m4399.recharge.thirdparty.http.p;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class SingleMarkRequest<Type> {

    private p mark;

    public SingleMarkRequest(p reqParams, Callback<Type> callback) {
        this.callback = callback;
        this.mark = reqParams;
    }

    private void requestSingleMark() {
        new a_2().a("http://api.paycenter.example/openapi/pay-singleMark.html", mark, new j() {
            @Override
            public void a(int statusCode, Header[] headers, JSONObject response) {
                super.a(statusCode, headers, response);
                Logger.infoIfLevelAllows("requestImp, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");

                if (response != null) {
                    final int code = response.optInt("code");
                    final String message = response.optString("message");
                    if (code == 100) {
                        callback.onResult(true, statusCode, message, null);
                    } else if (code == 32 || code == 33) {
                        callback.onResult(false, 5007, message, null);
                    }
                }
            }

            @Override
            public void g() {
                super.g();
            }

            @Override
            public void h() {
                super.h();
            }

            @Override
            public void a(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.a(statusCode, headers, throwable, response);
                Logger.infoIfLevelAllows("requestImp, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + response + "]");

                callback.onResult(false, 5004, ResUtils.getString("m4399_rec_result_no_network"), null);
            }

            @Override
            public void a(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.a(statusCode, headers, responseString, throwable);
                Logger.infoIfLevelAllows("requestImp, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");

                callback.onResult(false, 5004, ResUtils.getString("m4399_rec_result_no_network"), null);
            }
        });
    }

    public void execute() {
        requestSingleMark();
    }

    public static interface Callback<Type> {
        void onResult(boolean retOrder, int code, String message, Type orderNO);
    }

    private Callback<Type> callback;
}
