/*
 * Callbacks a gift-code exchange uses to toggle loading and report failure or success.
 */
package cn.m4399.operate.gift.view;

public interface ValidateView {

    void showLoading();

    void onExchangeFailed(String title, String tip, String code);

    void onExchangeSucceeded(String title, String tip, String giftCode, String key);

    void hideLoading();
}
