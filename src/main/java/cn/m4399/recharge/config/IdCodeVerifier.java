/*
 * Runs an identity verification request and, when the server reports an unusual request, puts a
 * captcha step in before trying again. verify keeps the progress message and calls requestVerify,
 * which posts the NotifyRequest's URL and parameters. onVerifyResponse then sends the JSON stat
 * value either to the callback with the parsed result or to fail. For request_unusual the captcha
 * dialog opens, and refreshCaptcha and checkCaptcha share one persistent cookie store. An accepted
 * captcha sets the retry bit and repeats requestVerify.
 */
package cn.m4399.recharge.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.m4399.common.ProgressDialog;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.notify.NotifyRequest;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.BinaryHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.PersistentCookieStore;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnIDCodeDialog;
import cn.m4399.recharge.ui.widget.ToastUtils;
import cn.m4399.recharge.util.FileUtils;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class IdCodeVerifier<Type> {

    /**
     * Receives the outcome: on success code is 0, msg is null and result holds what the request
     * parsed; on failure result is null.
     */
    public interface Callback<Type> {
        void onResult(boolean success, int code, String msg, Type result);
    }

    private Context context;

    private Callback<Type> callback;
    /**
     * Supplies the URL and parameters to post, parses a successful response, and is told each
     * failure code.
     */
    private NotifyRequest<Type> requestInfo;

    // Message shown by the progress dialog while requesting
    private String uid;

    /**
     * Created in the request's onStart and dismissed in onFinish, unless the skip flag (bit 2) is
     * set.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the first captcha prompt and reused afterwards; it stays null until then, which
     * refreshCaptcha checks.
     */
    private FtnnIDCodeDialog codeDialog;

    /**
     * Built from the context and given to refreshCaptcha and checkCaptcha, so the captcha check
     * runs in the same cookie session that fetched the image.
     */
    private PersistentCookieStore httpSession;

    // How to show the UI
    private int requestFlags;

    public IdCodeVerifier(Context c, NotifyRequest<Type> request, Callback<Type> callback) {
        this.context = c;
        this.requestInfo = request;
        this.callback = callback;
        this.httpSession = new PersistentCookieStore(this.context);
    }

    /**
     * Runs after the server accepts the captcha: it closes the dialog, sets bit 4 so that a second
     * request_unusual answer fails instead of prompting again, and then repeats the request.
     */
    private void dismissAndRequest() {
        codeDialog.dismiss();
        this.requestFlags |= 4;
        requestVerify();
    }

    /**
     * Records the uid with OrderManager, then writes it to a .ftnncuid file, preferring an
     * existing writable SD-card file over the app's own file.
     */
    private void saveUid(String uid1) {
        OrderManager.getInstance().setUid(uid1);
        File cf = FileUtils.getSdCardFile(".ftnncuid");
        boolean ret = false;
        // Example: if the SD-card file is missing or read-only, the uid goes to the app file; if
        // getAppFile returns null, nothing is written and the logged result stays false.
        if (cf == null || !cf.exists() || !cf.canWrite()) {
            cf = FileUtils.getAppFile(this.context, ".ftnncuid");
            if (cf != null) {
                ret = FileUtils.writeStringToFile(cf, uid1);
            }
        } else {
            ret = FileUtils.writeStringToFile(cf, uid1);
        }
        Logger.logDebugObject("Write uid success?:  " +ret);
    }

    /**
     * Each call uses a fresh client. The handlers below pass a non-null response to
     * onVerifyResponse and report code 3002 for a null body or any transport failure.
     */
    private void requestVerify() {
        AsyncHttpClient client = new AsyncHttpClient();
        Logger.logDebugObject("requestImpl params: {" + this.requestInfo.getUrl() + "; " + this.requestInfo.getRequest() + "}");
        client.post(this.requestInfo.getUrl(), this.requestInfo.getRequest(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.logDebugObject("requestImp, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");

                if (response != null) {
                    onVerifyResponse(response);
                } else {
                    IdCodeVerifier.this.fail(3002, "");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Bit 2 of requestFlags suppresses the dialog; the uid field supplies its message.
                if (!hasSkipFlag(IdCodeVerifier.this.requestFlags)) {
                    progressDialog = ProgressDialog.showWithMessage(IdCodeVerifier.this.context, IdCodeVerifier.this.uid);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!hasSkipFlag(IdCodeVerifier.this.requestFlags) && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.logDebugObject("requestImp, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                IdCodeVerifier.this.fail(3002, ResUtils.getString("m4399_rec_result_no_network"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.logDebugObject("requestImp, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                IdCodeVerifier.this.fail(3002, ResUtils.getString("m4399_rec_result_no_network"));
            }
        });
    }

    /**
     * Only stat success reaches the callback as a success, and only after checkUid passes.
     * request_unusual opens the captcha dialog until the retry bit is set, then fails with 3009.
     * mark_repeat fails with 5006. Every other value, including a missing stat, fails with 3009
     * and the server's msg.
     */
    private void onVerifyResponse(JSONObject responseData) {
        String status = responseData.optString("stat");

        if ("success".equals(status)) {
            if (!checkUid(responseData)) {
                // checkUid has reported the failure (5001 or 5002).
                return;
            }
            this.callback.onResult(true, 0,
                                   null, this.requestInfo.parse(responseData));
            return;
        }

        String errMsg = responseData.optString("msg");
        Logger.infoObject("onRequestSuccess, but get abnormal result: "+ errMsg);
        if ("error".equals(status)) {
            fail(3009, errMsg);
        } else if ("request_unusual".equals(status)) {
            if (!hasRetryFlag(this.requestFlags)) {
                showCodeDialog();
            } else {
                fail(3009, errMsg);
            }
        } else if ("mark_repeat".equals(status)) {
            fail(5006, errMsg);
        } else if ("error_exceed_limits_sms".equals(status)) {
            fail(3009, errMsg);
        } else {
            fail(3009, errMsg);
        }
    }

    private void showToast(String msg) {
        ToastUtils.show(this.context, msg, 2000);
    }

    /**
     * The argument becomes the progress message. The flags are not reset, so a later call on the
     * same instance keeps any retry bit set earlier.
     */
    public void verify(String uid1) {
        this.uid = uid1;
        requestVerify();
    }

    /**
     * A missing, null or empty uid in the response fails with 5001. When no uid is stored yet, the
     * server's uid is saved and accepted, so the first success binds it; after that, a different
     * uid fails with 5002.
     */
    private boolean checkUid(JSONObject jData) {
        String uid0 = OrderManager.getInstance().getUidOrEmpty();
        if (jData.isNull("uid") || StringUtils.isEmpty(jData.optString("uid"))) {
            fail(5001, PayResult.lookupMessage(5001));
            return false;
        }

        String uid1 = jData.optString("uid");
        Logger.logDebugObject(uid0 + ": " + uid1);
        if (StringUtils.isEmpty(uid0)) {
            saveUid(uid1);
        } else if (!uid0.equals(uid1)) {
            fail(5002, PayResult.lookupMessage(5002));
            return false;
        }
        return true;
    }

    /**
     * Example: flags 6 has bits 2 and 4 set, so this and hasRetryFlag both return true; with flags
     * 4 only hasRetryFlag does.
     */
    private boolean hasSkipFlag(int flags) {
        return (flags & 2) == 2;
    }

    private boolean hasRetryFlag(int flags) {
        return (flags & 4) == 4;
    }

    /**
     * Show the code dialog for verification uid.
     */
    private void showCodeDialog() {
        if (codeDialog == null) {
            codeDialog = new FtnnIDCodeDialog(this.context);
        }
        // Listeners are set again on each call. Refresh clears the typed code before loading a new
        // image, and OK sends the typed code to checkCaptcha.
        codeDialog.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdCodeVerifier.this.codeDialog.clearInput();
                refreshCaptcha();
            }
        });
        codeDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCaptcha(IdCodeVerifier.this.codeDialog.getInputCode());
            }
        });
        codeDialog.show();
        refreshCaptcha();
    }

    /**
     * The request object learns the failure code first; the caller then gets the code and message
     * with a null result.
     */
    private void fail(int code, String msg) {
        this.requestInfo.onResult(false, code);
        this.callback.onResult(false, code, msg, null);
    }

    /**
     * Fetches a PNG or JPEG captcha with the shared cookie store. A failure only shows a toast and
     * leaves the dialog unchanged.
     */
    private void refreshCaptcha() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(httpSession);
        client.get("https://m.payments.example/pay/sdk_pay_notify.php?ac=captcha", new BinaryHttpResponseHandler(new String[]{"image/png",
                "image/jpeg"}) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                Bitmap codeBitmap = null;
                // A null body leaves codeBitmap null, and decodeByteArray returns null for data it
                // cannot decode; in both cases the null is still passed to the dialog.
                if (binaryData != null) {
                    codeBitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                }
                if (codeDialog != null) {
                    codeDialog.setCodeImage(codeBitmap);
                    // Hides the message that resetCodeDialog shows after a rejected code.
                    codeDialog.setMessageVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                showToast(ResUtils.getString("m4399_rec_id_refresh_no_network"));
            }
        });
    }

    /**
     * Posts the stored uid, a token and the typed captcha with the shared cookie store. stat
     * success leads to dismissAndRequest and any other stat shows the dialog message; a null body
     * or transport failure only toasts, and the dialog stays open.
     */
    private void checkCaptcha(String captcha) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("uid", OrderManager.getInstance().getUidOrEmpty());
        params.put("token", "");
        params.put("captcha", captcha);
        Logger.logDebugObject("checkIdCode params: " + params);

        client.setCookieStore(httpSession);
        client.post("https://m.payments.example/pay/sdk_pay_notify.php?ac=checkcap",
                 params,
                 new JsonHttpResponseHandler() {
                     @Override
                     public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                         super.onSuccess(statusCode, headers, response);

                         Logger.logDebugObject("checkIdCode, onSuccess: [ statusCode=" +
                                 statusCode + ", response=" + response + "]");

                         if (response != null) {
                             // optString returns an empty string when stat is absent, so a reply
                             // without stat counts as rejected.
                             if (response.optString("stat").equals("success")) {
                                 dismissAndRequest();
                             } else {
                                 resetCodeDialog();
                             }
                         } else {
                             showToast(ResUtils.getString("m4399_rec_id_fail_no_network"));
                         }
                     }

                     @Override
                     public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                        JSONObject errorResponse) {
                         super.onFailure(statusCode, headers, throwable, errorResponse);
                         showToast(ResUtils.getString("m4399_rec_id_fail_no_network"));
                         Logger.logDebugObject("checkIdCode, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                     }

                     @Override
                     public void onFailure(int statusCode, Header[] headers, String responseString,
                                        Throwable throwable) {
                         super.onFailure(statusCode, headers, responseString, throwable);
                         showToast(ResUtils.getString("m4399_rec_id_fail_no_network"));
                         Logger.logDebugObject("checkIdCode, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                     }
                 });
    }

    private void resetCodeDialog() {
        codeDialog.setMessageVisibility(View.VISIBLE);
    }
}
