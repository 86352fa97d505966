/*
 * Builds a banner view from a native ad's icon, title and description, and forwards user actions
 * to a listener. The constructor inflates one of two layouts at once, choosing the app layout when
 * the ad is an app. show reports exposure; tapping the banner reports a click to both the ad and
 * the listener; the close icon notifies the listener and empties the view.
 */
package com.brirator.framework.ads.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirator.framework.R;
import com.brirator.framework.ads.INativeAd;

public class NativeBanner extends RelativeLayout {
    Context mContext;
    INativeAd mNativeAd;
    NativeBannerListener mAdListener;

    public NativeBanner(Context context, INativeAd nativeAd, NativeBannerListener adListener) {
        super(context);
        this.mContext = context;
        this.mNativeAd = nativeAd;
        this.mAdListener = adListener;

        initAdView();
    }

    protected void initAdView() {
        if (mNativeAd.isApp()) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            inflater.inflate(R.layout.ly_native_banner2, this, true);

            Button actionBn = (Button) findViewById(R.id.action_bn);
            // Without its own click handling, taps on the action button fall through to the
            // banner's listener, so they count as an ad click.
            actionBn.setClickable(false);
            if (mNativeAd.isAppInstalled()) {
                actionBn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ly_banner_detail_btn));
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            inflater.inflate(R.layout.ly_native_banner1, this, true);
        }

        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the child views are removed; the banner stays in its parent, and the native
                // ad is not destroyed until destroy is called.
                mAdListener.onClose();
                removeAllViews();
            }
        });

        ImageView iconImg = (ImageView) findViewById(R.id.icon_iv);
        // Image loading failures are swallowed so a bad icon never stops the rest of the banner
        // from being filled.
        try {
            Glide.with(mContext).load(mNativeAd.getIconUrl()).into(iconImg);
        } catch (Throwable e) {

        }


        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText(mNativeAd.getTitle() != null ? mNativeAd.getTitle() : "");

        TextView desc = (TextView) findViewById(R.id.desc_tv);
        desc.setText(mNativeAd.getDesc() != null ? mNativeAd.getDesc() : "");

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mNativeAd.onClicked(v);
                mAdListener.onClicked();
            }
        });
    }

    public void setAdLogo(int resId) {
        ImageView logoIv = (ImageView) findViewById(R.id.logo_iv);
        logoIv.setImageResource(resId);
    }

    public void setAdLogo(int resId, int w, int h) {
        ImageView logoIv = (ImageView) findViewById(R.id.logo_iv);
        logoIv.setImageResource(resId);
        ViewGroup.LayoutParams layoutParams = logoIv.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(w, h);
        }
        layoutParams.width = w;
        layoutParams.height = h;
        logoIv.setLayoutParams(layoutParams);
    }

    public void show() {
        // Exposure is reported to the ad before the listener hears of success.
        mNativeAd.onExposured(this);
        mAdListener.onShowSuccess();
    }

    public void destroy() {
        mNativeAd.destroy();
    }
}
