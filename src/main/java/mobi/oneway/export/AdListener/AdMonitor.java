package mobi.oneway.export.AdListener;

import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

/**
 * The events of a full-screen Oneway ad, each shown ad named by the tag that show() was given.
 */
public interface AdMonitor {
    void onAdReady();

    void onAdShow(String tag);

    void onAdClick(String tag);

    void onAdClose(String tag, OnewayAdCloseType type);

    void onAdFinish(String tag, OnewayAdCloseType type, String callbackInfo);

    void onSdkError(OnewaySdkError error, String message);
}
