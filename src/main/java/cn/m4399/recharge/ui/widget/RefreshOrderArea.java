/*
 * The history page's "refresh orders" bar: it can be tapped only while it is refreshable, that is
 * while there are pending orders, and shows dimmed otherwise.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RefreshOrderArea extends LinearLayout {

    public RefreshOrderArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshable(boolean refreshable) {
        setClickable(refreshable);
        setAlpha(refreshable ? 1f : 0.5f);
    }
}
