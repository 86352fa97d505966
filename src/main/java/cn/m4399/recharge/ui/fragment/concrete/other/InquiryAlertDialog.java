/*
 * Dialog shown while a payment inquiry is pending, offering cancel and continue buttons whose
 * click listeners are supplied by the caller.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.m4399.recharge.util.ResUtils;

/**
 * 用户在支付查询期间放弃放开时弹出的对话框
 * {@link InquiryFragment}
 */
public class InquiryAlertDialog extends Dialog {

    private View.OnClickListener continueListener;
    private View.OnClickListener cancelListener;

    /**
     * Package-private, so only classes in this package create it; the dialog style is looked up
     * through ResUtils.
     */
    InquiryAlertDialog(Context context) {
        super(context, ResUtils.getStyleId("m4399InquiryAlertDialogStyle"));
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setContinueListener(View.OnClickListener continueListener) {
        this.continueListener = continueListener;
    }

    /**
     * Listeners are bound when the dialog is first created by show, so they must be set before
     * show. A listener left null leaves its button without a handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayoutId("m4399_rec_dialog_inquiry_alert"));

        if (null != cancelListener) {
            findViewById(ResUtils.getViewId("m4399_id_inquiry_btn_cancel")).setOnClickListener(cancelListener);
        }
        if (null != continueListener) {
            findViewById(ResUtils.getViewId("m4399_id_inquiry_btn_continue")).setOnClickListener(continueListener);
        }
    }

}
