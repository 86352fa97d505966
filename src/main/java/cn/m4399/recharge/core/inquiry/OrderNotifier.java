/*
 * Builds the status-bar notification for a finished offline order, picking the title, ticker and
 * body from localized string resources by success or failure. A notification comes back only for a
 * non-null Activity that is not finishing; every other case returns null. The ticker reads the
 * game name from RechargeSettings, so the settings must be built first, or that call fails on
 * missing params.
 */
package cn.m4399.recharge.core.inquiry;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.OrderRecord;
import cn.m4399.recharge.util.ResUtils;

public class OrderNotifier {
    /**
     * Static, so it is shared by all instances; it is raised before each build. OrderInquirer uses
     * the result as the notification id, so ids run 1, 2, 3 within a process.
     */
    private static int notificationCount = 0;

    private String buildTickerMessage(boolean paySuccess) {
        String gameName = RechargeSettings.getInstance().getGameName();
        String messageFormat = getResString(paySuccess
                ? "m4399_rec_ntf_ticker_text_success"
                : "m4399_rec_ntf_ticker_text_failed");
        // The game name fills the success or failure template.
        return String.format(messageFormat, gameName);
    }

    /**
     * Build an notification for msg
     *
     * @param activity Use activity for the context
     * @param order    latest record of order
     * @return notification
     */
    public Notification buildNotification(Context activity, OrderRecord order) {
        if (activity == null || !(activity instanceof Activity)) {
            return null;
        }
        if (((Activity) activity).isFinishing()) {
            return null;
        }

        boolean paySuccess = order.isSuccess();

        return new NotificationCompat.Builder(activity)
                // Notification bar display
                .setTicker(buildTickerMessage(paySuccess))
                // Min drawable of notification
                .setSmallIcon(ResUtils.getDrawableId("m4399_rec_small_ftnn_logo"))
                // Large drawable of notification
                .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(),
                        getAppIcon(activity)))
                        // Title of notification
                .setContentTitle(buildTickerText(paySuccess))
                        // Content of notification
                .setContentText(buildContentText(order.getSubject(), paySuccess))
                        // Sound, vibrate
                .setDefaults(Notification.DEFAULT_ALL)
                        // Time and date stamp of notification
                .setWhen(System.currentTimeMillis())
                        // Auto clear up when clicked
                .setAutoCancel(true)
                        // Addition contain count
                .setNumber(++notificationCount)
                .build();
    }

    private int getAppIcon(Context activity) {
        PackageManager pm = activity.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    activity.getPackageName(), 0);
            // The app's launcher icon becomes the large icon.
            return appInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to 0 when the package can't be found, so decodeResource then gets resource id
        // 0.
        return 0;
    }

    private String buildTickerText(boolean paySuccess) {
        return paySuccess ? getResString("m4399_rec_ntf_content_title_success")
                : getResString("m4399_rec_ntf_content_title_failed");
    }

    private String buildContentText(String content, boolean paySuccess) {
        // Each + in the subject becomes the localized connector, so A+B becomes A, the connector,
        // then B. A null subject throws here, because replace is called on it directly.
        content = content.replace("+", getResString("m4399_rec_ntf_content_and"));

        String formatKey = paySuccess ? "m4399_rec_ntf_content_success_text"
                : "m4399_rec_ntf_content_failed_text";
        return String.format(getResString(formatKey), content);
    }

    private String getResString(String key) {
        return ResUtils.getString(key);
    }

}
