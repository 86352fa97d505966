/*
 * Carries one payment outcome (type, numeric code, message, hint and warm tips) and travels
 * between components as a Parcelable. MESSAGES maps result codes to string-resource names, which
 * lookupMessage resolves through ResUtils, and isSuccess decides success by code. The shared
 * constants and their texts are resolved once when the class loads, so ResUtils must be able to
 * resolve strings at that point.
 */
package cn.m4399.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.m4399.recharge.util.ResUtils;

/**
 * 支付结果
 *
 */
public class PayResult implements Parcelable {
    private int type;
    private int code;
    private String message;
    private String hint;
    private String warmTips;

    /**
     * These are shared instances: setMessage and setWarmTips on them change the result seen by
     * every holder.
     */
    public static final PayResult USER_CANCELED = new PayResult(68,
        6001, ResUtils.getString("m4399_rec_result_user_canclled"),
        null, null);
    public static final PayResult CONSOLE_REPEAT = new PayResult(68, 5006,
        ResUtils.getString("m4399_rec_result_console_mark_repeat"), null,
                        ResUtils.getString("m4399_rec_result_mark_repeat_warmtips"));

    public static final SparseArray<String> MESSAGES;

    static {
        new PayResult(68, 5007,
                    ResUtils.getString("m4399_rec_result_console_mark_repeat"), null,
                    ResUtils.getString("m4399_rec_result_mark_repeat_warmtips"));
        // Values are string-resource names, not display text; lookupMessage turns them into text.
        MESSAGES = new SparseArray<String>();

        // Network error.
        MESSAGES.put(3002, "m4399_rec_result_no_network");
        MESSAGES.put(3003, "m4399_rec_result_faile_fetch_online_date");

        MESSAGES.put(9000, "m4399_rec_result_success");
        MESSAGES.put(9001, "m4399_rec_result_on_process");
        MESSAGES.put(9002, "m4399_rec_result_order_submitted_tips");
        MESSAGES.put(3009, "m4399_rec_result_order_error");

        MESSAGES.put(4000, "m4399_rec_result_system_abnormal");
        MESSAGES.put(4001, "m4399_rec_result_error_data");
        MESSAGES.put(4002, "m4399_rec_result_mark_repeat");

        MESSAGES.put(5001, "m4399_rec_no_identity");
        MESSAGES.put(5002, "m4399_rec_abnormal_identity");
        MESSAGES.put(5003, "m4399_rec_result_console_pay_success");
        MESSAGES.put(5004, "m4399_rec_result_console_pay_failed");
        MESSAGES.put(5005, "m4399_rec_result_console_sing_invalid");
        MESSAGES.put(5006, "m4399_rec_result_console_mark_repeat");

        MESSAGES.put(6001, "m4399_rec_result_user_canclled");
        MESSAGES.put(6002, "m4399_rec_result_failed_pay");

        MESSAGES.put(7001, "m4399_rec_result_failed_pay_online");
        MESSAGES.put(7002, "m4399_rec_result_failed_exchange_youbi");
        MESSAGES.put(7003, "m4399_rec_result_miss_result");
        MESSAGES.put(7004, "m4399_rec_result_send_sms_failed");
        // Others.
        MESSAGES.put(7020, "m4399_rec_result_failed_unknown");
    }

    /**
     * The default code is -1, which isSuccess treats as a failure, and all texts start empty
     * rather than null.
     */
    public PayResult() {
        type = 68;
        code = -1;
        message = "";
        hint = "";
        warmTips = "";
    }

    /**
     * Looks up the resource name for the code and resolves it. If that throws, the text for
     * m4399_rec_result_failed_unknown is returned instead.
     */
    public static String lookupMessage(int errorCode) {
        String result = null;
        try {
            result = ResUtils.getString(MESSAGES.get(errorCode));
        } catch (Exception e) {
            result = ResUtils.getString("m4399_rec_result_failed_unknown");
        }
        return result;
    }

    public String getHint() {
        return hint;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getWarmTips() {
        return warmTips;
    }

    public boolean isSuccess() {
        // Success covers 9000, 9001, 9002 and 5003; every other code, including the default -1, is
        // a failure.
        if (code == 9001 || code == 9002 || code == 9000 || code == 5003) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        return "Result: [" + code + ", " + message + ", " + type + ", "
                + hint + ", " + warmTips + ", ]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in PayResult(Parcel): type, code, message, hint,
        // warmTips.
        dest.writeInt(type);
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(hint);
        dest.writeString(warmTips);
    }

    public PayResult(int type, int code, String message, String hint, String warmTips) {
        this.type = type;
        this.code = code;
        this.message = message;
        this.hint = hint;
        this.warmTips = warmTips;
    }

    /**
     * Reads in exactly the order writeToParcel wrote, or fields would shift into the wrong
     * members.
     */
    public PayResult(Parcel source) {
        type = source.readInt();
        code = source.readInt();
        message = source.readString();
        hint = source.readString();
        warmTips = source.readString();
    }

    public void setWarmTips(String warmTips) {
        this.warmTips = warmTips;
    }

    public static final Parcelable.Creator<PayResult> CREATOR = new Parcelable.Creator<PayResult>() {

        @Override
        public PayResult createFromParcel(Parcel source) {
            return new PayResult(source);
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
