/*
 * Lazily creates one push manager and, on first creation, hands the push plugin package and
 * BasePushAgent as the agent type to BaseManager.
 */
package com.brirator.framework.push;

import com.brirator.framework.base.BaseManager;

/**
 * 全局推送管理器。
 * 
 */
public class PushManager extends BaseManager {

	private static final String TAG = "PushManager";
	
	private static PushManager mInstance = null;
	
	public static PushManager getInstance() {
		if (mInstance == null) {
			mInstance = new PushManager();
			mInstance.init();
		}
		return mInstance;
	}
	

	@Override
	public void init() {
		super.init();

		initSetPluginsPackagePath("com.brirator.plugins.push", BasePushAgent.class);
	}

}
