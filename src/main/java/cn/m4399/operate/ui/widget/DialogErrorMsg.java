/*
 * Shows an error dialog whose message puts a result code and a message on two lines, with one
 * close button that dismisses it.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;

import cn.m4399.recharge.util.ResUtils;

public class DialogErrorMsg extends DialogCommon {
    public DialogErrorMsg(Context context, int code, String msg) {
        super(context);
        // Passing only a left listener makes the single close label land on the left button.
        setupDialogWithListeners(buildErrorInfo(code, msg), null, new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                dismiss();
            }
        });
    }

    private DialogCommon.DialogInfo buildErrorInfo(int code, String msg) {
        DialogCommon.DialogInfo dialogInfo = new DialogCommon.DialogInfo();
        dialogInfo.title = getText("m4399_ope_check_error");
        dialogInfo.buttons = new String[]{getText("m4399_ope_close")};

        // Each part comes from a localized format string, and the two parts are joined by a
        // newline.
        String codeInfo = String.format(getText("m4399_ope_result_code"), code);
        String msgInfo = String.format(getText("m4399_ope_result_msg"), msg);
        dialogInfo.message = codeInfo + "\n" + msgInfo;

        return dialogInfo;
    }

    private String getText(String key) {
        return ResUtils.getString(key);
    }
}
