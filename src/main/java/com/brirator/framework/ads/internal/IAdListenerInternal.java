/*
 * Redeclares the public ad listener callbacks for internal use, covering loading, showing, clicks,
 * rewards and closing; it adds no new methods.
 */
package com.brirator.framework.ads.internal;

import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.IAdListener;

public interface IAdListenerInternal extends IAdListener {

    @Override
    public void onLoadSuccess();

    @Override
    public void onLoadFail(AdError error);

    @Override
    public void onShowSuccess();

    @Override
    public void onShowFailed(AdError error);

    @Override
    public void onClicked();

    @Override
    public void onReward();

    @Override
    public void onClose();
}
