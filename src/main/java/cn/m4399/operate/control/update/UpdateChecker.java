package cn.m4399.operate.control.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Handler;

import cn.m4399.operate.checksum.FileMd5;
import cn.m4399.operate.model.CheckApkResult;
import cn.m4399.operate.sdk.DeviceManager;
import cn.m4399.recharge.util.DeviceInfo;
import cn.m4399.recharge.util.FileUtils;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.StringUtils;
import cn.m4399.recharge.util.http.HttpStack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Checking for a new version, reporting local apk(md5) to the server, and according to the result returned,
 * decide whether to be fully updated or patch updated.
 * 检查更新，本地 Apk的 Md5 上报服务器，根据内容决定全量更新，还是补丁更新, 或者不更新
 */
public class UpdateChecker {
    private Context context;
    private String apkPath;
    private String storageDir;
    private String apkMd5;
    private Callback callback;
    private final Executor executor;
    private final HttpStack requester;

    UpdateChecker(Context sourceContext, Callback cb, final Handler handler) {
        this.context = sourceContext;
        this.callback = cb;
        this.requester = HttpStack.create();
        this.executor = new Executor() {
            @Override
            public void execute(Runnable cmd) {
                handler.post(cmd);
            }
        };
    }

    /**
     * Preparing local apk md5 for request update.
     * 获取本地 apk，计算md5，以供服务器计算后决定客户端是否更新。
     *
     * @return true: if local apk was got successfully; false: ...
     */
    private boolean prepareLocalApk() {
        if (StringUtils.isEmpty(apkPath)) return false;

        File localApkFile = new File(apkPath);
        if (!localApkFile.exists() || !localApkFile.canRead()) return false;

        apkMd5 = FileMd5.md5(localApkFile);
        return true;
    }

    /**
     * Checking new apk info.
     * 向服务器上报，检查更新信息结果
     */
    private void requestUpgradeCheck() {
        // Take local infos and request to check for update context
        //上报基本信息，md5到服务器，让服务器计算版本信息
        DeviceManager deviceManager = DeviceManager.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("device", deviceManager.getDeviceJson());
        params.put("versioncode", String.valueOf(deviceManager.getOnlineConfig().getVersionCode()));
        params.put("md5File", apkMd5);

        // Parse result
        JSONObject resultJson = requester.requestJson("http://api.example/openapi/check-upgrade.html", params);
        Logger.infoIfLevelAllows("check update context, params: " + params + ", result: " + resultJson);

        // Response
        if (resultJson == null) {
            notifyResult(new CheckApkResult(17, "m4399_ope_update_result_network_error"));
        } else {
            notifyResult(new CheckApkResult(storageDir, resultJson));
        }
    }

    private void checkAndUpdate() {
        if (!resolveApkPath(context) || !prepareLocalApk()) {
            notifyResult(new CheckApkResult(3, "m4399_ope_check_storage_error"));
            return;
        }

        if (!ensureStorageDir()) {
            notifyResult(new CheckApkResult(3, "m4399_ope_check_storage_error"));
            return;
        }

        requestUpgradeCheck();
    }

    /**
     * Prepare directory for storing full apk or patch and local apk.
     * 准备下载Apk或补丁，本地Apk的存放目录.if sdcard available: sdcard/m4399SDK/..., else: cache/...
     */
    private boolean ensureStorageDir() {
        if (FileUtils.isSdCardAvailable()) {
            storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/m4399SDK";
        } else {
            storageDir = context.getCacheDir().getAbsolutePath();
        }

        File dir = new File(storageDir);
        if (!dir.exists()) {
            if (!dir.mkdir()) return false;

            Logger.infoIfLevelAllows("Check Storage finished, patch or new apk storage at " + storageDir);
        }
        return true;
    }

    public static boolean isAutoUpdateEnabled() {
        return DeviceManager.getInstance().getOnlineConfig().isAutoUpdate();
    }

    /**
     * Run a runner to check update.
     */
    public void startCheck() {
        CheckThread checkThread = new CheckThread();
        checkThread.start();
    }

    /**
     * Returns the path of the local apk of the running package.
     *
     * @return the local apk path, or null if it was not resolved.
     */
    public String getApkPath() {
        return apkPath;
    }

    /**
     * Find the local apk of the running package.
     * 获取当前app对应的Apk。
     *
     * @param context source context
     * @return True if find the apk path of the running package, otherwise, False.
     */
    private boolean resolveApkPath(Context context) {
        boolean result = false;

        ApplicationInfo applicationInfo = DeviceInfo.getApplicationInfo(context);
        if (applicationInfo != null) {
            this.apkPath = applicationInfo.sourceDir;
            result = true;
        }

        return result;
    }

    private void notifyResult(final CheckApkResult checkApkResult) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(checkApkResult);
            }
        });
    }

    public interface Callback {
        void onResult(CheckApkResult result);
    }

    /**
     * Check the updating context in the thread.
     */
    private class CheckThread extends Thread implements Runnable {
        @Override
        public void run() {
            super.run();

            checkAndUpdate();
        }
    }
}
