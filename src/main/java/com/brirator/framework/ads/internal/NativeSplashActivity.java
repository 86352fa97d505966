/*
 * Shows a full-screen native splash ad from a NativeSplash looked up by the intent's int extra
 * "id", then closes after a five-second countdown or a skip tap. onCreate picks one of three
 * layouts by which of the icon URL and image URL are non-empty. Each show method binds the ad's
 * text and images, makes the whole root clickable, and reports exposure and show success. The
 * countdown starts only after that, since it needs the skip view the layout supplies. The canJump
 * flag, shared by close, onPause and onResume, holds finishing until the activity is in the
 * foreground, and onDestroy reports onClose unless a show failure was already reported.
 */
package com.brirator.framework.ads.internal;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirator.framework.LyPlugin;
import com.brirator.framework.LySdk;
import com.brirator.framework.R;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.utils.SysConfig;

public class NativeSplashActivity extends Activity {

    private static final String TAG = "lyads";

    /**
     * Starts as the blank FrameLayout set in onCreate; each show method re-points it at the
     * inflated layout's root, which is the view made clickable, passed to onExposured and unhooked
     * in onDestroy.
     */
    ViewGroup mLayout;
    NativeSplash mNativeSplash;
    /**
     * Two-step close gate: a close() while this is false only sets it, so the activity finishes on
     * a second close() or on the next onResume after such a call.
     */
    boolean canJump = false;
    /**
     * Set whenever onShowFailed was sent, so onDestroy does not also send onClose.
     */
    boolean mShowFailed = false;
    CountDownTimer mCountDownTimer;
    TextView mSkipView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(LyPlugin.getFrameworkResourceIdentifier("ly_SplashTheme", "style"));
        mLayout = new FrameLayout(this);
        setContentView(mLayout,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // No splash for the id: finish without any listener call, and onDestroy sends no onClose
        // because mNativeSplash is null.
        if (!initParams()){
            finish();
            return ;
        }

        // Layout choice: icon and image go to showAd2, icon only to showAd, image only to showAd3;
        // for example an ad with an empty icon URL and a poster URL gets the poster-only layout.
        try {
            if (!TextUtils.isEmpty(mNativeSplash.mNativeAd.getIconUrl())) { // 有图标
                if (!TextUtils.isEmpty(mNativeSplash.mNativeAd.getImgUrl())) {
                    showAd2();
                } else {
                    showAd();
                }
            } else if (!TextUtils.isEmpty(mNativeSplash.mNativeAd.getImgUrl())) {
                showAd3();
            } else {
                // Neither URL is present, so there is nothing to draw: report failure and finish
                // before any timer exists.
                mShowFailed = true;
                mNativeSplash.mAdListener.onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "native data error"));
                finish();
                return;
            }

            // The timer is created after the show method because createCountDownTimer makes
            // mSkipView visible and needs it assigned.
            final long countDown = 5 * 1000;
            createCountDownTimer(countDown);
        } catch (Throwable e ) {
            // Any exception from layout binding or listener calls ends as a show failure.
            mShowFailed = true;
            mNativeSplash.mAdListener.onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "native error"));
            finish();
        }
    }

    private boolean initParams() {
        boolean succ = false;
        // A failed lookup or any exception is reported as false; a missing extra is passed on as
        // -1.
        try {
            int id = getIntent().getIntExtra("id", -1);
            mNativeSplash = NativeSplash.fetchNativeSplash(id);
            if (mNativeSplash == null) {
                return false;
            }
            succ = true;
        } catch (Throwable e) {
        }
        return succ;
    }

    private void createCountDownTimer(final long countDown) {
        // Cancels an earlier timer so only one timer drives close().
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mSkipView.setVisibility(View.VISIBLE);
        // Ticks every 100 ms over the given total, 5000 ms from onCreate.
        mCountDownTimer = new CountDownTimer(countDown, 100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // Shows whole seconds rounded up: 4950 ms left gives 4 + 1 = 5s, and 120 ms left
                // gives 0 + 1 = 1s.
                mSkipView.setText("跳过" + (millisUntilFinished / 1000 + 1) + "s");
            }

            @Override
            public void onFinish() {
                // Timer expiry goes through the same gate as the skip tap.
                close();
            }
        };
        mCountDownTimer.start();
    }


    /**
     * Fills in the host app's name, version name and launcher icon; each view is null-checked
     * because only some layouts contain it, and a missing package leaves the icon unchanged.
     */
    public void initAppInfoView() {
        TextView titleView = (TextView) findViewById(R.id.app_title);
        if (titleView != null)
            titleView.setText(SysConfig.getAppName());
        TextView descView = (TextView) findViewById(R.id.app_desc);
        if (descView != null)
            descView.setText(SysConfig.getVersionName());

        ImageView iconView = (ImageView) findViewById(R.id.app_icon);
        if (iconView != null) {
            PackageManager pm = LySdk.getInstance().getApplication().getPackageManager();
            try {
                iconView.setImageDrawable(pm.getPackageInfo(SysConfig.getPackageName(), 0).applicationInfo.loadIcon(pm));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Icon and text layout; these views are not null-checked, so a missing view throws into
     * onCreate's catch and becomes a show failure.
     */
    public void showAd() { // 图标广告
        setContentView(R.layout.ly_native_splash);
        initAppInfoView();
        mSkipView = (TextView) findViewById(R.id.skip_view);
        // Hidden until createCountDownTimer makes it visible.
        mSkipView.setVisibility(View.INVISIBLE);
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        TextView idTitle = (TextView)findViewById(R.id.tv_title);
        TextView idDesc = (TextView)findViewById(R.id.tv_desc);
        ImageView idIcon = (ImageView)findViewById(R.id.img_icon);
        idTitle.setText((mNativeSplash.mNativeAd.getTitle() != null) ? mNativeSplash.mNativeAd.getTitle() : "");
        idDesc.setText((mNativeSplash.mNativeAd.getDesc() != null) ? mNativeSplash.mNativeAd.getDesc() : "");
        try {
            // Image load errors are ignored; the ad still counts as shown.
            Glide.with(this).load(mNativeSplash.mNativeAd.getIconUrl()).into(idIcon);
        } catch (Throwable e) {

        }

        // setContentView replaced the original FrameLayout, so the inflated root is taken from the
        // content frame.
        mLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        // The whole screen is the click target; each tap goes to both the ad and the listener and
        // does not close the activity.
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNativeSplash.mNativeAd.onClicked(v);
                mNativeSplash.mAdListener.onClicked();
            }
        });
        // Exposure is reported before onShowSuccess, and both happen before the countdown begins.
        mNativeSplash.mNativeAd.onExposured(mLayout);
        mNativeSplash.mAdListener.onShowSuccess();
    }

    /**
     * Poster layout with icon and text; every bound view is null-checked, so the layout may leave
     * any of them out.
     */
    public void showAd2() { // 大图广告，带图标
        setContentView(R.layout.ly_native_splash2);
        initAppInfoView();
        mSkipView = (TextView) findViewById(R.id.skip_view);
        mSkipView.setVisibility(View.INVISIBLE);
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        TextView idTitle = (TextView)findViewById(R.id.tv_title);
        TextView idDesc = (TextView)findViewById(R.id.tv_desc);
        ImageView idIcon = (ImageView)findViewById(R.id.img_icon);
        ImageView idPoster = (ImageView)findViewById(R.id.img_poster);

        if (idTitle != null)
            idTitle.setText((mNativeSplash.mNativeAd.getTitle() != null) ? mNativeSplash.mNativeAd.getTitle() : "");
        if (idDesc != null)
            idDesc.setText((mNativeSplash.mNativeAd.getDesc() != null) ? mNativeSplash.mNativeAd.getDesc() : "");
        if (idIcon != null) {
            try {
                Glide.with(this).load(mNativeSplash.mNativeAd.getIconUrl()).into(idIcon);
            } catch (Throwable e) {

            }
        }
        if (idPoster != null) {
            try {
                Glide.with(this).load(mNativeSplash.mNativeAd.getImgUrl()).into(idPoster);
            } catch (Throwable e) {

            }
        }

        mLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNativeSplash.mNativeAd.onClicked(v);
                mNativeSplash.mAdListener.onClicked();
            }
        });
        mNativeSplash.mNativeAd.onExposured(mLayout);
        mNativeSplash.mAdListener.onShowSuccess();
    }

    /**
     * Poster-only layout with no app info or text; an image load error is printed and the ad still
     * reports success.
     */
    private void showAd3() { // 大图广告，无图标
        setContentView(R.layout.ly_native_splash3);
        mSkipView = (TextView) findViewById(R.id.skip_view);
        mSkipView.setVisibility(View.INVISIBLE);
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        ImageView idPoster = (ImageView)findViewById(R.id.img_poster);
        try {
            Glide.with(this).load(mNativeSplash.mNativeAd.getImgUrl()).into(idPoster);
        } catch (Throwable e) {
            e.printStackTrace();

        }

        mLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNativeSplash.mNativeAd.onClicked(v);
                mNativeSplash.mAdListener.onClicked();
            }
        });
        mNativeSplash.mNativeAd.onExposured(mLayout);
        mNativeSplash.mAdListener.onShowSuccess();
    }

    /**
     * Reached by a skip tap or timer expiry. After onResume the flag is already true, so one call
     * finishes. Example: the user taps the ad and leaves, onPause clears the flag, the timer then
     * ends and close() only sets it, and on return onResume finishes.
     */
    public void close() {
        if (canJump) finish();
        else canJump = true;
    }

    @Override
    protected void onPause() {
        // Requests no transition animation.
        overridePendingTransition(0, 0);
        super.onPause();
        // Cleared so a close() that arrives while in the background only sets the flag.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A close() that arrived while paused finishes the activity now.
        if (canJump) close();
        canJump = true;
    }

    @Override
    protected void onDestroy() {
        // Only a fetched splash that did not already report failure gets onClose.
        if (mNativeSplash != null && !mShowFailed) {
            mNativeSplash.mAdListener.onClose();
        }
        // Cancelling keeps a late onFinish from calling close() after destruction.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (mSkipView != null) {
            mSkipView.setOnClickListener(null);
        }
        if (mLayout != null) {
            mLayout.setOnClickListener(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home key events are consumed by returning true, so the back key does not finish
        // the splash; other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
