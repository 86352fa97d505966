/*
 * Stand-in for the XinYi ad SDK's ad view listener.
 */
package com.xy.sdk;

public interface Listener {
    void onOpened();

    void onLeftApplication();

    void onRendered();

    void onLoaded();

    void onFailedToLoad(Exception error);

    void onClicked();

    void onImpressionReceivedError(int code, String message);

    void onImpressionFailed();

    void onImpressionFinished();

    void onClosed();
}
