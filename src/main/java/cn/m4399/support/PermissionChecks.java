/*
 * Checks against the package manager and the state of a context, on the support library's
 * application context.
 */
package cn.m4399.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PermissionChecks {

    public static boolean isAppInstalled(String packageName) {
        return getPackageInfo(packageName) != null;
    }

    /**
     * Whether the app is installed at the given version code or a newer one.
     */
    public static boolean isAppInstalledWithVersion(String packageName, int versionCode) {
        PackageInfo info = getPackageInfo(packageName);
        return info != null && info.versionCode >= versionCode;
    }

    public static boolean canResolveIntent(Intent intent) {
        return SupportSdk.getContext().getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Whether the context is an activity that can still show windows.
     */
    public static boolean isContextAlive(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing()
                && !((Activity) context).isDestroyed();
    }

    private static PackageInfo getPackageInfo(String packageName) {
        try {
            return SupportSdk.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
