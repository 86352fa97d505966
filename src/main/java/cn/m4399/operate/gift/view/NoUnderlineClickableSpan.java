package cn.m4399.operate.gift.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import cn.m4399.recharge.util.ResUtils;

/**
 * Draws clickable text in a fixed blue color from resources and without an underline; subclasses
 * provide onClick.
 */
public abstract class NoUnderlineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ResUtils.getColor2("m4399single_color_blue_33bdfc"));
        ds.setUnderlineText(false);
    }
}
