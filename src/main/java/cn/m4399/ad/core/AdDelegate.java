package cn.m4399.ad.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.model.material.AdMaterial;

/**
 * Shows an ad's material and reports what happens to it: to the listener, and through the
 * material's trackers (1 shown, 2 clicked) to the ad server.
 */
public abstract class AdDelegate {
    protected AdMaterial mMaterial;
    protected Activity mActivity;
    protected AdListener mListener;

    public void bindMaterial(AdMaterial material) {
        mMaterial = material;
    }

    public abstract void show(Activity activity, AdListener listener);

    public abstract void dismiss();

    protected void onShown(Activity activity, AdListener listener) {
        mActivity = activity;
        mListener = listener;
        track(1, new Bundle());
        listener.onAdImpressed();
    }

    protected void onClicked() {
        track(2, new Bundle());
        mListener.onAdClicked();
        mMaterial.getAction().onAction(mActivity, mMaterial.getTracker());
    }

    protected void track(int event, Bundle data) {
        mMaterial.getTracker().onAdEvent(event, data);
    }

    /**
     * The view of the ad's action; a click on it carries the action out.
     */
    protected View makeActionView(Context context) {
        LinearLayout actionView = new LinearLayout(context);
        actionView.setOrientation(LinearLayout.VERTICAL);
        mMaterial.getAction().inflate(actionView);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
        return actionView;
    }
}
