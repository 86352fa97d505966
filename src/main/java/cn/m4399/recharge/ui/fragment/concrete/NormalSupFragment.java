/*
 * Amount page that combines a free-text field with a grid of suggested amounts from the channel's
 * comma-separated list. The text watcher checks every edit: it strips leading zeros and caps the
 * input at five characters. It also highlights a grid button with the same amount and, when the
 * number lies within the pay flow's minimum and maximum, moves the order to it and enables the pay
 * button. Picking a grid cell clears the field with the watcher detached and sets the amount
 * directly. refreshViews attaches the watcher and rebuilds the grid each time it runs.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

/**
 * Amount page with a free input and a grid of suggested amounts.
 */
public class NormalSupFragment extends TypeFragment {

    /**
     * Suggested amounts split from the channel's handMoney; they are read again on every bindGrid.
     */
    protected String[] amountOptions;
    protected EditText amountInput;
    protected GridView amountGrid;

    /**
     * Validates the field after every edit. Changes it makes to s call afterTextChanged again, so
     * each truncated text is checked once more.
     */
    private TextWatcher amountWatcher = new TextWatcher() {

        // The bounds come from the pay flow, so payHandler must be non-null while the field is
        // being edited.
        private int maxAmount() {
            return payHandler.resolveMaxAmount();
        }

        private int minAmount() {
            return payHandler.resolveMinAmount();
        }

        // Disables paying and shows a toast with the allowed range, passing the min and max as
        // format arguments.
        private void showRangeError() {
            payButton.setEnabled(false);
            Toast.makeText(
                    getActivity(),
                    getActivity().getApplicationContext().getString(
                            ResUtils.getStringId(
                                    "m4399_rec_amount_error_formatter"),
                            minAmount(),
                            maxAmount()),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Ensure legality of the input for real time.
            String value = amountInput.getText().toString();

            if (value.length() == 0) {
                payButton.setEnabled(false);
            } else if (value.startsWith("0")) {
                // Truncates '0', to avoid it as the first char.
                s.delete(0, 1);
                // For example, "05" loses its zero and comes back as "5". A lone "0" becomes
                // empty, which disables the button in the repeated call, and then the range error
                // is shown.
                if ("0".equals(value)) {
                    showRangeError();
                }
            } else if (s.length() > 5) {
                // Truncates the last char.
                s.delete(s.length() - 1, s.length());
                // For example, typing a sixth digit after "12345" removes it and checks "12345"
                // again, while the toast shows the allowed range.
                Toast.makeText(
                        getActivity(),
                        getActivity()
                                .getApplicationContext()
                                .getString(
                                        ResUtils.getStringId(
                                                "m4399_rec_amount_error_formatter"),
                                        minAmount(), maxAmount()),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The length is in range.
                highlightMatching(value);
                // An unparsable entry becomes -1 and is compared with the bounds as -1.
                int amount = StringUtils.parseIntOrDefault(value, -1);
                if (amount < minAmount() || amount > maxAmount()) {
                    showRangeError();
                } else {
                    // Skips setAmount when the order already holds this exact string, which avoids
                    // redrawing the same amount.
                    if (!value.equals(order.getMoney())) {
                        setAmount(value);
                    }
                    payButton.setEnabled(true);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(
                ResUtils.getLayoutId("m4399_rec_page_sup_normal"), container,
                false);

        refreshViews();
        return rootView;
    }

    /**
     * Clears the old grid's child views, then attaches a new adapter built from the current
     * options.
     */
    private void bindGrid() {
        amountOptions = payInfo.channelInfo.handMoney.split(",");
        if (amountGrid != null) {
            amountGrid.removeAllViewsInLayout();
        }
        amountGrid = (GridView) findView(ResUtils.getViewId("rmd_gridview"));
        amountGrid.setAdapter(new AmountGridAdapter());
    }

    /**
     * Highlighting the grid button matching the input.
     */
    private void highlightMatching(String value) {
        // Only the child views currently laid out in the grid are checked. The page unit is
        // removed from each label before it is compared with the input.
        for (int i = 0; i < amountGrid.getChildCount(); ++i) {
            View container = amountGrid.getChildAt(i);
            Button item = (Button) container.findViewById(ResUtils.getViewId(
                    "rmd_item"));
            if (item != null) {
                if (value.equals(item.getText().toString()
                        .replace(unit, ""))) {
                    item.setSelected(true);
                } else if (item.isSelected()) {
                    item.setSelected(false);
                }
            }
        }
    }

    public void onAmountPicked(int position) {
        // Clear the input without triggering the watcher.
        amountInput.removeTextChangedListener(amountWatcher);
        // Without detaching the watcher first, clearing the field would run the empty-input branch
        // and disable the pay button.
        amountInput.setText("");
        amountInput.clearFocus();
        amountInput.addTextChangedListener(amountWatcher);

        // Sets the order amount from the chosen option and leaves the pay button state as it was.
        setAmount(amountOptions[position]);
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        amountInput = (EditText) findView(ResUtils.getViewId("input_sum"));
        if (amountInput != null) {
            amountInput.addTextChangedListener(amountWatcher);
        }
        bindGrid();
    }

    private class AmountGridAdapter extends BaseAdapter {

        /**
         * Disabled only when the order has a subject and the option's value (or -1 if unparsable)
         * is below the order's amount as an int.
         */
        private boolean isAmountDisabled(String amount) {
            int value = StringUtils.parseIntOrDefault(amount, -1);
            int minimum = order.getMoneyAsInt();
            return !StringUtils.isEmpty(order.getSubject())
                    && value < minimum
                    ? true : false;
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

        @Override
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        ResUtils.getLayoutId("m4399_rec_item_rmd"), null);
            }
            final Button item = (Button) convertView.findViewById(ResUtils
                    .getViewId("rmd_item"));
            // The label uses the yuan unit string rather than the page's unit.
            item.setText(amountOptions[position]
                    + ResUtils.getString("m4399_rec_unit_yuan"));
            // Unselectable.
            if (isAmountDisabled(amountOptions[position])) {
                item.setEnabled(false);
                item.setTextColor(0xffaaaaaa);
            }

            // Initially select the preset pay amount.
            if (order.getMoney().equals(amountOptions[position])) {
                item.setSelected(true);
            }

            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears the selection on every visible cell, from last to first, before
                    // selecting the tapped one and applying its amount.
                    for (int i = parent.getChildCount(); i > 0; --i) {
                        View container = parent.getChildAt(i - 1);
                        Button button = (Button) container
                                .findViewById(ResUtils.getViewId("rmd_item"));
                        if (button != null) {
                            button.setSelected(false);
                        }
                    }
                    item.setSelected(true);
                    onAmountPicked(position);
                }
            });

            return convertView;
        }
    }
}
