/*
 * Runs the Java side of a purchase. A lazily created singleton loads payment plugins, and pay
 * picks an agent by the request's payType or falls back to the market's pay agent. Requests that
 * find no agent, or only an uninitialized one, are answered at once with a failure. A ready agent
 * gets the request on the UI thread and reports back through onPayFinish, which posts the result
 * to native code.
 */
package com.brirator.framework.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.brirator.framework.LySdk;
import com.brirator.framework.LyThread;
import com.brirator.framework.base.BaseAgent;
import com.brirator.framework.base.BaseManager;
import com.brirator.framework.market.MarketManager;

import java.util.List;

public class PayManager extends BaseManager {
	private static PayManager mInstance = null;
	private String PAY_DEFAULT_OPERATOR_CMCC = "";
	private String PAY_DEFAULT_OPERATOR_UNICOM = "";
	private String PAY_DEFAULT_OPERATOR_TELECOM = "";
	private String PAY_DEFAULT_OPERATOR_OTHER = "";
	private String mPayTypes = "";//配置的支付类型

	private String mCurrentPayType;//当前支付类型

	public static PayManager getInstance() {
		if (mInstance == null) {
			mInstance = new PayManager();
			mInstance.init();
		}
		return mInstance;
	}

	@Override
	public void init() {
		super.init();

		this.initSetPluginsPackagePath("com.brirator.plugins.pay", BasePayAgent.class);
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void applicationOnCreate(Application application) {
		super.applicationOnCreate(application);
	}

	/**
	 * True when the market supplies a pay agent or any pay plugin was loaded; whether those agents
	 * are initialized is not checked.
	 */
	public boolean isPay() {
		if (MarketManager.getInstance().getMarketPayAgent() != null) {
			return true;
		} else if (mAgentList.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first agent whose type matches ignoring case, or null for an empty or unknown
	 * type; among duplicate types, the earliest in mAgentList wins.
	 */
	public BasePayAgent getPayAgent(String payType) {
		if (!TextUtils.isEmpty(payType)) {
			for (BasePayAgent agent : (List<BasePayAgent>) (List) mAgentList) {
				if (payType.equalsIgnoreCase(agent.getPayType())) {
					return agent;
				}
			}
		}
		return null;
	}

	public void pay(final PayRequest payRequest) {
		final Activity activity = LySdk.getInstance().getActivity();

		BasePayAgent finalPayAgent = null;
		PayResponse payResponse = PayFactory.createPayResponse();

		// getValue reads a missing key as "", so a request without payType takes the market
		// branch.
		String payType = payRequest.getValue("payType");
		if (!TextUtils.isEmpty(payType)) {
			finalPayAgent = getPayAgent(payType);
		}
		else {
			finalPayAgent = MarketManager.getInstance().getMarketPayAgent();
		}

		if (finalPayAgent == null) {
			payResponse.setResultFail();
			payResponse.setError_NoPay();
			onPayFinish(finalPayAgent, payRequest, payResponse);
			return;
		}

		// An uninitialized agent is started here, but the request is not retried: the caller gets
		// code 102 and must pay again later.
		if (!finalPayAgent.isInited()) {
			finalPayAgent.init(activity);
			payResponse.setResultFail();
			payResponse.setError_Initing();
			onPayFinish(finalPayAgent, payRequest, payResponse);
			return;
		}

		final BasePayAgent pa = finalPayAgent;
		final PayResponse pr = payResponse;
		// The agent's pay is posted to the UI thread, so this method returns before the plugin
		// runs.
		LyThread.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pa.pay(activity, payRequest, pr);
			}
		});
	}

	protected void initPayTypes(String payTypes) {
	}

	protected void setPayTypes(String payTypes) {
	}

	public boolean initPayType(String payType) {
		return false;
	}

	private boolean initPayAgent(BasePayAgent agent) {
		return false;
	}

	/**
	 * Posts the native callback to the UI thread, so native code gets the request id, result,
	 * code, message, order number and extras after this method returns.
	 */
	public void onPayFinish(BaseAgent agent, final PayRequest payRequest, final PayResponse payResponse) {
		LyThread.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JniPayManager.nativeOnPayFinish(payRequest.getId(), payResponse.getResult(), payResponse.getErrorCode(), payResponse.getErrorMsg(), payResponse.getOrderNum(), payResponse.getExtraParams());
			}
		});
	}

	public void onAgentInitFinish(BasePayAgent agent) {

	}
}
