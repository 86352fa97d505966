/*
 * Page with no amount choice: it inflates its layout and runs the inherited refresh, so the order
 * keeps the amount copied in initFragment.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.util.ResUtils;

/**
 * Amount page without amount choice.
 */
public class NormalUnsupFragment extends TypeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(
                ResUtils.getLayoutId("m4399_rec_page_unsup_other"), container,
                false);

        // Runs after rootView is set, because the refresh reads its views from rootView.
        refreshViews();
        return rootView;
    }
}
