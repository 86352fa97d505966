/*
 * Card page where the user picks an amount from a grid built from the channel's comma-separated
 * card amounts. Each refresh rebuilds the grid with a new adapter, then moves the order to the
 * card closest to its current amount. The adapter's highlighted cell and that amount both come
 * from indexOfClosest on the same money, so they agree. Clicking a card moves the highlight and
 * goes through setAmount. Once the order has a subject, cards below the order's amount are greyed
 * out, and the order validator accepts amounts through the pay type's limit check.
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

import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.OrderAcceptor;
import cn.m4399.recharge.ui.fragment.abs.MultiCardFragment;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

/**
 * Generalized multiple card SUP(Supported)-MISS(Don't matched) UI.
 */
public class MultiCardMissFragment extends MultiCardFragment {

    private GridView cardGrid;
    /**
     * Card amounts as strings, indexed by grid position; for example "10,20,50" gives three cells.
     */
    private String[] cardAmounts;

    @Override
    protected void refreshViews() {
        super.refreshViews();
        bindGrid();
        selectDefaultCard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the validator is already in place when the
        // superclass's onCreate runs.
        cardValidator = new OrderAcceptor() {

            @Override
            public boolean accept(PayType type, String amount) {
                return type.isAmountWithinLimit(amount);
            }
        };
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Miss
        rootView = inflater.inflate(
                ResUtils.getLayoutId("m4399_rec_page_sup_multi_card"), container,
                false);

        refreshViews();
        return rootView;
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        cardAmounts = payInfo.channelInfo.handMoney.split(",");
    }

    private void bindGrid() {
        if (cardGrid != null) {
            // Clears the old grid's child views before the new adapter is attached.
            cardGrid.removeAllViewsInLayout();
        }
        cardGrid = (GridView) findView(ResUtils.getViewId("rmd_gridview"));
        cardGrid.setAdapter(new MissCardAdapter());
    }

    private void selectDefaultCard() {
        // Choose the default closest card.
        int selectedPos = StringUtils
                .indexOfClosest(order.getMoney(), cardAmounts);
        // The order amount is replaced by the chosen card, so the page starts on a listed amount.
        setAmount(cardAmounts[selectedPos]);
    }

    private class MissCardAdapter extends BaseAdapter {

        /**
         * Grid position of the highlighted card; set in the constructor and updated on each click.
         */
        private int selectedIndex;
        /**
         * Text colours of the first button seen, used to restore enabled cards when a recycled
         * cell was greyed out before.
         */
        private ColorStateList defaultTextColors;

        MissCardAdapter() {
            selectedIndex = StringUtils.indexOfClosest(order.getMoney(),
                    cardAmounts);
        }

        @Override
        public int getCount() {
            return cardAmounts.length;
        }

        @Override
        public Object getItem(int position) {
            return cardAmounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A card is disabled only when the order already has a subject and the card's value is
         * below the order's amount as an int; an unparsable card counts as -1. For example, with a
         * subject set and amount 30, card "20" is disabled.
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
            if (isAmountDisabled(cardAmounts[position])) {
                item.setEnabled(false);
                item.setTextColor(0xffaaaaaa);
            } else {
                item.setEnabled(true);
                item.setTextColor(defaultTextColors);
            }
            item.setText(cardAmounts[position] + unit);
            item.setSelected(position == selectedIndex);
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the card that is already selected does nothing.
                    if (selectedIndex != position) {
                        // getChildAt takes an index among the visible children, so the first
                        // visible position is subtracted; for example, selectedIndex 7 with first
                        // visible position 4 gives child 3. A cell that has scrolled off gives
                        // null and is skipped.
                        View child = parent.getChildAt(selectedIndex
                                - ((GridView) parent).getFirstVisiblePosition());
                        Button selected = child == null ? null : (Button) child.findViewById(
                                ResUtils.getViewId("rmd_item"));
                        if (selected != null) {
                            selected.setSelected(false);
                        }
                        item.setSelected(true);
                        setAmount(cardAmounts[position]);
                        selectedIndex = position;
                    }
                }
            });

            return convertView;
        }
    }
}
