/*
 * Displays a preloaded native video ad in a dialog with an icon, title, description, video view
 * and close button, and reports show, click and close to a NativeInterstitialVideoListener. The
 * constructor builds the whole view through initAdView and registers a dismiss listener. Every way
 * the dialog goes away (close button, destroy, back key) therefore ends in onClose followed by
 * destruction of the ad data. show starts playback, records the exposure against the root view and
 * reports success.
 */
package com.brirator.plugins.ads.gdt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirator.framework.plugins.GDTAds.R;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

public class NativeInterstitialVideo extends Dialog
{
    public static final String TAG = "GDTAdsAgent";

    Context mContext;
    NativeMediaADData mNativeMediaADData;
    NativeInterstitialVideoListener mAdListener;
    View mAdView;

    public NativeInterstitialVideo(Context context, NativeMediaADData nativeMediaADData, NativeInterstitialVideoListener listener)
    {
        super(context);

        mContext = context;
        mNativeMediaADData = nativeMediaADData;
        mAdListener = listener;
        // Must run after the two fields above are assigned, because initAdView binds and plays
        // mNativeMediaADData and wires mAdListener into the click handlers.
        mAdView = initAdView();

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The listener hears onClose first, and only then is the ad data destroyed.
                mAdListener.onClose();
                mNativeMediaADData.destroy();
            }
        });
    }

    /**
     * Uses the system density: 300 dp at density 3.0 gives Math.round(900.0), which is 900 px.
     */
    public static int dpToPx(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dpValue * scale);
    }

    /**
     * Reads the default display's height in pixels through the window service of the given
     * context.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    protected View initAdView()
    {
        // Must come before setContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Context context = getContext();

        // Inflated with no parent, so its layout params come from setContentView below rather than
        // from the XML root.
        RelativeLayout adView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.gdt_native_interstitial, null);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SDK is told about the click, with the tapped view, before the caller is
                // notified.
                mNativeMediaADData.onClicked(view);
                mAdListener.onClicked();
            }
        });

        ImageView closeView = adView.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing triggers the dismiss listener, which reports onClose and destroys the
                // ad data.
                dismiss();
            }
        });

        ImageView logoView = adView.findViewById(R.id.img_logo);
        MediaView videoView = adView.findViewById(R.id.video_poster);
        TextView titleView = adView.findViewById(R.id.tv_title);
        TextView descView = adView.findViewById(R.id.tv_desc);

        // Icon-loading failures are swallowed, so a bad icon URL or a Glide error does not stop
        // the dialog from being built.
        try {
            Glide.with(context).load(mNativeMediaADData.getIconUrl()).into(logoView);
        } catch (Throwable e) {
        }
        mNativeMediaADData.bindView(videoView, true);
        // A null title or description becomes an empty string.
        titleView.setText(mNativeMediaADData.getTitle()!=null ? mNativeMediaADData.getTitle() : "");
        descView.setText(mNativeMediaADData.getDesc()!=null ? mNativeMediaADData.getDesc() : "");

        // Playback already starts here, and it is requested again in show.
        mNativeMediaADData.play();

        mNativeMediaADData.setMediaListener(new MediaListener() {
            @Override
            public void onVideoReady(long duration) {
                Log.d(TAG, "onVideoReady, videoDuration = " + duration);
            }

            @Override
            public void onVideoStart() {
                Log.d(TAG, "onVideoStart");
            }

            @Override
            public void onVideoPause() {
                Log.d(TAG, "onVideoPause");
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "onVideoComplete");
            }

            @Override
            public void onVideoError(AdError error) {
                Log.d(TAG, String.format("onVideoError, errorCode: %d, errorMsg: %s", error.getErrorCode(), error.getErrorMsg()));
            }

            @Override
            public void onReplayButtonClicked() {
                Log.d(TAG, "onReplayButtonClicked");
            }

            @Override
            public void onADButtonClicked() {
                Log.d(TAG, "onADButtonClicked");
            }

            @Override
            public void onFullScreenChanged(boolean isFullScreen) {
                Log.d(TAG, "onFullScreenChanged, inFullScreen = " + isFullScreen);
                // Sound is on only in full-screen mode and muted otherwise.
                if (isFullScreen) {
                    mNativeMediaADData.setVolumeOn(true);
                } else {
                    mNativeMediaADData.setVolumeOn(false);
                }
            }
        });

        // The content is wrap_content wide and a fixed 300 dp tall, converted through dpToPx.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(300));

        setContentView(adView, params);

        return adView;
    }

    @Override
    public void show()
    {
        super.show();

        // Exposure is reported against the root view after super.show has put it on screen; every
        // call to show reports success again.
        mNativeMediaADData.play();
        mNativeMediaADData.onExposured(mAdView);
        mAdListener.onShowSuccess();
    }

    public void destroy()
    {
        // Goes through dismiss, so destruction uses the same dismiss listener as the close button.
        dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not close it; only the close button, the back key or
        // destroy do.
        setCanceledOnTouchOutside(false);
    }
}
