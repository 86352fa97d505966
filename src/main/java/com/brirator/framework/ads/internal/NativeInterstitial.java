/*
 * Shows a native ad as a centred dialog, picking one of three layouts from the assets the ad
 * provides. Each layout builder inflates its view, wires a tap on the whole view to report a click
 * to both the ad and the listener, wires the close icon to dismiss, loads images, then sets the
 * content view and sizes the window. Dismissing by any route runs the dismiss listener, which
 * notifies onClose and destroys the ad; show reports exposure and success after the dialog is
 * displayed.
 */
package com.brirator.framework.ads.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirator.framework.R;
import com.brirator.framework.ads.INativeAd;

public class NativeInterstitial extends Dialog {
    Context mContext;
    INativeAd mNativeAd;
    NativeInterstitialListener mAdListener;
    View mAdView;

    public NativeInterstitial(Context context, INativeAd nativeAd, NativeInterstitialListener adListener) {
        super(context, R.style.ly_InterstitialTheme);
        this.mContext = context;
        this.mNativeAd = nativeAd;
        this.mAdListener = adListener;

        // Layout choice: icon and image plus title and description use the full layout; icon and
        // image without both texts, or an image alone, use layout 3; an icon alone uses layout 2.
        // With neither URL set, nothing is inflated and mAdView stays null.
        if (!TextUtils.isEmpty(mNativeAd.getIconUrl()) && !TextUtils.isEmpty(mNativeAd.getImgUrl())) {
            if (!TextUtils.isEmpty(mNativeAd.getTitle()) && !TextUtils.isEmpty(mNativeAd.getDesc())) {
                mAdView = initAdView();
            } else {
                mAdView = initAdView3();
            }
        } else if (!TextUtils.isEmpty(mNativeAd.getIconUrl())) {
            mAdView = initAdView2();
        } else if (!TextUtils.isEmpty(mNativeAd.getImgUrl())) {
            mAdView = initAdView3();
        }

        // The close buttons, destroy and back-key cancellation all end in dismiss, so this is the
        // single place onClose fires and the ad is released.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAdListener.onClose();
                mNativeAd.destroy();
            }
        });
    }

    /**
     * Converts using the system density, not any context's; for example 10dp at density 2.0 gives
     * 20px, and 1.5dp at density 3.0 rounds 4.5 up to 5.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Measures through the window manager's default display rather than through the context's
     * resources.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    protected View initAdView() {
        Context context = this.getContext();
        // Inflated without a parent; the window parameters set at the end decide its width.
        ViewGroup adView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_native_interstitial, null);

        // A tap anywhere on the ad reports the click to the ad first, then to the listener; the
        // dialog stays open.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNativeAd.onClicked(v);
                mAdListener.onClicked();
            }
        });

        ImageView close = (ImageView) adView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeInterstitial.this.dismiss();
            }
        });

        ImageView logoIv = (ImageView) adView.findViewById(R.id.img_logo);
        ImageView imgIv = (ImageView) adView.findViewById(R.id.img_poster);

        TextView titleTv = (TextView) adView.findViewById(R.id.tv_title);
        TextView descTv = (TextView) adView.findViewById(R.id.tv_desc);

        // Icon failures are ignored silently while poster failures are printed; neither stops the
        // texts from being set, and null texts become empty strings.
        if (mNativeAd != null) {
            try {
                Glide.with(context).load(mNativeAd.getIconUrl()).into(logoIv);
            } catch (Throwable e) {
                // ignore
            }
            try {
                Glide.with(context).load(mNativeAd.getImgUrl()).into(imgIv);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            titleTv.setText(mNativeAd.getTitle() != null ? mNativeAd.getTitle() : "");
            descTv.setText(mNativeAd.getDesc() != null ? mNativeAd.getDesc() : "");
        }

        this.setContentView(adView);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        int gCurrentWidth = dm.widthPixels;
        int gCurrentHeight = dm.heightPixels;
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Width is 90% of the screen and height wraps the content; on a 1080px-wide screen the
        // dialog is 972px wide.
        params.width = (int) (gCurrentWidth * 0.9);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.ly_NoAnimation_Dialog);
        return adView;
    }

    protected View initAdView2() {
        Context context = getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        int gCurrentWidth = dm.widthPixels;
        int gCurrentHeight = dm.heightPixels;

        int width = 0;
        int radius = 0;
        // The shorter side drives the size: portrait takes nine tenths of the width, landscape
        // eight tenths of the height, with the integer division done first. At 1080x1920,
        // 1080/10*9 gives 972 and the icon side is 291; at 1920x1080, 1080/10*8 gives 864 and the
        // icon side is 259.
        if (gCurrentWidth < gCurrentHeight) {
            width = gCurrentWidth / 10 * 9;
            radius = gCurrentWidth / 350;

        } else {
            width = gCurrentHeight / 10 * 8;
            radius = gCurrentHeight / 350;
        }

        ViewGroup adView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_native_interstitial2, null);

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNativeAd.onClicked(v);
                mAdListener.onClicked();
            }
        });

        ImageView logoIv = (ImageView) adView.findViewById(R.id.img_icon);
        TextView descTv = (TextView) adView.findViewById(R.id.tv_desc);
        TextView titleTv = (TextView) adView.findViewById(R.id.tv_title);

        ViewGroup.LayoutParams ip = logoIv.getLayoutParams();
        // Square icon at 30% of the computed width.
        ip.width = ip.height = (int) (width * 0.3);
        logoIv.setLayoutParams(ip);



        if (mNativeAd != null) {
            try {
                Glide.with(context).load(mNativeAd.getIconUrl()).into(logoIv);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        titleTv.setText(mNativeAd.getTitle() != null ? mNativeAd.getTitle() : "");
        descTv.setText(mNativeAd.getDesc() != null ? mNativeAd.getDesc() : "");

        ImageView closeIV = (ImageView) adView.findViewById(R.id.close);

        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeInterstitial.this.dismiss();
            }
        });

        this.setContentView(adView);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The window is a square whose side is 70% of the screen width, so 756px on a 1080px-wide
        // screen, independent of the width used for the icon.
        params.width = (int) (gCurrentWidth * 0.7);
        params.height = params.width;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.ly_NoAnimation_Dialog);
        return adView;
    }

    protected View initAdView3() {

        Context context = this.getContext();

        ViewGroup adView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_native_interstitial3, null);

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNativeAd.onClicked(v);
                mAdListener.onClicked();
            }
        });

        ImageView close = (ImageView) adView.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeInterstitial.this.dismiss();
            }
        });

        // Only the poster is filled here, with no icon or text set, which is why the constructor
        // also sends ads lacking a title or description to this layout.
        ImageView imgIv = (ImageView) adView.findViewById(R.id.img_poster);

        if (mNativeAd != null) {
            try {
                Glide.with(context).load(mNativeAd.getImgUrl()).into(imgIv);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        this.setContentView(adView);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        int gCurrentWidth = dm.widthPixels;
        int gCurrentHeight = dm.heightPixels;

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Same sizing as the full layout: 90% of the screen width, content height, centred.
        params.width = (int) (gCurrentWidth * 0.9);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.ly_NoAnimation_Dialog);
        return adView;
    }

    public void setAdLogo(int resId) {
        ImageView logoIv = (ImageView) findViewById(R.id.ly_interstitial_logo);
        logoIv.setImageResource(resId);
    }

    /**
     * Applies explicit pixel sizes, creating layout params when the view has none.
     */
    public void setAdLogo(int resId, int w, int h) {
        ImageView logoIv = (ImageView) findViewById(R.id.ly_interstitial_logo);
        logoIv.setImageResource(resId);
        ViewGroup.LayoutParams layoutParams = logoIv.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(w, h);
        }
        layoutParams.width = w;
        layoutParams.height = h;
        logoIv.setLayoutParams(layoutParams);
    }

    public void setTipsViewVisible(boolean visible) {
        // Does nothing when the current layout has no tips view; hiding uses INVISIBLE, so the
        // view keeps its space.
        TextView tipsTv = (TextView) findViewById(R.id.ly_interstitial_tips);
        if (tipsTv != null) {
            if (!visible) {
                tipsTv.setVisibility(View.INVISIBLE);
            } else {
                tipsTv.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTipsViewText(String tips) {
        TextView tipsTv = (TextView) findViewById(R.id.ly_interstitial_tips);
        if (tipsTv != null) {
            tipsTv.setText(tips);
        }
    }

    @Override
    public void show() {
        // Displaying first means exposure is reported with the view already on screen; mAdView is
        // whatever the constructor built.
        super.show();
        mNativeAd.onExposured(mAdView);
        mAdListener.onShowSuccess();
    }

    public void destroy() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taps outside the dialog do not close it; cancelling with the back key is still
        // allowed.
        this.setCanceledOnTouchOutside(false);
    }
}
