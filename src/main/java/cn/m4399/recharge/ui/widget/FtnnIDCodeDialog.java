/*
 * Verification-code dialog that shows a code image and a text field. It passes the OK and refresh
 * clicks to listeners from the caller, while Cancel dismisses it directly. The caller reads the
 * typed code with getInputCode, can clear it, and can toggle a message view.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.util.ResUtils;

public class FtnnIDCodeDialog extends Dialog {
    /**
     * Looked up once in the constructor; getInputCode and clearInput use it without a null check,
     * so the layout must contain the input view.
     */
    private EditText codeEditText;

    public FtnnIDCodeDialog(Context context) {
        super(context, ResUtils.getStyleId("m4399DialogStyle"));
        setContentView(ResUtils.getLayoutId("m4399_rec_dialog_id_verifiy"));
        // Touching outside does not close it; Cancel, back or the caller's own code must.
        setCanceledOnTouchOutside(false);
        bindCancelButton();
        codeEditText = (EditText) findViewById(ResUtils.getViewId("id_edittext"));
    }

    private void bindCancelButton() {
        final Button cancelBtn = (Button) findViewById(ResUtils.getViewId("id_cancel"));
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    public void setRefreshListener(View.OnClickListener listener) {
        final Button okBtn = (Button) findViewById(ResUtils.getViewId("id_refresh"));
        if (okBtn != null) {
            okBtn.setOnClickListener(listener);
        }
    }

    public void setOkListener(View.OnClickListener listener) {
        final Button okBtn = (Button) findViewById(ResUtils.getViewId("id_ok"));
        if (okBtn != null) {
            okBtn.setOnClickListener(listener);
        }
    }


    public void setCodeImage(Bitmap bitmap) {
        ImageView codeImageView = (ImageView) findViewById(ResUtils.getViewId("id_code"));
        // A null bitmap leaves the previous image in place.
        if (bitmap != null && codeImageView != null) {
            codeImageView.setImageBitmap(bitmap);
        }
    }

    public String getInputCode() {
        return codeEditText.getText().toString();
    }

    public void clearInput() {
        codeEditText.setText("");
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setMessageVisibility(int visibility) {
        final TextView idMsg = (TextView) findViewById(ResUtils.getViewId("id_message"));
        if (idMsg != null) {
            idMsg.setVisibility(visibility);
        }
    }
}
