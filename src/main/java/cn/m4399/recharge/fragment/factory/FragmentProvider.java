/*
 * Maps payment type codes to fragment factories and builds the fragment for a selected type.
 * getFragment reads the global excess setting and the current order amount, asks the PayType
 * whether that amount is allowed, and passes both flags to the code's factory.
 * FragmentCreationException is caught there and turned into a null result.
 */
package cn.m4399.recharge.fragment.factory;

import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.PayCodes;
import cn.m4399.recharge.config.PayTypeLoader;
import cn.m4399.recharge.config.PayTypes;
import cn.m4399.recharge.model.PayException.FragmentCreationException;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

public class FragmentProvider {
	/**
	 * Keyed by the same code passed to PayTypeLoader.getType; several codes share a factory class,
	 * but each entry has its own instance.
	 */
	private static SparseArray<FragmentFactory> factories = new SparseArray<FragmentFactory>();

	static {
		factories.put(39, new NormalFragmentFactory());
		factories.put(54, new NormalFragmentFactory());
		factories.put(77, new NormalFragmentFactory());

		// Single card
		factories.put(72, new SingleCardFragmentFactory());

		// Multi card
		factories.put(73, new MultiCardFragmentFactory());
		factories.put(74, new MultiCardFragmentFactory());
		factories.put(75, new MultiCardFragmentFactory());

		factories.put(76, new NormalFragmentFactory());

		// sms.
		factories.put(80, new SmsFragmentFactory());
		factories.put(79, new SmsFragmentFactory());
		factories.put(PayTypes.SDO, new SmsFragmentFactory());
		// The PayCodes.unsetValue code is handled as an SMS type.
		factories.put(PayCodes.unsetValue, new SmsFragmentFactory());

		factories.put(222, new SingleCardFragmentFactory());
		factories.put(710, new WyFragmentFactory());
		factories.put(126, new NormalFragmentFactory());
	}

	/**
	 * Returns null when PayTypeLoader has no type for the code, or when the factory rejects the
	 * pair of flags.
	 */
	public static TypeFragment getFragment(int payType) {
		PayType type =  PayTypeLoader.getType(payType);
		TypeFragment fragment = null;
		if (type == null) {
			return null;
		}

		boolean supportsExcess = RechargeSettings.getInstance().supportsExcess();
		String amount = OrderManager.getInstance().getMoney();
		// The code must have an entry in the map, because the factory is used without a null
		// check.
		FragmentFactory factory = factories.get(payType);

		try {
			fragment = factory.create(supportsExcess, type.isAmountAllowed(amount));
		} catch (FragmentCreationException e) {
			e.printStackTrace();
		}

		return fragment;
	}
}
