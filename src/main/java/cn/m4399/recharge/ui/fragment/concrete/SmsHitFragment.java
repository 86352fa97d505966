/*
 * Page without amount choice. pay() sends pay types 80, 79 and PayTypes.SDO to an SMS confirm
 * helper and every other type to the default pay flow. The helper is created again and bound to
 * rootView's next button on each refresh.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import cn.m4399.recharge.config.PayCodes;
import cn.m4399.recharge.config.PayTypes;
import cn.m4399.recharge.pay.card.SmsConfirmHelper;

public class SmsHitFragment extends NormalUnsupFragment {

    private SmsConfirmHelper smsPayer;

    @Override
    protected void refreshViews() {
        super.refreshViews();
        smsPayer = new SmsConfirmHelper();
        smsPayer.bindNextButton(rootView);
    }

    @Override
    public void pay() {
        // Pay types 80, 79 and PayTypes.SDO go through the SMS helper.
        if (payType != 80 && payType != 79 && payType != PayTypes.SDO) {
            super.pay();
        } else {
            smsPayer.showConfirmFragment(payType, order.getMoney(), listener);
        }
    }
}
