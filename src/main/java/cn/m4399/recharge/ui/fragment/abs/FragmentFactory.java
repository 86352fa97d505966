package cn.m4399.recharge.ui.fragment.abs;

import cn.m4399.recharge.model.PayException.FragmentCreationException;

/**
 * Creates the specified fragment by the offered info.
 */
public interface FragmentFactory {

    /**
     * Create fragment to pay.
     *
     * @return The fragment created.
     */
    TypeFragment create(boolean isSup, boolean isPayHit) throws FragmentCreationException;
}
