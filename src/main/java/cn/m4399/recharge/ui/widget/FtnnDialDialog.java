/*
 * Dialog with the dial-prompt layout that shows a phone number and two buttons whose click
 * handlers the caller supplies. The dialog never dismisses itself, so those handlers must close
 * it. Each setter does nothing when its view is not in the layout.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.util.ResUtils;

public class FtnnDialDialog extends Dialog {
    public FtnnDialDialog(Context context) {
        super(context, ResUtils.getStyleId("m4399DialogStyle"));
        setContentView(ResUtils.getLayoutId("m4399_rec_dialog_ask_phone"));
    }

    public void setNotNowListener(View.OnClickListener listener) {
        Button notNowBtn = (Button) findViewById(ResUtils.getViewId("not_now"));
        if (notNowBtn != null) {
            notNowBtn.setOnClickListener(listener);
        }
    }

    public void setCallNowListener(View.OnClickListener listener) {
        Button callNowBtn = (Button) findViewById(ResUtils.getViewId("call_now"));
        if (callNowBtn != null) {
            callNowBtn.setOnClickListener(listener);
        }
    }

    /**
     * Only sets the displayed text; nothing here places a call.
     */
    public void setTelNumber(String number) {
        TextView textView = (TextView) findViewById(ResUtils.getViewId("tel_number"));
        if (textView != null) {
            textView.setText(number);
        }
    }

}
