/*
 * Instruction dialog that shows a title and text set by the caller, with a close button that
 * dismisses it; touches outside do not close it.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.util.ResUtils;

public class FtnnInstructDialog extends Dialog {
    public FtnnInstructDialog(Context context) {
        super(context, ResUtils.getStyleId("m4399DialogStyle"));
        setContentView(ResUtils.getLayoutId("m4399_rec_dialog_instruction"));
        setCanceledOnTouchOutside(false);
        bindCloseButton();
    }

    private void bindCloseButton() {
        Button closeBtn = (Button) findViewById(ResUtils.getViewId("ins_close"));
        // The close button is used without a null check, so the layout must contain it or
        // construction fails.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Both setters do nothing when their text view is absent from the layout.
     */
    public void setInstructTitle(String title) {
        TextView titleText = (TextView) findViewById(ResUtils.getViewId("int_title"));
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setInstructText(String text) {
        TextView instructionText = (TextView) findViewById(ResUtils.getViewId("instruction"));
        if (instructionText != null) {
            instructionText.setText(text);
        }
    }
}
