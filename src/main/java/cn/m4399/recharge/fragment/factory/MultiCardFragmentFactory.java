/*
 * Chooses the fragment for multi-card payment types. supportsExcess is tested first, so it always
 * yields MultiCardMissFragment even when the amount is allowed. Otherwise an allowed amount gives
 * MultiCardUnsupFragment, and the remaining case throws FragmentCreationException.
 */
package cn.m4399.recharge.fragment.factory;

import cn.m4399.recharge.model.PayException.FragmentCreationException;
import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardUnsupFragment;

public class MultiCardFragmentFactory implements FragmentFactory {
	@Override
	public TypeFragment create(boolean supportsExcess, boolean satisfyPayment) throws FragmentCreationException {
		if (supportsExcess) {
			return new MultiCardMissFragment();
		}

		if (satisfyPayment) {
			return new MultiCardUnsupFragment();
		}

		throw new FragmentCreationException("Impossible to create such fragment");
	}
}
