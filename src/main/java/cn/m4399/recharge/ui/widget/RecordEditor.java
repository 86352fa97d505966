/*
 * The panel shown on a long press of an order record: "copy" hands on to onCopy, "cancel" to
 * onClose. Its two buttons use the platform's own texts.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class RecordEditor extends LinearLayout {
    private EditorListener editor;

    public interface EditorListener {
        void onClose();

        void onCopy();
    }

    public RecordEditor(Context context) {
        super(context);
        setOrientation(VERTICAL);
        addButton(android.R.string.copy, true);
        addButton(android.R.string.cancel, false);
    }

    private void addButton(int text, final boolean copy) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    if (copy) {
                        editor.onCopy();
                    } else {
                        editor.onClose();
                    }
                }
            }
        });
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEditor(EditorListener editor) {
        this.editor = editor;
    }
}
