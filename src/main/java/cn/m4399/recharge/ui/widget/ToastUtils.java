/*
 * Shows a toast for about the given time in milliseconds: up to 2000 ms is a short toast, more a
 * long one.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(Context context, String text, int durationMs) {
        Toast.makeText(context, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int stringResId, int durationMs) {
        show(context, context.getString(stringResId), durationMs);
    }
}
