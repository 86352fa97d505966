/*
 * Base for app-store plugins: each supplies its own pay agent, and the final onInitFinish notifies
 * MarketManager after the base handling.
 */
package com.brirator.framework.market;

import com.brirator.framework.base.BaseAgent;
import com.brirator.framework.pay.BasePayAgent;

public abstract class BaseMarketAgent extends BaseAgent {

    abstract protected BasePayAgent getPayAgent();

    @Override
    final public void onInitFinish() {
        super.onInitFinish();

        MarketManager.getInstance().onAgentInitFinish(this);
    }

}
