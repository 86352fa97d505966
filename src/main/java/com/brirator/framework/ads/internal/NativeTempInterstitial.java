/*
 * Shows an INativeTempAd's view in a dialog, centred inside a frame that fills the window. show()
 * builds the view hierarchy first, because requestWindowFeature must come before setContentView
 * and showing. It then displays the dialog and reports exposure and show success. Every dismissal,
 * including destroy(), runs the dismiss listener, which reports onClose and then destroys the ad.
 */
package com.brirator.framework.ads.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.brirator.framework.ads.INativeTempAd;

public class NativeTempInterstitial extends Dialog {

    Context mContext;
    INativeTempAd mNativeTempAd;
    NativeTempInterstitialListener mAdListener;

    public NativeTempInterstitial(Context context, INativeTempAd nativeTempAd, NativeTempInterstitialListener adListener) {
        super(context);
        mContext = context;
        mNativeTempAd = nativeTempAd;
        mAdListener = adListener;
        // Registered in the constructor so any dismissal ends in onClose followed by destroying
        // the ad.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAdListener.onClose();
                mNativeTempAd.destroy();
            }
        });
    }

    protected View initAdView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(mContext);
        this.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout mainView = new FrameLayout(mContext);
        // A wrap-content box centred in the full-size root, so the ad view keeps its own size.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        root.addView(mainView, layoutParams);

        mainView.addView(mNativeTempAd.getAdView());

        return root;
    }

    @Override
    public void show() {
        View root = initAdView();
        super.show();
        // Exposure is reported on the root only after the dialog is showing.
        mNativeTempAd.onExposured(root);
        mAdListener.onShowSuccess();
    }

    public void destroy() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the ad do not dismiss the dialog.
        setCanceledOnTouchOutside(false);
    }
}
