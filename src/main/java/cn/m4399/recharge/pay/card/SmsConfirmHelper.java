/*
 * Opens the SMS confirmation step and relabels the form's pay button. showConfirmFragment passes
 * the amount as the "money" argument of a new SmsCfmFragment and pushes it through the navigator
 * under the given type. bindNextButton sets the goto_pay button to the next-step text, and does
 * nothing when the button is absent.
 */
package cn.m4399.recharge.pay.card;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.SmsCfmFragment;
import cn.m4399.recharge.util.ResUtils;

public class SmsConfirmHelper {

    public void showConfirmFragment(int type, String amount, BaseFragment.FragmentNavigator navigator) {
        Bundle arg = new Bundle();
        arg.putString("money", amount);
        SmsCfmFragment fragment = new SmsCfmFragment();
        fragment.setArguments(arg);
        navigator.pushFragment(fragment, type);
    }

    public void bindNextButton(View parent) {
        Button toPayBtn = (Button) parent.findViewById(ResUtils.getViewId("goto_pay"));
        if (toPayBtn != null) {
            toPayBtn.setText(ResUtils.getStringId("m4399_rec_next_step"));
        }
    }
}
