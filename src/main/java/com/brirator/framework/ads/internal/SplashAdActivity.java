/*
 * Hosts a splash ad whose drawing is left to a show callback. onCreate fetches a SplashAdParam
 * through AdManager by the intent's int extra "id" and passes this activity to the callback.
 * getRootLayout returns the full-screen FrameLayout set as content, and onShowSuccess cancels the
 * 5000 ms timeout that would otherwise call close(). close, onPause and onResume share the canJump
 * gate, so finishing waits until the activity is in the foreground.
 */
package com.brirator.framework.ads.internal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.brirator.framework.LyPlugin;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.AdManager;

public class SplashAdActivity extends Activity {

    private static final String TAG = "lyads";
    private FrameLayout mLayout;
    /**
     * Time the ad has to report success before close() is called.
     */
    private static int AD_TIME_OUT = 5000;
    private boolean canJump = false;
    private SplashAdParam mSplashAdParam;
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(LyPlugin.getFrameworkResourceIdentifier("ly_SplashTheme", "style"));
        mLayout = new FrameLayout(this);
        setContentView(mLayout,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Nothing was fetched: finish with no listener call; onDestroy also skips onClose because
        // the param is null.
        if (!initParams()){
            finish();
            return ;
        }

        try {
            // show runs before mHandler is assigned, so onShowSuccess must not be called from
            // inside it.
            mSplashAdParam.showSplashCallback.show(this);
            // The no-argument Handler binds to the looper of the thread running onCreate.
            mHandler = new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    if (msg.what == 1) {
                        close();
                    }
                }
            };
            // Unless onShowSuccess removes it, message 1 arrives after 5000 ms and calls close(),
            // which finishes at once in the foreground.
            mHandler.sendEmptyMessageDelayed(1, AD_TIME_OUT);
        } catch (Throwable e) {
            // A failure in show or in handler setup is reported; onDestroy still sends onClose
            // because the param is set.
            mSplashAdParam.adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "sdk 错误"));
            finish();
        }
    }

    private boolean initParams() {
        boolean succ = false;
        try {
            int id = getIntent().getIntExtra("id", -1);

            mSplashAdParam = AdManager.getInstance().fetchSplashAdParam(id);
            if (mSplashAdParam == null) {
                return false;
            }
            succ = true;
        } catch (Throwable e) {
        }
        return succ;
    }

    public FrameLayout getRootLayout() {
        return mLayout;
    }

    public void onShowSuccess() {
        // Removes the pending timeout, so the timeout no longer closes the activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Same two-step gate as NativeSplashActivity: one call sets canJump, and a second call or the
     * next onResume finishes.
     */
    public void close() {
        if (canJump) finish();
        else canJump = true;
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canJump) close();
        canJump = true;
    }

    @Override
    protected void onDestroy() {
        // Pending timeout removed so it cannot fire after destruction.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (mSplashAdParam != null) {
            mSplashAdParam.adParamInternal.getAdListener().onClose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
