/*
 * Returns WySupFragment when supportsExcess is set and WyUnsupFragment otherwise. The amount check
 * is ignored, so creation never fails.
 */
package cn.m4399.recharge.fragment.factory;

import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.WySupFragment;
import cn.m4399.recharge.ui.fragment.concrete.WyUnsupFragment;

public class WyFragmentFactory implements FragmentFactory {

	@Override
	public TypeFragment create(boolean supportsExcess, boolean satisfyPayment) {
		if (supportsExcess) {
			return new WySupFragment();
		}
		return new WyUnsupFragment();
	}
}
