/*
 * Shows a card-type selection page. Every pay type in PayCodes.payTypesArray that cardValidator
 * accepts for the order amount appears as a grid button, with the last used type or the first
 * accepted type preselected. Choosing a card sets payType, reports it to the host as the current
 * page id, rebuilds the pay data through initFragment and redraws the views. The pay action only
 * pushes MultiCardCfmFragment with the amount. payType must be resolved before super.onCreate,
 * because the inherited onCreate calls initFragment, which reads it.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.config.PayCodes;
import cn.m4399.recharge.config.PayHistory;
import cn.m4399.recharge.config.PayTypeLoader;
import cn.m4399.recharge.model.CodedText;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.OrderAcceptor;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.pay.channel.PayFlowFactory;
import cn.m4399.recharge.pay.describe.DescriberFactory;
import cn.m4399.recharge.pay.identity.IdentityInfoFactory;
import cn.m4399.recharge.ui.fragment.concrete.confirm.MultiCardCfmFragment;
import cn.m4399.recharge.util.ResUtils;

import java.util.ArrayList;

public class MultiCardFragment extends TypeFragment {
    /**
     * Built once in onCreate for the order amount; the adapter and selectCard index into this
     * list.
     */
    protected ArrayList<CodedText> cards;
    protected GridView gridView;
    /**
     * Decides which cards are offered and preselected, and it is dereferenced in onCreate without
     * a null check.
     */
    protected OrderAcceptor cardValidator;

    private int findDefaultCardType() {
        // Returned when no pay type in payTypesArray is accepted for the amount.
        int defaultType = 68;
        String money = OrderManager.getInstance().getMoney();

        // The first accepted type in array order wins, and it matches the first button that
        // buildCardList produces.
        for (int type : PayCodes.payTypesArray) {
            final PayType card = PayTypeLoader.getType(type);
            if (null != card && cardValidator.accept(card, money)) {
                defaultType = type;
                return defaultType;
            }
        }

        return defaultType;
    }

    // 将选择的卡类型处理到界面上，并切换充值金额-说明
    private void selectCard(int index) {
        // For example, tapping the third button selects cards.get(2).code, which becomes both
        // payType and the host's fragmentId.
        payType = cards.get(index).code;
        listener.setFragmentIdFromChild(payType);
        // Rebuilds payInfo, payHandler and unit for the new card before the views are refreshed.
        initFragment();
        refreshViews();
    }


    private void updateNextButton() {
        // 将充值按钮文字设置为下一步
        Button rechargeBtn = (Button) findView(ResUtils.getViewId("goto_pay"));
        if (rechargeBtn != null) {
            rechargeBtn.setText(ResUtils.getStringId("m4399_rec_next_step"));
        }
    }

    private void initGridView() {
        if (gridView != null) {
            // refreshViews runs after every card change, so the old grid's child views are cleared
            // before a new adapter is set.
            gridView.removeAllViewsInLayout();
        }

        gridView = (GridView) findView(ResUtils.getViewId("card_type_gridview"));
        // The new adapter recomputes its selected index from the current payType.
        gridView.setAdapter(new CardAdapter());
    }

    @Override
    protected void initFragment() {
        // Called from onCreate and again on every card change, so all of these objects are rebuilt
        // for the current payType.
        this.order = OrderManager.getInstance().clone();
        payInfo = PayTypeLoader.getType(payType);
        payHandler = PayFlowFactory.create(getActivity(), payType);
        this.unit = payInfo.channelInfo.unitText;
        presenter = DescriberFactory.create();
        payModel = IdentityInfoFactory.createConsoleIdentity();
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        initGridView();
        updateNextButton();
    }

    @Override
    public void pay() {
        // Paying from this page only advances to the confirmation page.
        goNextStep();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 初始化默认卡种
        payType = resolveCardType();
        super.onCreate(savedInstanceState);

        // 构建卡类型列表
        cards = buildCardList(order.getMoney());
    }

    /**
     * 初始化选择的支付卡种
     * 
     * @return 选中的卡种
     */
    protected int resolveCardType() {
        // Zero recorded payments counts as a first payment, which skips the lookup of the last
        // type.
        boolean firstPay = 0 == PayHistory.getTimes();
        String money = OrderManager.getInstance().getMoney();

        if (!firstPay) {
            // 优先使用上次选择的具体充值类型
            int lastType = PayHistory.getType();
            // The remembered type is kept only if it is still listed, loads, and is accepted for
            // the current amount; otherwise the default search runs.
            if (PayCodes.payTypes.contains(lastType)) {
                final PayType card = PayTypeLoader.getType(lastType);
                if (null != card && cardValidator.accept(card, money)) {
                    return lastType;
                }
            }
        }

        return findDefaultCardType();
    }

    protected ArrayList<CodedText> buildCardList(String money) {
        ArrayList<CodedText> cards = new ArrayList<>();
        // i is always the list size, so add(i++, ...) appends and accepted cards keep
        // payTypesArray order. If only the second and fourth types pass, they land at index 0 and
        // 1.
        int i = 0;
        for (int type : PayCodes.payTypesArray) {
            final PayType card = PayTypeLoader.getType(type);
            if (null != card && cardValidator.accept(card, money)) {
                cards.add(i++, new CodedText(type, card.channelInfo.label));
            }
        }

        return cards;
    }

    private void goNextStep() {
        // 设置充值金额
        Bundle multiCardArguments = new Bundle();
        // The amount comes from this fragment's own order rather than from the shared
        // OrderManager.
        multiCardArguments.putString("money", order.getMoney());

        // 将后续Fragment推入到回退栈中
        MultiCardCfmFragment next = new MultiCardCfmFragment();
        next.setArguments(multiCardArguments);
        // pushFragment uses flags 6, so the host keeps this page's id on its back stack and shows
        // the confirmation page under the selected card's id.
        listener.pushFragment(next, payType);
    }

    private class CardAdapter extends BaseAdapter {
        /**
         * Stays 0 when payType matches no card, so the first button then shows as selected.
         */
        private int selectedIndex;

        CardAdapter() {
            // Takes the first card whose code equals payType.
            for (int i = 0; i < cards.size(); ++i) {
                if (cards.get(i).code == payType) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // Inflated only when the grid supplies no view to reuse.
                convertView = inflater.inflate(ResUtils.getLayoutId("m4399_rec_item_card"), null);
                convertView.setTag(convertView.findViewById(ResUtils.getViewId("rmd_item")).getBackground());
            }

            final Button itemButton = (Button) convertView
                    .findViewById(ResUtils.getViewId("rmd_item"));
            CodedText card = cards.get(position);
            // Only the first button gets a distinct background.
            if (position == 0) {
                // 首个卡类型按钮UI
                itemButton.setBackgroundResource(
                        ResUtils.getDrawableId("m4399_rec_card_first_btn_bg"));
            } else {
                itemButton.setBackgroundDrawable((Drawable) convertView.getTag());
            }

            itemButton.setText(card.text);
            itemButton.setSelected(position == selectedIndex);
            itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the button that is already selected does nothing.
                    if (selectedIndex != position) {
                        // Finds the previously selected button by its child position in the grid
                        // and clears its selected state.
                        final View preItem = parent.getChildAt(selectedIndex
                                - ((GridView) parent).getFirstVisiblePosition());
                        final Button preButton = preItem == null ? null : (Button) preItem
                                .findViewById(ResUtils.getViewId("rmd_item"));
                        if (preButton != null) {
                            preButton.setSelected(false);
                        }

                        itemButton.setSelected(true);

                        // selectCard rebuilds the grid through refreshViews, and selectedIndex is
                        // then updated for later taps handled by this adapter.
                        selectCard(position);
                        selectedIndex = position;
                    }
                }
            });

            return convertView;
        }
    }
}
