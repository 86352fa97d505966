/*
 * A process-wide singleton that the application, the activity loader and the game all call into.
 * Application and activity hooks record the current Application and Activity. In the main process
 * they also load the native library, and foreground, background and per-frame updates are then
 * passed on to JniSdkManager. Game features are set up as Runnables or handler interfaces with
 * fallbacks: exit and more-games, market jump, anti-addiction query, sharing, browser, APK
 * download and vibration. UI work is posted to the UI thread through LyThread, and most features
 * read mActivity, so they depend on activityOnCreate having run. A market jump sets flags that
 * onJumpReturn checks after the app returns to the foreground, so the game's callback fires once
 * per jump.
 */
package com.brirator.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.brirator.framework.sdk.JniSdkManager;
import com.brirator.framework.share.ShareManager;
import com.brirator.framework.ui.AppInfoDialog;
import com.brirator.framework.ui.VideoActivity;
import com.brirator.framework.ui.WebViewActivity;
import com.brirator.framework.utils.AppUtils;
import com.brirator.framework.utils.DownloadManagerUtil;
import com.brirator.framework.utils.Rect;
import com.brirator.framework.utils.SafeInsetsUtils;
import com.brirator.framework.utils.SysConfig;
import com.brirator.framework.utils.ToastUtil;

public class LySdk {
    /**
     * Created lazily by getInstance. The Application and Activity are static, so every caller sees
     * the ones last recorded by the lifecycle hooks.
     */
    static LySdk mInstance = null;
    static Application mApplication = null;
    static Activity mActivity = null;

    /**
     * Set only after applicationOnCreate has loaded the library and called nativeInit. Until then
     * update makes no native call, and in other processes it never does.
     */
    boolean isNativeInit = false;
    /**
     * Game-supplied actions for more-games and exit. Null means no custom action, which isMoreGame
     * and isExitGame report.
     */
    Runnable mOpenMoreGameExecute = null;
    Runnable mOpenExitGameExecute = null;
    GetAntiAddictionInfoHandle mGetAntiAddictionInfoHandle = null;
    JumpMarketHandleInterface mJumpMarketHandleInterface = null;

    /**
     * Callback from the latest openExitGame call. onConfirmExitGame reports to it, whichever path
     * decided the exit.
     */
    ExitGameCallback mExitGameCallback = null;
    JumpMarketCallback mJumpMarketCallbackHandle = null;//处理结果回调
    JumpMarketCallback mJumpMarketCallback = null;//游戏的回调;
    /**
     * Guards the one-time native first-activity setup and the delayed update check, so recreated
     * activities do not repeat them.
     */
    boolean mOnActivityInit = false;
    /**
     * True from a successful jumpMarket until onJumpReturn runs while the app is in the
     * foreground.
     */
    boolean mIsJumpingMarket = false;
    /**
     * Marks that a jump still owes a return report. onJumpReturn calls the game only while this is
     * true and then clears it.
     */
    boolean mIsJumpReturn = false;


    /**
     * Runs init on first access, so LyThread and the default market handler are ready before the
     * instance is handed out.
     */
    static public LySdk getInstance() {
        if (mInstance == null) {
            mInstance = new LySdk();
            mInstance.init();
        }
        return mInstance;
    }


    private LySdk() {
    }


    /**
     * LyThread is prepared before anything posts to it. The default market handler can later be
     * replaced through setJumpMarket.
     */
    public void init() {
        LyThread.init();
        setJumpMarketDefault();
    }


    /**
     * Forwards a tick to native code only once the library is loaded; before that it does nothing.
     */
    public void update() {
        if (isNativeInit == true) {
            JniSdkManager.nativeUpdate();
        }
    }


    public ClassLoader getClassLoader() {
        return getClass().getClassLoader();
    }


    //---------------------------------- Application ----------------------------------
    public Application getApplication() {
        return mApplication;
    }


    /**
     * Records the Application early and passes the base context to AppUtils.init, before
     * applicationOnCreate runs its main-process check through AppUtils.
     */
    public void applicationAttachBaseContext(Application application, Context base) {
        mApplication = application;
        AppUtils.init(base);
    }


    public void applicationOnCreate(Application application) {
        mApplication = application;

        // Only the main process loads the library and calls nativeInit. Other processes of the app
        // skip this and leave isNativeInit false.
        if (AppUtils.isMainProcess() == true) {
            //加载lygame.so
            System.loadLibrary("brirator");

            //NDK初始化
            JniSdkManager.nativeInit(0);
            isNativeInit = true;
        }
    }


    //---------------------------------- Activity ----------------------------------
    public Context getApplicationContext() {
        // Throws NullPointerException if called before an application hook has recorded the
        // Application.
        return mApplication.getApplicationContext();
    }


    public Activity getActivity() {
        return mActivity;
    }


    /**
     * Each new activity replaces the stored one. Only the first also runs the native
     * first-activity setup and schedules doAppUpdate 3000 ms later on LyThread's handler.
     */
    public void activityOnCreate(Activity activity) {
        mActivity = activity;

        if (mOnActivityInit == false) {

            mOnActivityInit = true;

            //初始化
            JniSdkManager.nativeFirstActivityInit();

            //3秒后执行自动更新
            LyThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doAppUpdate();
                }
            }, 3000);
        }
    }


    public void activityOnDestroy(Activity activity) {
        // Clears the reference whichever activity is destroyed, so methods using mActivity see
        // null until the next activityOnCreate.
        mActivity = null;
    }


    public void onBecameForeground() {
        JniSdkManager.nativeOnBecameForeground();
        // Returning to the foreground is also how a finished market jump is detected; onJumpReturn
        // then checks the pending flags after a delay.
        onJumpReturn();
    }


    public void onBecameBackground() {
        JniSdkManager.nativeOnBecameBackground();
    }


    //---------------------------------- 其它 ----------------------------------
    public boolean checkAppInstalled(String packageName) {
        // True when PackageManager returns info for the package. NameNotFoundException, or any
        // other exception, gives false.
        boolean installed = false;
        Context context = getApplicationContext();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                installed = true;
            }
        } catch (Exception ex) {
            installed = false;
        }

        return installed;
    }


    //显示Toast提示信息
    public void showToast(final String text) {
        // Toasts have to be shown on the UI thread, so the text is posted there and the caller's
        // thread does not matter.
        LyThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(text);
            }
        });
    }


    //退出游戏
    //更多游戏;exitgame/moregame
    //---------------------------------- MoreGame/ExitGame ----------------------------------
    public void setOpenMoreGame(Runnable execute) {
        mOpenMoreGameExecute = execute;
    }


    public boolean isMoreGame() {
        return (mOpenMoreGameExecute != null);
    }


    /**
     * The action is read when the post runs on the UI thread. If none is registered by then,
     * nothing happens.
     */
    public void openMoreGame() {
        LyThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOpenMoreGameExecute != null) {
                    mOpenMoreGameExecute.run();
                }
            }
        });
    }


    public void setOpenExitGame(Runnable execute) {
        mOpenExitGameExecute = execute;
    }


    public boolean isExitGame() {
        // True when a custom exit action exists, or when the config property useDefaultExitGame is
        // 1. Example: no action and the property missing gives the default 0, so the result is
        // false.
        boolean result = true;
        if (mOpenExitGameExecute != null) {
            result = true;
        } else {
            //是否使用默认的Exit对话框
            boolean useDefaultExitGame = (SysConfig.getPropertyInt("useDefaultExitGame", 0) == 1);
            if (useDefaultExitGame == true) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }


    public void openExitGame(final ExitGameCallback callback) {
        // Stored first, so every branch below can report through onConfirmExitGame.
        mExitGameCallback = callback;

        LyThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Order of choice: the custom action first. Next, the default dialog when
                // useDefaultExitGame is 1. Otherwise the exit is confirmed at once with true.
                if (mOpenExitGameExecute != null) {
                    mOpenExitGameExecute.run();
                } else {
                    //是否使用默认的Exit对话框
                    boolean useDefaultExitGame = (SysConfig.getPropertyInt("useDefaultExitGame", 0) == 1);
                    if (useDefaultExitGame == true) {
                        openDefaultExitGame();
                    } else {
                        onConfirmExitGame(true);
                    }
                }
            }
        });
    }


    // AntiAddiction
    //---------------------------------- AntiAddiction ----------------------------------
    public void setGetAntiAddictionInfo(GetAntiAddictionInfoHandle handle) {
        mGetAntiAddictionInfoHandle = handle;
    }


    public void doGetAntiAddictionInfo(final GetAntiAddictionInfoCallback callback) {
        // With no handler registered, the callback gets onFailure(0) right away on the caller's
        // thread.
        if (mGetAntiAddictionInfoHandle != null) {
            mGetAntiAddictionInfoHandle.doGetAntiAddictionInfo(callback);
        } else {
            callback.onFailure(0);
        }
    }


    // ExitGame
    //---------------------------------- ExitGame ----------------------------------
    public void openDefaultExitGame() {
        LyThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled by back or outside touch and is built on
                // mActivity, so it needs a live activity.
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.exit_tips)
                        .setMessage(R.string.exit_game)
                        .setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //退出类型(0.结束进程/1.finish当前Activity/2.不做处理/3.finish当前Activity并结束进程)
                                int exitType = SysConfig.getPropertyInt("defaultExitGameType", 0);
                                //结束Activity
                                boolean finishActivity = false;
                                //立即暴力结束当期进程
                                boolean killProcess = false;

                                // The game hears of the confirmation before the activity is
                                // finished or the process is killed, because killProcess ends
                                // everything at once.
                                onConfirmExitGame(true);

                                //Call Default ExitFunc
                                switch (exitType) {
                                    case 0://结束进程
                                        killProcess = true;
                                        break;
                                    case 1://finish当前Activity
                                        finishActivity = true;
                                        break;
                                    case 2://不做处理
                                        break;
                                    case 3://finish当前Activity并结束进程
                                        finishActivity = true;
                                        killProcess = true;
                                        break;
                                }

                                if (finishActivity == true) {
                                    mActivity.finish();
                                }
                                // Killing comes after finish, so type 3 requests the finish first
                                // and then ends the process.
                                if (killProcess == true) {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }
                        })
                        .setNegativeButton(R.string.exit_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Declining reports false to the stored callback.
                                onConfirmExitGame(false);
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        });
    }


    public void onConfirmExitGame(boolean isConfirm) {
        // Does nothing when no callback was given. The stored callback is kept, so later calls
        // report to it again.
        if (mExitGameCallback != null) {
            mExitGameCallback.onExitGame(isConfirm);
        }
    }


    //---------------------------------- ShowAppInfo ----------------------------------
    //显示当前应用信息
    public void showAppInfo() {
        // Builds one CRLF-terminated line per SysConfig value, device identifiers included. The
        // text is assembled on the caller's thread; only the dialog is shown on the UI thread.
        String info = "";
        info += "AppId : " + SysConfig.getAppid();
        info += "\r\n";
        info += "ProjectId : " + SysConfig.getProjectId();
        info += "\r\n";
        info += "ChannelId : " + SysConfig.getChannelId();
        info += "\r\n";
        info += "DeviceId : " + SysConfig.getDeviceId();
        info += "\r\n";
        info += "WifiMac : " + SysConfig.getWifiMac();
        info += "\r\n";
        info += "Imei : " + SysConfig.getImei();
        info += "\r\n";
        info += "Imsi : " + SysConfig.getImsi();
        info += "\r\n";
        info += "Model : " + SysConfig.getModel();
        info += "\r\n";
        info += "OSVersion : " + SysConfig.getOSVersion();
        info += "\r\n";
        info += "PackageName : " + SysConfig.getPackageName();
        info += "\r\n";
        info += "AppName : " + SysConfig.getAppName();
        info += "\r\n";
        info += "VersionName : " + SysConfig.getVersionName();
        info += "\r\n";
        info += "VersionCode : " + SysConfig.getVersionCode();
        info += "\r\n";
        info += "mm_id : " + SysConfig.getMmid();
        info += "\r\n";

        final String finalText = info;
        LyThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AppInfoDialog dialog = new AppInfoDialog(mActivity, finalText);
                dialog.show();
            }
        });
    }


    public void setJumpMarket(final JumpMarketHandleInterface handle) {
        mJumpMarketHandleInterface = handle;
    }


    public void setJumpMarketDefault() { //设置一个默认的跳转方法
        // Opens the market details page for this app's own package, ignoring storeType, storeUrl
        // and allowShare. checkJumpMarket accepts every store type.
        mJumpMarketHandleInterface = new JumpMarketHandleInterface() {
            @Override
            public boolean executeJumpMarket(Activity activity, JumpMarketCallback callback, final int storeType, final String storeUrl, final boolean allowShare) {
                boolean isJump = false;
                try {
                    Uri uri = Uri.parse("market://details?id=" + SysConfig.getPackageName());
                    Intent intentMarket = new Intent(Intent.ACTION_VIEW, uri);
                    intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivityForResult(intentMarket, LyActivityLoader.getNewStartActivityRequestCode());
                    isJump = true;
                    // Sets the pending-return flag directly, since this handler never calls the
                    // callback it is given. The next foreground transition then reports the
                    // return.
                    mIsJumpReturn = true;
                } catch (ActivityNotFoundException exception) {
                    ToastUtil.show("您的手机没有安装Android应用市场");
                    isJump = false;
                }
                return isJump;
            }


            @Override
            public boolean checkJumpMarket(final int storeType) {
                return true;
            }
        };
    }


    public boolean checkJumpMarket(int storeType) {
        // Asks the current handler; false when setJumpMarket has cleared it to null.
        if (mJumpMarketHandleInterface != null) {
            return mJumpMarketHandleInterface.checkJumpMarket(storeType);
        }
        return false;
    }


    public boolean isJumpingMarket() {
        return mIsJumpingMarket;
    }


    public boolean jumpMarket(final JumpMarketCallback callback, final int storeType, final String storeUrl, final boolean allowShare) {
        // The internal callback is created once and reused. Custom handlers call it on return, and
        // it goes through the same delayed foreground check as onBecameForeground.
        if (mJumpMarketCallbackHandle == null) {
            mJumpMarketCallbackHandle = new JumpMarketCallback() {
                @Override
                public void onJumpReturn() {
                    mIsJumpReturn = true;
                    LySdk.this.onJumpReturn();
                }
            };
        }
        if (mJumpMarketHandleInterface != null) {
            // The game's callback is stored before the launch, so it is in place when the return
            // arrives. mIsJumpingMarket is set only when the handler reports a launch.
            mJumpMarketCallback = callback;
            if (mJumpMarketHandleInterface.executeJumpMarket(this.getActivity(), mJumpMarketCallbackHandle, storeType, storeUrl, allowShare) == true) {
                mIsJumpingMarket = true;
                return true;
            }
        }
        return false;
    }


    public void onJumpReturn() {
        // The check runs 100 ms later on LyThread's handler. If the app is still in the background
        // then, nothing changes and the flags wait for the next foreground event.
        LyThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (AppUtils.isBackground() == false) {
                        // Example: after a default jump mIsJumpReturn is true, so coming back
                        // calls the game once and clears it. A later foreground event without a
                        // jump then skips the callback.
                        if (mJumpMarketCallback != null && mIsJumpReturn == true) {
                            mIsJumpReturn = false;
                            mJumpMarketCallback.onJumpReturn();
                        }
                        mIsJumpingMarket = false;
                    }
                }
            }
        }, 100);
    }


    //---------------------------------- Share ----------------------------------
    public boolean isOpenMiniApp(int openType) {
        // Only openType 1 is handled, through the share channel named WeChatShare. Other values
        // give false.
        if (openType == 1) {
            return ShareManager.getInstance().isOpenMiniApp("WeChatShare");
        }
        return false;
    }


    public boolean openMiniApp(int openType, String userName) {
        if (openType == 1) {
            return ShareManager.getInstance().openMiniApp(mActivity, "WeChatShare", userName, "", new ShareManager.OnOpenMiniAppCallback() {
                @Override
                public void openFinish(boolean retData) {
                    // The result of opening reaches native code here, separately from the value
                    // returned to the caller.
                    JniSdkManager.nativeOnOpenMiniAppReturn(retData);
                }
            });
        }
        return false;
    }


    public boolean openWhShare(int type, String title, String contentText, String imageUrl, String videoUrl, String linkUrl) {
        try {
            // Type 0 plays videoUrl with its thumbnail in VideoActivity, and type 1 shows linkUrl
            // titled in WebViewActivity. Other types, or anything thrown while starting, give
            // false.
            if (type == 0) {
                Intent intent = new Intent(mActivity, VideoActivity.class);
                intent.putExtra("thumbnailUrl", imageUrl);
                intent.putExtra("videoUrl", videoUrl);
                mActivity.startActivity(intent);
                return true;
            } else if (type == 1) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("url", linkUrl);//分享链接
                intent.putExtra("title", title);//分享的标题
                mActivity.startActivity(intent);
                return true;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }


    //--------------------------------- 跳转 --------------------------------
    public boolean openSysWebBrowser(String sysWebBrowserUrl) {
        // Null or empty URLs return false without launching. Otherwise any exception from parsing
        // or from no matching activity is printed and reported as false.
        if (TextUtils.isEmpty(sysWebBrowserUrl)) {
            return false;
        }

        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(sysWebBrowserUrl);
            intent.setData(contentUrl);
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    //---------------------------- DownApp -------------------------------
    private long mDownloadId = 0;


    public boolean downApp(final String title, final String desc, final String packageName, final String url, final boolean showDownloadDialog, final boolean autoInstall) {
        // One download at a time: a non-zero mDownloadId makes calls return false until completion
        // or cancel resets it to 0. True is returned as soon as the work is posted, before
        // anything is enqueued.
        if (mDownloadId != 0) {
            return false;
        }

        LyThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog progressDialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
                final DownloadManagerUtil dm = new DownloadManagerUtil(mActivity, new DownloadManagerUtil.DownLoadListener() {
                    @Override
                    public void onCallBack(int progress, long id) {
                        updateDownProgressDialog(progressDialog, progress, packageName, id, autoInstall);
                    }
                });
                // Progress from DownloadManagerUtil's listener goes to updateDownProgressDialog
                // with this same dialog, so the dialog is created even when it is never shown.
                mDownloadId = dm.download(title, desc, packageName, url);

                if (showDownloadDialog == true) {
                    showDownProgressDialog(progressDialog, mDownloadId, dm);
                } else {
                    LyThread.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show("正在下载" + title);
                        }
                    });
                }
            }
        });

        return true;
    }


    private void showDownProgressDialog(final ProgressDialog progressDialog, final long downloadId, final DownloadManagerUtil dm) {
        // Cancel removes the task through DownloadManagerUtil and frees the single download slot.
        // The dialog itself cannot be cancelled by back or outside touch.
        LyThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("正在下载...");
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dm.clearCurrentTask(downloadId);
                        mDownloadId = 0;
                    }
                });
                progressDialog.show();
            }
        });
    }


    private void updateDownProgressDialog(final ProgressDialog progressDialog, final int downLoadProgress, final String packageName, final long id, final boolean autoInstall) {
        // Each progress report is posted to the UI thread. At 100 the slot is freed, the APK is
        // installed if requested, and the dialog is dismissed. Any other value only moves the bar,
        // e.g. 40 fills 40 of the default maximum 100.
        LyThread.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Download directory plus packageName.apk. installApk uses this path only on the
                // pre-N branch.
                String path = DownloadManagerUtil.getApkDownPath(mActivity) + packageName + ".apk";

                if (downLoadProgress == 100) {
                    mDownloadId = 0;
                    if (autoInstall == true) {
                        installApk(mActivity, id, path);
                    }
                    progressDialog.dismiss();
                } else {
                    progressDialog.setProgress(downLoadProgress);
                }
            }
        });
    }


    private void installApk(Context mContext, long id, String path) {

        // Asks DownloadManager for a content URI of the finished download. A null URI only logs an
        // error and no installer is started.
        DownloadManager dManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri downloadFileUri = dManager.getUriForDownloadedFile(id);
        if (downloadFileUri != null) {
            Log.e("DownloadManager", downloadFileUri.toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                install.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
            }
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(install);

        } else {
            Log.e("DownloadManager", "download error");

        }
    }


    //---------------------------------- UtilMethod ----------------------------------
    public void doAppUpdate() {
        ClassLoader classLoader = getClassLoader();
        // Calls AppUpdateUtil.doUpdate(Activity) by reflection as a static method with the current
        // activity. A missing class or method, or a throwing call, is caught silently and no
        // update happens.
        try {
            classLoader.loadClass("com.brirator.framework.utils.AppUpdateUtil")
                    .getMethod("doUpdate", Activity.class)
                    .invoke(null, getActivity());
        } catch (Exception e) {
        }
    }


    //---------------------------------- Other ----------------------------------
    //获取安全区域
    public Rect getSafeInsets() {
        // Uses the current activity, which is null after activityOnDestroy.
        return SafeInsetsUtils.getSafeInsets(mActivity);
    }


    /**
     * Fetched from the Application on first use. Each vibration method calls initVibrator first,
     * so they work in any order.
     */
    private Vibrator mVibrator = null;


    public Vibrator initVibrator() {
        if (mVibrator == null) {
            mVibrator = (Vibrator) mApplication.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return mVibrator;
    }


    public boolean hasVibrator() {
        initVibrator();
        return mVibrator.hasVibrator();
    }


    public void vibrate(int milliseconds, int amplitude) {
        initVibrator();
        // API 26+ uses a one-shot VibrationEffect, whose amplitude must be 1–255 or
        // VibrationEffect.DEFAULT_AMPLITUDE. Older versions vibrate for the duration only and
        // ignore amplitude.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
        } else {
            mVibrator.vibrate(milliseconds);
        }
    }


    public void cancelVibrate() {
        initVibrator();
        mVibrator.cancel();
    }


    //---------------------------------- Interface ----------------------------------
    public interface JumpMarketCallback {
        /**
         * Handlers receive the SDK's internal instance. The game's instance runs at most once per
         * flagged jump.
         */
        void onJumpReturn();
    }


    public interface JumpMarketHandleInterface {
        /**
         * Returns true only when a store was launched; jumpMarket sets mIsJumpingMarket from this
         * result.
         */
        boolean executeJumpMarket(Activity activity, JumpMarketCallback callback, final int storeType, final String storeUrl, final boolean allowShare);

        boolean checkJumpMarket(final int storeType);
    }


    public interface GetAntiAddictionInfoCallback {
        void onSuccess(String key, int operator);

        void onFailure(int operator);
    }


    public interface GetAntiAddictionInfoHandle {
        void doGetAntiAddictionInfo(final GetAntiAddictionInfoCallback callback);
    }


    public interface ExitGameCallback {
        /**
         * True when exit is confirmed; false when the default dialog's negative button is chosen.
         */
        void onExitGame(boolean isExit);
    }


}
