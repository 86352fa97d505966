/*
 * SMS page where the amount is picked from a grid of the channel's comma-separated amounts. Each
 * refresh rebuilds the grid and moves the order to the option closest to its current amount, which
 * the new adapter highlights using the same indexOfClosest call. Clicks move the highlight and
 * call setAmount, and once the order has a subject, options below the order's amount are greyed
 * out. Paying goes through the SMS confirm helper for the listed pay types and through the default
 * pay flow for all others.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.config.PayCodes;
import cn.m4399.recharge.config.PayTypes;
import cn.m4399.recharge.pay.card.SmsConfirmHelper;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

/**
 * SMS page that lets the user pick the amount from a grid.
 */
public class SmsMissFragment extends TypeFragment {

    /**
     * Created in onCreateView after refreshViews and bound to the page's next button; pay() needs
     * it for the SMS types.
     */
    private SmsConfirmHelper smsPayer;

    protected GridView amountGrid;
    /**
     * Amount strings split from handMoney on every bindGrid; for example, "10,20" gives two cells.
     */
    protected String[] amountOptions;

    private void bindGrid() {
        amountOptions = payInfo.channelInfo.handMoney.split(",");
        if (amountGrid != null) {
            amountGrid.removeAllViewsInLayout();
        }
        amountGrid = (GridView) findView(ResUtils.getViewId("rmd_gridview"));
        amountGrid.setAdapter(new SmsCardAdapter());
    }

    private void selectDefault() {
        // Choose the default closest card.
        int selectedPos = StringUtils
                .indexOfClosest(order.getMoney(), amountOptions);
        // Replaces the order amount with the chosen option, so the grid highlight and the amount
        // match.
        setAmount(amountOptions[selectedPos]);
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        bindGrid();
        selectDefault();
    }

    @Override
    public void pay() {
        // Pay types 80, 79 and PayTypes.SDO go through the SMS helper.
        if (payType != 80 && payType != 79 && payType != PayTypes.SDO) {
            super.pay();
        } else {
            // Passes the current amount and the page listener to the helper instead of starting
            // the pay flow.
            smsPayer.showConfirmFragment(payType, order.getMoney(), listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(
                ResUtils.getLayoutId("m4399_rec_page_sup_sms_miss"), container,
                false);

        // Runs after rootView is replaced, because the refresh looks its views up on rootView.
        refreshViews();
        smsPayer = new SmsConfirmHelper();
        smsPayer.bindNextButton(rootView);
        return rootView;
    }

    private class SmsCardAdapter extends BaseAdapter {

        /**
         * Highlighted grid position; set in the constructor and on each click.
         */
        private int selectedIndex;
        /**
         * Colours captured from the first button, used to restore enabled cells that are reused
         * from greyed ones.
         */
        private ColorStateList defaultTextColors;

        SmsCardAdapter() {
            // Choose the default closest amount.
            selectedIndex = StringUtils.indexOfClosest(order.getMoney(),
                    amountOptions);
        }

        @Override
        public int getCount() {
            return amountOptions.length;
        }

        @Override
        public Object getItem(int position) {
            return amountOptions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * For example, with a subject set and amount 30, option "20" is disabled; unparsable
         * options count as -1.
         */
        private boolean isAmountDisabled(String amount) {
            int value = StringUtils.parseIntOrDefault(amount, -1);
            int minimum = order.getMoneyAsInt();
            return !StringUtils.isEmpty(order.getSubject())
                    && value < minimum
                    ? true : false;
        }

        @Override
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            // A recycled cell keeps its old enabled state, colour and selection, so each of these
            // is set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        ResUtils.getLayoutId("m4399_rec_item_rmd"), null);
            }
            final Button item = (Button) convertView.findViewById(ResUtils
                    .getViewId("rmd_item"));
            if (defaultTextColors == null) {
                defaultTextColors = item.getTextColors();
            }
            // Unselectable.
            if (isAmountDisabled(amountOptions[position])) {
                item.setEnabled(false);
                item.setTextColor(0xffaaaaaa);
            } else {
                item.setEnabled(true);
                item.setTextColor(defaultTextColors);
            }
            item.setText(amountOptions[position] + unit);
            item.setSelected(position == selectedIndex);
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Repeated taps on the selected cell do nothing.
                    if (selectedIndex != position) {
                        // Subtracts the first visible position because getChildAt indexes only the
                        // visible children; a cell that is off screen gives null and is skipped.
                        View child = parent.getChildAt(selectedIndex
                                - ((GridView) parent).getFirstVisiblePosition());
                        Button selected = child == null ? null
                                : (Button) child.findViewById(
                                ResUtils.getViewId("rmd_item"));
                        if (selected != null) {
                            selected.setSelected(false);
                        }
                        item.setSelected(true);

                        setAmount(amountOptions[position]);
                        selectedIndex = position;
                    }
                }
            });

            return convertView;
        }
    }
}
