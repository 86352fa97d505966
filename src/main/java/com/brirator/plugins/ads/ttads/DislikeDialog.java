/*
 * Lists an express ad's dislike reasons; tapping one closes the list and tells the listener which.
 */
package com.brirator.plugins.ads.ttads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.List;

public class DislikeDialog extends Dialog {
    /**
     * Null until setOnDislikeItemClick is called; until then a tap only closes the dialog.
     */
    OnDislikeItemClick mOnDislikeItemClick;

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        // Must come before setContentView; it removes the dialog's title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // One row per filter word, in list order; an empty list gives an empty dialog.
        for (final FilterWord word : words) {
            TextView item = new TextView(context);
            item.setText(word.getName());
            item.setTextColor(Color.rgb(33, 33, 33));
            // Padding is in pixels, not dp, so rows take less physical room on denser screens.
            item.setPadding(48, 32, 48, 32);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener hears which word was chosen.
                    dismiss();
                    if (mOnDislikeItemClick != null) {
                        mOnDislikeItemClick.onItemClick(word);
                    }
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }

    /**
     * Can be set after construction; each click reads whichever listener is current then.
     */
    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        mOnDislikeItemClick = onDislikeItemClick;
    }
}
