/*
 * Keeps a lazily built singleton that loads crash plugins from the com.brirator.plugins.crash
 * package. It passes scene tags and exception reports to each loaded agent whose isInitFinish
 * returns true. The five-argument reportException also kills the process after the reports are
 * handed off.
 */
package com.brirator.framework.crash;

import com.brirator.framework.LyThread;
import com.brirator.framework.base.BaseManager;

import java.util.List;

public class CrashManager extends BaseManager {
	private static final String TAG = CrashManager.class.getSimpleName();

	private static CrashManager mInstance = null;

	/**
	 * init runs right after construction, so the plugin package path is set before any caller gets
	 * the instance.
	 */
	public static CrashManager getInstance() {
		if (mInstance == null) {
			mInstance = new CrashManager();
			mInstance.init();
		}
		return mInstance;
	}

	@Override
	public void init() {
		super.init();

		this.initSetPluginsPackagePath("com.brirator.plugins.crash", BaseCrashAgent.class);
	}

	public void setUserSceneTag(int nSceneTag) {
		// The double cast reads the shared agent list as crash agents; agents that have not
		// finished initializing are skipped without any record of the call.
		for (BaseCrashAgent agent : (List<BaseCrashAgent>) (List) mAgentList) {
			if (agent.isInitFinish()) {
				agent.setUserSceneTag(nSceneTag);
			}
		}
	}

	public void reportException(int type, String alertTitle, String alertMsg, String errorStackInfo) {
		for (BaseCrashAgent agent : (List<BaseCrashAgent>) (List) mAgentList) {
			if (agent.isInitFinish()) {
				agent.reportException(type, alertTitle, alertMsg, errorStackInfo);
			}
		}
	}

	public void reportException(int type, String alertTitle, String alertMsg, String errorStackInfo, boolean showCrashDialog) {
		reportException(type, alertTitle, alertMsg, errorStackInfo);

		// give the agents time to send the report before the process is killed
		LyThread.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, 3000);
	}

}
