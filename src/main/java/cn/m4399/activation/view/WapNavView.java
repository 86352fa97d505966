/*
 * Navigation bar for the download page: it inflates its layout into itself and routes click
 * listeners to the left-hand area.
 */
package cn.m4399.activation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import m4399activation.Utils;

/**
 * 下载页的导航栏
 */

public class WapNavView extends RelativeLayout {
    public LinearLayout navLeft;

    public WapNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(Utils.getId("m4399single_view_wap_nav", "layout"), this);
        navLeft = (LinearLayout) view.findViewById(Utils.getId("nav_left", "id"));
    }

    /**
     * Only navLeft receives clicks; taps elsewhere on the bar do nothing.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        navLeft.setOnClickListener(onClickListener);
    }

}
