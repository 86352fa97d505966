package com.elvatix.adunion.listener;

/**
 * The result of AdUnionSDK.init: exactly one of the two arrives.
 */
public interface OnAuInitListener {
    void onSucceed();

    void onFailed(String message);
}
