/*
 * Chooses the SMS fragment. An allowed amount gives SmsHitFragment, checked before anything else.
 * Otherwise supportsExcess gives SmsMissFragment, and when both flags are false
 * FragmentCreationException is thrown.
 */
package cn.m4399.recharge.fragment.factory;

import cn.m4399.recharge.model.PayException.FragmentCreationException;
import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsMissFragment;

public class SmsFragmentFactory implements FragmentFactory {

	@Override
	public TypeFragment create(boolean supportsExcess, boolean satisfyPayment) throws FragmentCreationException {
		if(satisfyPayment) {
			return new SmsHitFragment();
		}

		if(supportsExcess) {
			return new SmsMissFragment();
		} 

		throw new FragmentCreationException("Impossible to create such fragment");
	}
}
