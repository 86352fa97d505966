/*
 * Callback for fragments to report results: a PayResultFragment with an id, or any BaseFragment
 * with a code.
 */
package cn.m4399.recharge.model.callback;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;

public interface PayListener {
    void onPayResultFragmentResult(PayResultFragment payFailHint, int id);

    void onFragmentResult(BaseFragment curFrag, int code);
}
