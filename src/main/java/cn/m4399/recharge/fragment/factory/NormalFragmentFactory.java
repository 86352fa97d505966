/*
 * Picks NormalSupFragment when supportsExcess is set and NormalUnsupFragment otherwise.
 * satisfyPayment is ignored, so this factory never throws.
 */
package cn.m4399.recharge.fragment.factory;

import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalUnsupFragment;

public class NormalFragmentFactory implements FragmentFactory {

	@Override
	public TypeFragment create(boolean supportsExcess, boolean satisfyPayment) {
		if (supportsExcess) {
			return new NormalSupFragment();
		}
		return new NormalUnsupFragment();
	}

}
