/*
 * Built around a BannerAdView and its container: bindMaterial fills the view with a row of image,
 * action view and, in manual close mode, a close button. show adds the view to the container and
 * reports the impression, and dismiss removes it and tells the listener. Clicks on the image or
 * the action view go through onClicked.
 */
package cn.m4399.ad.core.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.m4399.ad.R;
import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.api.AdCloseMode;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.core.AdDelegate;
import cn.m4399.ad.model.material.AdMaterial;
import cn.m4399.ad.view.BannerAdView;
import cn.m4399.support.network.BitmapLoader;

import com.android.volley.toolbox.ImageLoader;

/**
 * A banner: the ad's image beside its action, shown in the container it was made for.
 */
public class BannerAdDelegate extends AdDelegate {
    private final BannerAdView mView;
    private final ViewGroup mContainer;
    private final AdArchetype mArchetype;

    /**
     * Only stores the parts; the row is built when bindMaterial is called, and each call adds one
     * more row to the view.
     */
    public BannerAdDelegate(BannerAdView view, ViewGroup container, AdArchetype archetype, AdMaterial material) {
        mView = view;
        mContainer = container;
        mArchetype = archetype;
        mMaterial = material;
    }

    @Override
    public void bindMaterial(AdMaterial material) {
        super.bindMaterial(material);
        Context context = mView.getContext();
        LinearLayout row = new LinearLayout(context);

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
        // The image loads in the background; the zero resource IDs set no placeholder or error
        // image.
        new BitmapLoader().get(material.getImageUrl(), ImageLoader.getImageListener(image, 0, 0));
        // Width 0 with weight 1 lets the image take the width that the action view and close
        // button leave.
        row.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(makeActionView(context));

        // Only Manual adds a close button; a null close mode adds none.
        if (mArchetype.getCloseMode() == AdCloseMode.Manual) {
            Button close = new Button(context);
            close.setText(R.string.m4399ad_action_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            row.addView(close);
        }
        mView.addView(row);
    }

    @Override
    public void show(Activity activity, AdListener listener) {
        mContainer.addView(mView);
        onShown(activity, listener);
    }

    @Override
    public void dismiss() {
        mContainer.removeView(mView);
        // mListener is set by onShown, so dismiss needs show to have run first.
        mListener.onAdDismissed();
    }
}
