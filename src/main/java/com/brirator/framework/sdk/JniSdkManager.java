/*
 * Static bridge between native game code and the Java SDK layer. The native declarations are
 * implemented in native code and are called from Java. The plain static methods are called from
 * native code and mostly forward to the LySdk singleton. Asynchronous SDK results, such as exit
 * confirmation, anti-addiction info and market jumps, return through callbacks that call the
 * matching native method.
 */
package com.brirator.framework.sdk;

import android.content.Context;

import com.brirator.framework.LyActivityLoader;
import com.brirator.framework.LySdk;
import com.brirator.framework.utils.Rect;

public class JniSdkManager {
	
	/**
	 * These native entry points are implemented outside Java, so calling one before its native
	 * library is loaded throws UnsatisfiedLinkError.
	 */
	public static native void nativeInit(int gameScreenOrientation);
	public static native void nativeSetSplashScreen(boolean exist);

	public static native void nativeFirstActivityInit();
	public static native void nativeUpdate();
	
	public static native void nativeOnBecameForeground();
	public static native void nativeOnBecameBackground();
	
	public static native void nativeOnSplashScreenFinish();

    public static native void nativeOnExitGame(boolean gameExit);
    
    public static native void nativeGetAntiAddictionInfoResult(int result, String json, int remainTime);
    public static native void nativeOnOpenMiniAppReturn(boolean success);
    public static native void nativeOnJumpMarketReturn(boolean success);
    
    public static void removeSplashScreen() {
    	LyActivityLoader.removeSplashScreen();
    }
	
    public static Context getApplication() {
		return LySdk.getInstance().getApplication();
	}
   
    public static Context getApplicationContext() {
    	return LySdk.getInstance().getApplication().getApplicationContext();
    }
    
    /**
     * Returns the absolute path of the application's internal files directory, taken from the
     * application that LySdk holds.
     */
    public static String getWritablePath()
    {
        return LySdk.getInstance().getApplication().getFilesDir().getAbsolutePath();
    }
    
    public static boolean checkAppInstalled(String packageName)
    {
        return LySdk.getInstance().checkAppInstalled(packageName);
    }
    
    public static void showToast(String tips) {
    	LySdk.getInstance().showToast(tips);
    }
    
    /**
     * 是否打开应用推荐。
     */
    public static boolean isMoreGame() {
        return LySdk.getInstance().isMoreGame();
   }
    
    /**
     * 打开应用推荐。
     */
    public static void openMoreGame() {
        LySdk.getInstance().openMoreGame();
   }
    
    /**
     * 是否打开退出游戏。
     */
    public static boolean isExitGame() {
        return LySdk.getInstance().isExitGame();
    }
    
    /**
     * 打开退出游戏。
     */
    public static void openExitGame() {
        // Nothing is returned here; the callback later passes LySdk's exit decision to native code
        // through nativeOnExitGame.
        LySdk.getInstance().openExitGame(new LySdk.ExitGameCallback() {
			@Override
			public void onExitGame(boolean isExitGame) {
				nativeOnExitGame(isExitGame);
			}
		});
    }
    
    /**
     * 执行获取防沉迷信息。
     */
    public static void doGetAntiAddictionInfo() {
        // Both outcomes go through the same native method: success reports result 1 with the info
        // JSON and the remaining time, and failure reports the error code with an empty string and
        // a remaining time of -1.
        LySdk.getInstance().doGetAntiAddictionInfo(new LySdk.GetAntiAddictionInfoCallback() {
			@Override
			public void onSuccess(String antiAddictionInfoJson, int remainTime) {
				nativeGetAntiAddictionInfoResult(1, antiAddictionInfoJson, remainTime);
			}
			@Override
			public void onFailure(int errorCode) {
				nativeGetAntiAddictionInfoResult(errorCode, "", -1);
			}
		});
    }
    
    
    /**
     * 打开应用信息界面。
     */
    public static void showAppInfo() {
        LySdk.getInstance().showAppInfo();
    }
    
    /**
     * 检测是否可以跳转应用商店。
     */
    public static boolean checkJumpMarket(int marketNeed) {
    	return LySdk.getInstance().checkJumpMarket(marketNeed);
    }
    
    /**
     * 跳转应用商店。
     */
    public static boolean jumpMarket(int marketNeed, String packageName, boolean isAutoComment) {
        // The return value is LySdk's immediate answer; the callback later reports true through
        // nativeOnJumpMarketReturn, and this callback never reports false.
        return LySdk.getInstance().jumpMarket(new LySdk.JumpMarketCallback() {
			@Override
			public void onJumpReturn() {
				nativeOnJumpMarketReturn(true);
			}
        }, marketNeed, packageName, isAutoComment);
    }
    
    /**
     * 是否开启小程序。
     */
    public static boolean isOpenMiniApp(int sharePlatform) {
    	return LySdk.getInstance().isOpenMiniApp(sharePlatform);
    }
    
    /**
     * 开启小程序。
     */
    public static boolean openMiniApp(int sharePlatform, String params) {
    	return LySdk.getInstance().openMiniApp(sharePlatform, params);
    }
    
    /**
     * 微商户。
     */
    public static boolean openWhShare(int sharePlatform, String params1, String params2, String params3, String params4, String params5) {
    	return LySdk.getInstance().openWhShare(sharePlatform, params1, params2, params3, params4, params5);
    }
    
    /**
     * 启动系统浏览器。
     */
    public static boolean openSysWebBrowser(String url) {
    	return LySdk.getInstance().openSysWebBrowser(url);
    }
    
    /**
     * App市场。
     */
    public static boolean downApp(String params1, String params2, String params3, String params4, boolean isShowNotification, boolean isFinishedRestart) {
    	return LySdk.getInstance().downApp(params1, params2, params3, params4, isShowNotification, isFinishedRestart);
    }
    
    public static boolean hasVibrator() {
    	return LySdk.getInstance().hasVibrator();
    }
    
    /**
     * Both values are passed to LySdk unchanged, and LySdk's vibrate decides what they mean.
     */
    public static void vibrate(int milliseconds, int repeat) {
    	LySdk.getInstance().vibrate(milliseconds, repeat);
    }
    
    public static void cancelVibrate() {
    	LySdk.getInstance().cancelVibrate();
    }
    
    /**
     * Flattens the safe-area Rect into a four-element array ordered left, top, right, bottom, and
     * returns null when LySdk reports no insets.
     */
    public static float[] getSafeInsets() {
    	 Rect rect = LySdk.getInstance().getSafeInsets();
    	 if (rect != null) {
    		 return new float[] {rect.left, rect.top, rect.right, rect.bottom};
    	 }
    	 return null;
    }
}
