/*
 * Shows the confirmation page for paying with a recharge card. initFragment replaces the inherited
 * order's amount with the "money" argument, and onCreateView inflates the layout and calls
 * refreshViews. refreshViews labels the card indicator and the back button. pay() wraps the order,
 * together with the serial and password the user typed, in a CardOrder. refreshViews runs only
 * after inflation because it looks up views in the new layout.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.recharge.model.order.CardOrder;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

/**
 * 充值卡支付确认页面。
 */
public class MultiCardCfmFragment extends TypeFragment {

    private void initBackText() {
        TextView view = (TextView) findView(ResUtils.getViewId("back_text"));
        if (view != null) {
            view.setText(ResUtils.getString("m4399_rec_previous_step"));
        }
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        try {
            Bundle arguments = getArguments();
            String amount = arguments.getString("money");
            // If there are no arguments, the null dereference is caught below and the order keeps
            // the amount set by the superclass.
            order.setMoney(amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        initIndicator();
        initBackText();
    }

    @Override
    public void pay() {
        // Each field stays null when its view is missing from the layout, and that null goes into
        // CardOrder unchanged.
        String serial = null;
        EditText view = (EditText) findView(ResUtils.getViewId("serial"));
        if (view != null) {
            serial = view.getText().toString();
        }

        String passwd = null;
        view = (EditText) findView(ResUtils.getViewId("passwd"));
        if (view != null) {
            passwd = view.getText().toString();
        }

        super.payWithOrder(new CardOrder(order, serial, passwd));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(ResUtils.getLayoutId("m4399_rec_page_confirm_multi_card"), container, false);
        refreshViews();
        return rootView;
    }

    protected void initIndicator() {
        TextView view = (TextView) findView(ResUtils.getViewId("card_inidicator"));
        if (view != null) {
            String provider = payInfo.channelInfo.subtitle;
            // One color span goes to createStyledText together with the channel subtitle and the
            // indicator format string.
            CharacterStyle[] styles = {new ForegroundColorSpan(0xFFFF7F17)};
            view.setText(StringUtils.createStyledText(provider, ResUtils.getString("m4399_rec_multi_card_indicator"), styles));
        }
    }
}
