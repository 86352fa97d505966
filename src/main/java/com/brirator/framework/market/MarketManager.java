/*
 * Keeps a lazily created singleton that loads app-store plugins and treats the first loaded agent
 * as the active market. getMarketPayAgent gives PayManager that market's pay agent when a request
 * names no pay type.
 */
package com.brirator.framework.market;

import com.brirator.framework.base.BaseManager;
import com.brirator.framework.pay.BasePayAgent;

public class MarketManager extends BaseManager {
	private static final String TAG = MarketManager.class.getSimpleName();

	private static MarketManager mInstance = null;

	public static MarketManager getInstance() {
		if (mInstance == null) {
			mInstance = new MarketManager();
			mInstance.init();
		}
		return mInstance;
	}

	private BaseMarketAgent mMarketAgent = null;

	@Override
	public void init() {
		super.init();

		this.initSetPluginsPackagePath("com.brirator.plugins.market", BaseMarketAgent.class);
	}

	@Override
	protected void initAgentList() {
		super.initAgentList();

		// With several plugins only index 0 is used; with none, mMarketAgent stays null and
		// getMarketPayAgent returns null.
		if(mAgentList.size() > 0) {
			mMarketAgent = (BaseMarketAgent)mAgentList.get(0);
		}
	}

	public BaseMarketAgent getMarketAgent() {
		return mMarketAgent;
	}

	public BasePayAgent getMarketPayAgent() {
		if (mMarketAgent != null) {
			return mMarketAgent.getPayAgent();
		}
		return null;
	}

	public void onAgentInitFinish(BaseMarketAgent agent) {

	}
}
