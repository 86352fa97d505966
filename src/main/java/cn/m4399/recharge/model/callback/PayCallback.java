package cn.m4399.recharge.model.callback;

/**
 * Three outcomes of a payment call: success with a message, failure with code and message, or
 * cancellation.
 */
public interface PayCallback {
    void onSucceeded(String msg);

    void onFailed(int code, String msg);

    void onCancelled();
}
