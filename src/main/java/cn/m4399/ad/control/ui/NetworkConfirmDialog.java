package cn.m4399.ad.control.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.m4399.ad.core.AdEnvironment;

/**
 * Asks before a download on a mobile network. On Wi-Fi, or with the warning turned off
 * (AdOptions.ifShowNetworkWarning), the answer is yes at once.
 */
public class NetworkConfirmDialog {

    /**
     * @param texts The title, the positive and the negative button's string resources.
     */
    public static void confirm(Activity activity, int[] texts, DialogInterface.OnClickListener listener) {
        if (!AdEnvironment.getInstance().getOptions().showsNetworkWarning() || isOnWifi(activity)) {
            listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(texts[0])
                .setPositiveButton(texts[1], listener)
                .setNegativeButton(texts[2], listener)
                .show();
    }

    private static boolean isOnWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
