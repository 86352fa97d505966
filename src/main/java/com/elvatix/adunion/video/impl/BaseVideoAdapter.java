/*
 * Gives each video adapter subclass its own callbackHelper for reporting ad events.
 */
package com.elvatix.adunion.video.impl;

import com.elvatix.adunion.video.api.VideoAdPlatform;

public abstract class BaseVideoAdapter implements VideoAdPlatform {
    protected VideoAdCallbackHelper callbackHelper = new VideoAdCallbackHelper();
}
