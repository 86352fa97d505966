/*
 * Defines the crash-reporting plugin contract; every setter and reportException is an empty
 * default, so a subclass overrides only what its backend supports.
 */
package com.brirator.framework.crash;

import com.brirator.framework.base.BaseAgent;

public abstract class BaseCrashAgent extends BaseAgent {

	public void setAppVersion(String appVersion) {
	}

	public void setAppChannel(String appChannel) {
	}

	public void setIsDevelopmentDevice() {
	}

	public void setUserId(String uid) {
	}

	public void setUserSceneTag(int nSceneTag) {
	}

	public void reportException(int type, String alertTitle, String alertMsg, String errorStackInfo) {
	}
}
