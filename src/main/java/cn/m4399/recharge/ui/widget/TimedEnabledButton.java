/*
 * A button whose enabled state its owner sets as the input allows (setSuperEnabled sets the plain
 * Button state); the gift code dialog declares it in its layout.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TimedEnabledButton extends Button {

    public TimedEnabledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSuperEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
