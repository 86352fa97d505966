/*
 * Starts the one-time activation check for a game. It records the app context, game id and debug
 * flag on the shared ActivationManager, fills Utils with the app context and package name, and
 * opens the Cache preferences. When the stored enable flag is not yet true, it shows a
 * non-cancelable loading dialog and hands off to Utils.checkActivation with an ActivationCallback.
 */
package cn.m4399.activation.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import m4399activation.ActivationCallback;
import m4399activation.ActivationManager;
import m4399activation.Cache;
import m4399activation.Utils;

public class GameActivation {
    public static void activate(Activity activity, String gameId, boolean debug) {
        ActivationManager activation = ActivationManager.Holder.INSTANCE;
        // 激活流程已启动，或参数无效
        if (activation.started || null == activity || activity.isFinishing() || TextUtils.isEmpty(gameId)) {
            return;
        }
        activation.context = activity.getApplicationContext();
        activation.gameId = gameId;
        activation.debug = debug;
        // 初始化本地化资源、配置信息
        Context applicationContext = activity.getApplicationContext();

        Utils.appContext = applicationContext.getApplicationContext();
        Utils.packageName = applicationContext.getPackageName();

        // 初始化缓存
        Cache cache = Cache.Holder.INSTANCE;
        cache.init(activity.getApplication(), "cn.m4399.activation".replace("\\.", "_"));
        // When the flag is already true, nothing further runs and started stays false, so a later
        // call reads the cache again.
        if (!cache.preferences.getBoolean("CODE_ENABLE_KEY", false)) {
            // 尚未激活，显示等待界面
            if (Utils.loadingDialog == null || Utils.loadingDialog.get() == null) {
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(Utils.getId("m4399single_dialog_check_loading", "layout"));
                dialog.setCancelable(false);
                dialog.show();
                Utils.loadingDialog = new WeakReference<>(dialog);
            }
            Utils.checkActivation(activity, new ActivationCallback(activation, activity));
            activation.started = true;
        }
    }
}
