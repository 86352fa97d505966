/*
 * The app's update hook: LySdk looks it up by name and calls doUpdate with the first activity,
 * three seconds after it starts. It hands the activity to the upgrade controller, which checks for
 * a new version and, if there is one, offers it in its dialogs.
 */
package com.brirator.framework.utils;

import android.app.Activity;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.control.update.UpgradeController;

public class AppUpdateUtil {

    public static void doUpdate(Activity activity) {
        OperateCenterConfig.getConfig().setAppContext(activity);
        // The controller shows its dialogs on the activity it was made with: this one.
        UpgradeController.release();
        UpgradeController.getInstance(activity).autoCheckUpdate();
    }
}
