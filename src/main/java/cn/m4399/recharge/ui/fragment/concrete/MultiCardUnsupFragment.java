/*
 * Multi-card page for the unsupported case: it inflates its own layout and refreshes the inherited
 * views. Its order validator accepts an amount only when the pay type allows it, whereas the miss
 * variant checks the pay type's limit instead.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.OrderAcceptor;
import cn.m4399.recharge.ui.fragment.abs.MultiCardFragment;
import cn.m4399.recharge.util.ResUtils;

/**
 * Generalized multiple card unsupported UI.
 */
public class MultiCardUnsupFragment extends MultiCardFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it exists when the superclass's onCreate runs.
        cardValidator = new OrderAcceptor() {

            @Override
            public boolean accept(PayType type, String amount) {
                return type.isAmountAllowed(amount);
            }
        };
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(
                ResUtils.getLayoutId("m4399_rec_page_unsup_multi_card"),
                container, false);
        refreshViews();
        return rootView;
    }
}
