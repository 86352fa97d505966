/*
 * Dialog where the player enters an activation code. Its Builder copies colours and texts onto a
 * new dialog. onCreate inflates the layout, applies any non-empty texts and styles the rich-text
 * title. It then wires GetCodeClickListener, CodeTextWatcher and CommitClickListener, each given
 * this dialog. Back presses are swallowed and outside touches do not cancel it, so only code can
 * close it.
 */
package cn.m4399.activation.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import m4399activation.ActivationManager;
import m4399activation.CodeTextWatcher;
import m4399activation.CommitClickListener;
import m4399activation.GetCodeClickListener;
import m4399activation.Utils;

public class CheckActivationDialog extends Dialog {
    public int accentColor;
    public int titleColor;
    public int buttonColor;
    public int inputColor;

    public String titleText;
    public String labelText;
    public String getCodeText;
    public String commitText;

    public TextView getCodeButton;
    public TextView commitButton;
    public EditText codeInput;

    public CheckActivationDialog(Context context, GetCodeClickListener listener) {
        super(context, Utils.getStyle("m4399ActivationOpacityDialogStyle"));
    }

    public static class Builder {
        public Context context;
        public int accentColor;
        public int titleColor;
        public int buttonColor;
        public int inputColor;
        public String titleText;
        public String labelText;
        public String getCodeText;
        public String commitText;

        public CheckActivationDialog build() {
            // Builder fields are copied as they stand; unset strings stay null, and onCreate then
            // keeps the layout's own texts.
            CheckActivationDialog dialog = new CheckActivationDialog(context, null);
            dialog.accentColor = this.accentColor;
            dialog.titleColor = this.titleColor;
            dialog.buttonColor = this.buttonColor;
            dialog.inputColor = this.inputColor;

            dialog.titleText = this.titleText;
            dialog.labelText = this.labelText;
            dialog.getCodeText = this.getCodeText;
            dialog.commitText = this.commitText;

            return dialog;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are found by resource name; the layout must contain every id looked up here, or
        // the calls below fail on null.
        setContentView(Utils.getId("m4399single_dialog_check_activation", "layout"));
        setCanceledOnTouchOutside(false);

        codeInput = (EditText) findViewById(Utils.getId("m4399single_id_edt_input_code", "id"));
        getCodeButton = (TextView) findViewById(Utils.getId("m4399single_id_tv_get_code", "id"));
        commitButton = (TextView) findViewById(Utils.getId("m4399single_id_tv_commit", "id"));

        // Texts replace the layout defaults only when non-empty.
        if (!TextUtils.isEmpty(getCodeText)) {
            getCodeButton.setText(getCodeText);
        }
        if (!TextUtils.isEmpty(commitText)) {
            commitButton.setText(commitText);
        }
        //设置激活码输入框标签文字
        if (!TextUtils.isEmpty(labelText)) {
            ((TextView) findViewById(Utils.getId("m4399single_id_code_label", "id")))
                    .setText(labelText);
        }

        // --------------------------------------------标题富文本----//
        AlignTextView titleView = (AlignTextView)findViewById(Utils.getId("m4399single_id_tv_title", "id"));
        // Colour, spacing (6dp) and size (16sp) are set before setText, since AlignTextView gives
        // glyphs the colour current when the text is parsed.
        titleView.setTextColor(this.getContext().getResources().getColor(Utils.getId("m4399single_activation_dialog_text_black", "color")));
        titleView.setLineSpacing(6);
        titleView.setTextSize(16);
        if (!TextUtils.isEmpty(this.titleText)) {
            titleView.setText(this.titleText);
        }

        getCodeButton.setOnClickListener(new GetCodeClickListener(this));

        // 激活码输入框的键入监听
        codeInput.addTextChangedListener(new CodeTextWatcher(this));
        commitButton.setOnClickListener(new CommitClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * Reads the context set on ActivationManager, so GameActivation.activate must have run first
     * or context is null. A missing package makes getApplicationInfo throw NameNotFoundException,
     * which is logged and yields false.
     */
    public final boolean checkGameCenterInstalled() {
        try {
            if (ActivationManager.Holder.INSTANCE.context.getPackageManager().getApplicationInfo("com.m4399.gamecenter", 0) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Static form of the check for callers holding only the dialog.
     */
    public static boolean checkGameCenterInstalled(CheckActivationDialog dialog) {
        return dialog.checkGameCenterInstalled();
    }
}
