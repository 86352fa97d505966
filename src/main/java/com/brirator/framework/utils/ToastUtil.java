/*
 * Shows short messages through one shared Toast that is created lazily from the LySdk application
 * context and reused afterwards. Each call resets that toast's duration and text and shows it
 * again.
 */
package com.brirator.framework.utils;

import android.content.Context;
import android.widget.Toast;

import com.brirator.framework.LySdk;

public class ToastUtil {

    private static Toast sToast;

    public static void show(String text){
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * 提示
     * @param text
     * @param duration    see{Toast.LENGTH_SHORT,Toast.LENGTH_LONG}
     */
    public static void show(String text, int duration){
        Toast toast = getToast();
        if(toast != null){
            toast.setDuration(duration);
            // String.valueOf turns a null text into the word "null" instead of failing.
            toast.setText(String.valueOf(text));
            toast.show();
        }
    }

    /**
     * Returns null while LySdk has no context, which turns show into a no-op until a context
     * exists.
     */
    private static Toast getToast(){
        if(sToast == null) {
            Context context = LySdk.getInstance().getApplicationContext();
            if(context != null) {
                synchronized(ToastUtil.class) {
                    sToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                }
            }
        }
        return sToast;
    }


}
