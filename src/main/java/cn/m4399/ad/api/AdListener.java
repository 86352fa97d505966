package cn.m4399.ad.api;

/**
 * The events of a shown ad; each method does nothing until overridden.
 */
public class AdListener {
    public void onAdImpressed() {
    }

    public void onAdClicked() {
    }

    public void onAdDismissed() {
    }

    public void onAdHided(boolean hidden) {
    }

    public void onAdError(String message) {
    }
}
