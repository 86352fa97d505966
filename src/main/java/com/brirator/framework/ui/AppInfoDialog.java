/*
 * Builds a modal message box entirely in code: a full-screen frame holds a vertical column sized
 * from the screen, with a selectable message above a confirm button. The message can be copied by
 * long press, and only the button or the back key closes the dialog, since outside touches are
 * ignored.
 */
package com.brirator.framework.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirator.framework.R;

/**
 * App 信息提示框
 */
public class AppInfoDialog extends Dialog {
    private FrameLayout frameLayout;
    private LinearLayout linearLayout;
    private TextView tvMessage;
    private Button btnSure;

    public AppInfoDialog(Context context, final String message) {
        super(context, R.style.ly_dialog_appinfo);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        int width = dm.widthPixels; // 屏幕宽度（像素）
        int height = dm.heightPixels; // 屏幕高度（像素）

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(frameLayoutParams);
        frameLayout.setBackgroundResource(R.drawable.shap_bg);
        // The box is laid out against a 1080x1920 reference: on a 720x1280 screen it is
        // 720*900/1080 = 600 pixels wide and 1280*1000/1920 = 666 high, integer division dropping
        // the fraction; multiplying first keeps that precision.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width * 900 / 1080, height * 1000 / 1920);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL); // 垂直
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL); // 该组件上的内容居中
        // Padding scales the same way, so the 50-unit top margin is 50/1920 of the screen height.
        linearLayout.setPadding(width * 20 / 1080, height * 50 / 1920, width * 20 / 1080, height * 20 / 1920);
        tvMessage = new TextView(context);
        ViewGroup.LayoutParams tvParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        tvMessage.setLayoutParams(tvParam);
        tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);// 该组件上的内容居中
        tvMessage.setTextIsSelectable(true);
        tvMessage.setTextColor(Color.BLACK);
        tvMessage.setText(message);
        tvMessage.setOnLongClickListener(new View.OnLongClickListener() {  // 长按 文字 效果

            @Override
            public boolean onLongClick(View view) {
                // The whole message, trimmed of outer whitespace, is placed on the clipboard.
                String textToSave = tvMessage.getText().toString();
                ClipboardManager cmb = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(textToSave.trim());
                cmb.getText();
                // Returning false leaves the long press unconsumed, so the selectable text view's
                // own long-press handling still runs after the copy.
                return false;
            }
        });

        btnSure = new Button(context);
        ViewGroup.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        btnSure.setLayoutParams(btnParam);
        btnSure.setGravity(Gravity.CENTER_HORIZONTAL);// 该组件上的内容居中
        btnSure.setText("确定");
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Adding order fixes the layout: message on top, button below it.
        linearLayout.addView(tvMessage);
        linearLayout.addView(btnSure);
        frameLayout.addView(linearLayout);

        // The content is attached in the constructor, so the dialog only needs show() afterwards.
        setContentView(frameLayout);

        setCanceledOnTouchOutside(false);
    }
}
