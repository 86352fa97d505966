/*
 * Base for payment plugins: a subclass names its pay type, reports an attribute and performs pay,
 * then calls onPayFinish to route the outcome through PayManager to native code; onInitFinish is
 * final and notifies PayManager.
 */
package com.brirator.framework.pay;

import android.app.Activity;

import com.brirator.framework.base.BaseAgent;

public abstract class BasePayAgent extends BaseAgent  {
    abstract public String getPayType();
    abstract public int getPayAttribute();

    abstract protected void pay(Activity context, PayRequest payRequest, PayResponse payResponse);

    @Override
    final public void onInitFinish() {
        super.onInitFinish();

        PayManager.getInstance().onAgentInitFinish(this);
    }

    protected final void onPayFinish(PayRequest payRequest, PayResponse payResponse) {
        PayManager.getInstance().onPayFinish(this, payRequest, payResponse);
    }
}
