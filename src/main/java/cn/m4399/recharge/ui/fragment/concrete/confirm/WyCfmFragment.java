/*
 * Shows the confirmation page for online-bank payment. initFragment replaces the inherited order's
 * amount with the "money" argument, wraps that order in a BankOrder and parses the bank list from
 * the pay config. refreshViews fills a grid with one button per bank. The inner adapter tracks the
 * selected bank and writes its code into the BankOrder when the selected cell is drawn and on each
 * click, so pay() submits the bank selected last.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.recharge.config.PayConfigManager;
import cn.m4399.recharge.model.order.BankOrder;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.util.ResUtils;

import org.json.JSONObject;

/**
 * 网银支付确认页面。
 */
public class WyCfmFragment extends TypeFragment {
    protected GridView gridView;
    protected BankItem[] banks;
    /**
     * Shadows the superclass field; super.order holds the base order that this one is built from.
     */
    private BankOrder order;

    private void loadBanks() {
        PayConfigManager configManager = PayConfigManager.getInstance();
        JSONObject config = configManager.getPayConfig();
        String bankString = null;

        if (config != null) {
            JSONObject ebank = config.optJSONObject("710");

            if (ebank != null) {
                bankString = ebank.optString("bank");
            }
        }

        // banks stays null when the config or its "710" entry is missing.
        if (bankString != null) {
            // Banks are listed as "code,name" pairs separated by "|". For example,
            // "A,Alpha|B,Beta" gives two items with codes A and B and names Alpha and Beta.
            String[] items = bankString.split("\\|");
            banks = new BankItem[items.length];

            for (int i = 0; i < items.length; i++) {
                String[] strings = items[i].split(",");
                banks[i] = new BankItem(strings[0], strings[1]);
            }
        }
    }

    private void initGridView() {
        if (gridView != null) {
            // On a repeated refresh, the old grid's child views are cleared before the grid is
            // looked up again in the current layout.
            gridView.removeAllViewsInLayout();
        }

        gridView = (GridView) findView(ResUtils.getViewId("rmd_gridview"));
        gridView.setAdapter(new BankAdapter());
    }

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
            super.order.setMoney(amount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built only after the amount override above, so the base order it wraps already carries
        // the argument amount.
        order = new BankOrder(super.order);
        loadBanks();
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        initGridView();
        initBackText();
    }

    @Override
    public void pay() {
        super.payWithOrder(order);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(ResUtils.getLayoutId("m4399_rec_page_confirm_wangyin"),
                container, false);
        refreshViews();
        return rootView;
    }

    public final class BankItem {
        public String code;
        public String name;

        BankItem(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    private class BankAdapter extends BaseAdapter {

        /**
         * Starts at 0, so the first bank is selected until the user taps another one.
         */
        int selectedIndex;

        @Override
        public int getCount() {
            return banks.length;
        }

        @Override
        public Object getItem(int position) {
            return banks[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(ResUtils.getLayoutId("m4399_rec_item_rmd"), null);
            }

            final Button button = (Button) convertView.findViewById(ResUtils.getViewId("rmd_item"));
            button.setText(banks[position].name);
            button.setSelected(position == selectedIndex);
            // Drawing the selected cell also writes its code into the order, so the default first
            // bank reaches the order without a tap.
            if (position == selectedIndex) {
                order.setBankCode(banks[position].code);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the bank that is already selected does nothing.
                    if (selectedIndex != position) {
                        // Child views exist only for visible cells, so the adapter position is
                        // shifted by the first visible position. For example, selected 5 with
                        // first visible 3 is child 2. If that cell has scrolled off, getChildAt
                        // returns null and nothing is cleared; getView sets the right state when
                        // the cell is drawn again.
                        View previousItem = parent.getChildAt(
                                selectedIndex - ((GridView) parent).getFirstVisiblePosition());
                        if (previousItem != null) {
                            Button previous = (Button) previousItem.findViewById(
                                    ResUtils.getViewId("rmd_item"));
                            if (previous != null) {
                                previous.setSelected(false);
                            }
                        }
                        button.setSelected(true);
                        order.setBankCode(banks[position].code);
                        selectedIndex = position;
                    }
                }
            });

            return convertView;
        }
    }
}
