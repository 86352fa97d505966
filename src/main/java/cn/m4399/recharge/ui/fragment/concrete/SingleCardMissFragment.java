/*
 * Card page that reuses the SMS grid page: the amount grid and default selection come from the
 * superclass, while pay() always builds a card order from rootView and sends it to the pay flow.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.pay.card.CardOrderBuilder;
import cn.m4399.recharge.util.ResUtils;

/**
 * Generalized single card SUP(Supported)-MISS(Don't matched) UI.
 */
public class SingleCardMissFragment extends SmsMissFragment {

    private CardOrderBuilder cardPayer;

    @Override
    public void pay() {
        super.payWithOrder(cardPayer.buildCardOrder(order, rootView));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The superclass call already inflates and refreshes its own layout. rootView is then
        // replaced and refreshed again so that the views returned here are the ones bound.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(
                ResUtils.getLayoutId("m4399_rec_page_sup_single_card_miss"),
                container, false);

        refreshViews();

        cardPayer = new CardOrderBuilder();
        return rootView;
    }
}
