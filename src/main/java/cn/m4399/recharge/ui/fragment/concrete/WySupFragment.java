/*
 * Amount-entry page whose pay() always goes to a confirm helper with the current amount instead of
 * the default flow; the helper is bound again on each refresh.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import cn.m4399.recharge.pay.card.WyConfirmHelper;

/**
 * Wy pattern: SUP
 */
public class WySupFragment extends NormalSupFragment {

    private WyConfirmHelper wyPayer;

    @Override
    protected void refreshViews() {
        super.refreshViews();
        wyPayer = new WyConfirmHelper();
        wyPayer.bindNextButton(rootView);
    }
    
    @Override
    public void pay() {
        wyPayer.showConfirmFragment(payType, order.getMoney(), listener);
    }
}
