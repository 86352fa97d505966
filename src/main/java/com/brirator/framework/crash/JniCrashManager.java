/*
 * Gives native code static entry points, each forwarding to the CrashManager singleton, which is
 * created on the first call. The five-argument form calls the four-argument manager method, so it
 * schedules no process kill.
 */
package com.brirator.framework.crash;

//公开给JNI调用类
public class JniCrashManager {


	public static void setUserSceneTag(int nSceneTag) {
		CrashManager.getInstance().setUserSceneTag(nSceneTag);
	}

	public static void reportException(int type, String alertTitle, String alertMsg, String errorStackInfo) {
		CrashManager.getInstance().reportException(type, alertTitle, alertMsg, errorStackInfo);
	}

	public static void reportException(int type, String alertTitle, String alertMsg, String errorStackInfo, boolean showCrashDialog) {
		CrashManager.getInstance().reportException(type, alertTitle, alertMsg, errorStackInfo);
	}


}
