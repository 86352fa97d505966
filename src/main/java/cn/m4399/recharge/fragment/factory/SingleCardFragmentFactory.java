/*
 * Chooses the fragment for single-card payment types. An allowed amount is tested first and gives
 * SingleCardHitFragment. Otherwise supportsExcess gives SingleCardMissFragment, and the remaining
 * case throws FragmentCreationException. The tests run in the reverse order from
 * MultiCardFragmentFactory.
 */
package cn.m4399.recharge.fragment.factory;

import cn.m4399.recharge.model.PayException.FragmentCreationException;
import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardMissFragment;

public class SingleCardFragmentFactory implements FragmentFactory {

	@Override
	public TypeFragment create(boolean supportsExcess, boolean satisfyPayment) throws FragmentCreationException {
		if (satisfyPayment) {
			return new SingleCardHitFragment();
		}

		if (supportsExcess) {
			return new SingleCardMissFragment();
		}

		throw new FragmentCreationException("Impossible to create such fragment");
	}
}
