/*
 * SMS payment hint dialog with cancel and pay buttons whose click handlers come from the caller.
 * It never dismisses itself, so those handlers must close it, and a button missing from the layout
 * is skipped.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.m4399.recharge.util.ResUtils;

public class FtnnSmsDialog extends Dialog {
    public FtnnSmsDialog(Context context) {
        super(context, ResUtils.getStyleId("m4399DialogStyle"));
        setContentView(ResUtils.getLayoutId("m4399_rec_dialog_duanxin_hint"));
    }

    public void setCancelListener(View.OnClickListener listener) {
        final Button cancelBtn = (Button) findViewById(ResUtils.getViewId("sms_hint_cancel"));
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(listener);
        }
    }

    public void setPayListener(View.OnClickListener listener) {
        final Button payBtn = (Button)findViewById(ResUtils.getViewId("sms_hint_pay"));
        if(payBtn != null){
            payBtn.setOnClickListener(listener);
        }
    }

}
