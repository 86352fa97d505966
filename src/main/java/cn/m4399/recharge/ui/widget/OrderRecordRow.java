/*
 * A row view for one payment order record that shows its time, part of its order number and its
 * state. The record constructor inflates the row layout, fills the texts and attaches a long-press
 * handler. That handler opens a RecordEditor dialog whose copy action puts the full order number
 * on the clipboard. The attribute-set constructor only inflates the layout, so such a row has no
 * record, no text and no long-press handler.
 */
package cn.m4399.recharge.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.common.BaseDialog;
import cn.m4399.recharge.model.order.OrderRecord;
import cn.m4399.recharge.util.DateUtils;
import cn.m4399.recharge.util.ResUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderRecordRow extends LinearLayout {

    private OrderRecord orderRecord;
    /**
     * One day in milliseconds, 86,400,000; the time formatting compares the order time against
     * today's start plus or minus this.
     */
    private long dayMillis = 24 * 60 * 60 * 1000;

    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            RecordEditor recordEditor = new RecordEditor(OrderRecordRow.this.getContext());

            final BaseDialog dialog =  new BaseDialog.Builder(OrderRecordRow.this.getContext())
                    .setThemeResId(ResUtils.getStyleId("m4399WhiteDialogStyle"))
                    .setCustomContentView(recordEditor)
                    .setCancelable(true)
                    .create();

            recordEditor.setEditor(new RecordEditor.EditorListener() {
                @Override
                public void onClose() {
                    dialog.dismiss();
                }

                @Override
                public void onCopy() {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        // ClipData exists only from API 11, so older devices fall back to the
                        // plain-text setter.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            clipboard.setPrimaryClip(ClipData.newPlainText(ResUtils.getString("m4399_rec_record_editor_paste_label"), orderRecord.getPorder()));
                        } else {
                            clipboard.setText(orderRecord.getPorder());
                        }
                        // The dialog closes and the toast appears only when a clipboard service
                        // was found.
                        dialog.dismiss();
                        Toast.makeText(getContext(), ResUtils.getString("m4399_rec_record_editor_operation_result"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.show();
            // Returning false leaves the long press unconsumed, even though the dialog is shown.
            return false;
        }
    };

    public OrderRecordRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the row stays empty.
        if (inflater == null) return;
        inflater.inflate(ResUtils.getLayoutId("m4399_rec_item_record_row"), this);
    }

    public OrderRecordRow(Context context, OrderRecord orderRecord) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;
        inflater.inflate(ResUtils.getLayoutId("m4399_rec_item_record_row"), this);
        this.orderRecord = orderRecord;
        bindViews();
        setOnLongClickListener(longClickListener);
    }

    private String getFormattedTime() {
        long todayStart = DateUtils.getTodayStartMillis();
        // ptime holds epoch milliseconds as a string and must parse as a long, or a
        // NumberFormatException is thrown.
        long orderTime = Long.valueOf(orderRecord.getPtime());
        String formatter;
        // Picks the pattern by day window. If today starts at T, an order at T plus 30h uses the
        // after-today pattern, T plus 3h the today pattern, T minus 5h the yesterday pattern, and
        // T minus 30h the earlier pattern.
        if (orderTime >= todayStart + dayMillis) {
            formatter = ResUtils.getString("m4399_rec_time_formatter_after_today");
        } else if (orderTime < todayStart + dayMillis && orderTime >= todayStart) {
            formatter = ResUtils.getString("m4399_rec_time_formatter_today");
        } else if (orderTime < todayStart && orderTime >= todayStart - dayMillis) {
            formatter = ResUtils.getString("m4399_rec_time_formatter_yestoday");
        } else {
            formatter = ResUtils.getString("m4399_rec_time_formatter_before_yestorday");
        }

        // The pattern strings come from resources and are formatted with the China locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatter, Locale.CHINA);
        return dateFormat.format(new Date(Long.valueOf(orderRecord.getPtime())));
    }

    private void bindViews() {
        TextView timeText = (TextView) findViewById(ResUtils.getViewId("tv_record_ptime"));
        if (timeText != null) {
            timeText.setText(getFormattedTime());
        }
        TextView payOrderText = (TextView) findViewById(ResUtils.getViewId("tv_record_porder"));
        if (payOrderText != null) {
            // Shows the twelve characters at indexes 6 to 17, so the order number must be at least
            // 18 characters long or substring throws.
            payOrderText.setText(orderRecord.getPorder().substring(6, 18));
        }
        TextView stateText = (TextView) findViewById(ResUtils.getViewId("tv_record_pstate"));
        if (stateText != null) {
            stateText.setText(orderRecord.getState().toString());
            // Only state id 3 is drawn in red; other states keep the layout's text color.
            if (orderRecord.getState().getId() == 3) {
                stateText.setTextColor(Color.RED);
            }
        }
    }
}
