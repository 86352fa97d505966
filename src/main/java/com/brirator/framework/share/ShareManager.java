/*
 * Singleton that routes share and mini-program requests to the plugin agents in BaseManager's
 * mAgentList, whose plugin package init hands to BaseManager. Share requests are posted to the UI
 * thread and sent to every agent that has finished init and supports the platform, so one request
 * can reach several agents. Opening a mini-program targets one agent found by name, and its result
 * comes back through a single stored callback. Share results go straight to native code.
 */
package com.brirator.framework.share;

import android.app.Activity;

import com.brirator.framework.LySdk;
import com.brirator.framework.LyThread;
import com.brirator.framework.base.BaseManager;
import com.brirator.framework.share.media.MiniAppMedia;
import com.brirator.framework.share.media.MusicMedia;
import com.brirator.framework.share.media.PictureMedia;
import com.brirator.framework.share.media.TextMedia;
import com.brirator.framework.share.media.VideoMedia;
import com.brirator.framework.share.media.WebpageMedia;

import java.util.List;

public class ShareManager  extends BaseManager
{

	private static final String TAG = "ShareManager";
	
	private static ShareManager mInstance = null;
	/**
	 * Holds only the latest openMiniApp callback; a later successful lookup replaces it, and it is
	 * not cleared after it fires.
	 */
	private OnOpenMiniAppCallback m_openMiniAppCallback = null;

	public static interface OnOpenMiniAppCallback {
		void openFinish(boolean success);
	}
	
	/**
	 * Created on first use, with init run once before the instance is returned.
	 */
	public static ShareManager getInstance() {
		if (mInstance == null) {
			mInstance = new ShareManager();
			mInstance.init();
		}
		return mInstance;
	}
	
	@Override
	public void init() {
		super.init();
		initSetPluginsPackagePath("com.brirator.plugins.share", BaseShareAgent.class);
	}

	// 是否支持分享
	public boolean isSupportShare() {
		// The raw List cast reuses the inherited agent list as BaseShareAgent; any agent that has
		// finished init makes the result true, whatever its platforms.
		for (BaseShareAgent agent : (List<BaseShareAgent>) (List) mAgentList) {
			if (!agent.isInitFinish()) {
				continue;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 是否支持指定分享平台。
	 */
	public boolean isSupportShare(int sharePlatform) {
		for (BaseShareAgent agent : (List<BaseShareAgent>) (List) mAgentList) {
			if (!agent.isInitFinish()) {
				continue;
			}
			if (agent.isSupportShare(sharePlatform)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 文本分享。
	 */
	public void shareText(final int sharePlatform, final TextMedia shareMedia) {
		// The loop runs later on the UI thread, so this method returns before any agent is called,
		// and the agent list is read when the task runs.
		LyThread.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (BaseShareAgent agent : (List<BaseShareAgent>) (List) mAgentList) {
					if (!agent.isInitFinish()) {
						continue;
					}
					if (!agent.isSupportShare(sharePlatform)) {
						continue;
					}
					// The activity is fetched inside the posted task, so each agent gets the
					// activity that is current when the task runs.
					Activity activity = LySdk.getInstance().getActivity();
					agent.shareText(activity, sharePlatform, shareMedia);
				}
			}
		});
	}

	/**
	 * 图片分享。
	 */
	public void sharePicture(final int sharePlatform, final PictureMedia shareMedia) {
		LyThread.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (BaseShareAgent agent : (List<BaseShareAgent>) (List) mAgentList) {
					if (!agent.isInitFinish()) {
						continue;
					}
					if (!agent.isSupportShare(sharePlatform)) {
						continue;
					}
					Activity activity = LySdk.getInstance().getActivity();
					agent.sharePicture(activity, sharePlatform, shareMedia);
				}
			}
		});
	}

	/**
	 * 音乐分享。
	 */
	public void shareMusic(final int sharePlatform, final MusicMedia shareMedia) {
		LyThread.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (BaseShareAgent agent : (List<BaseShareAgent>) (List) mAgentList) {
					if (!agent.isInitFinish()) {
						continue;
					}
					if (!agent.isSupportShare(sharePlatform)) {
						continue;
					}
					Activity activity = LySdk.getInstance().getActivity();
					agent.shareMusic(activity, sharePlatform, shareMedia);
				}
			}
		});
	}

	/**
	 * 视频分享。
	 */
	public void shareVideo(final int sharePlatform, final VideoMedia shareMedia) {
		LyThread.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (BaseShareAgent agent : (List<BaseShareAgent>) (List) mAgentList) {
					if (!agent.isInitFinish()) {
						continue;
					}
					if (!agent.isSupportShare(sharePlatform)) {
						continue;
					}
					Activity activity = LySdk.getInstance().getActivity();
					agent.shareVideo(activity, sharePlatform, shareMedia);
				}
			}
		});
	}

	/**
	 * Webpage分享。
	 */
	public void shareWebpage(final int sharePlatform, final WebpageMedia shareMedia) {
		LyThread.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (BaseShareAgent agent : (List<BaseShareAgent>) (List) mAgentList) {
					if (!agent.isInitFinish()) {
						continue;
					}
					if (!agent.isSupportShare(sharePlatform)) {
						continue;
					}
					Activity activity = LySdk.getInstance().getActivity();
					agent.shareWebpage(activity, sharePlatform, shareMedia);
				}
			}
		});
	}
	
	/**
	 * MiniApp分享。
	 */
	public void ShareMiniApp(final int sharePlatform, final MiniAppMedia shareMedia) {
		LyThread.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (BaseShareAgent agent : (List<BaseShareAgent>) (List) mAgentList) {
					if (!agent.isInitFinish()) {
						continue;
					}
					if (!agent.isSupportShare(sharePlatform)) {
						continue;
					}
					Activity activity = LySdk.getInstance().getActivity();
					agent.ShareMiniApp(activity, sharePlatform, shareMedia);
				}
			}
		});
	}

	/**
	 * 是否可以启动小程序。
	 */
	public boolean isOpenMiniApp(String agentTypeStr) {
		// getAgentByName in BaseManager does the lookup; a null result gives false here, as does
		// an agent that keeps the base default.
		BaseShareAgent agent = (BaseShareAgent) getAgentByName(agentTypeStr);
		if (agent != null) {
			Activity activity = LySdk.getInstance().getActivity();
            return agent.isOpenMiniApp(activity);
        }
		return false;
	}

	/**
	 * 启动小程序。
	 */
	public boolean openMiniApp(Activity activity, String agentTypeStr,  String userName, String path, OnOpenMiniAppCallback callback) {
		BaseShareAgent agent = (BaseShareAgent) getAgentByName(agentTypeStr);
		if (agent != null) {
			// Stored before the agent call so that a result reported during openMiniApp still
			// finds it; when the lookup yields null, the previous callback is kept.
			m_openMiniAppCallback = callback;
			return agent.openMiniApp(activity, userName, path);
		}
		return false;
	}

	/**
	 * 启动小程序的回调。
	 */
	public void onOpenMiniAppFinish(BaseShareAgent agent, final boolean isSuccess) {
		if (m_openMiniAppCallback != null) {
		    LyThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the task runs, so a callback set by a later
                    // openMiniApp in between receives this result.
                    m_openMiniAppCallback.openFinish(isSuccess);
                }
            });
        }
	}
	
	// agent调用
	public void onShareFinish(BaseShareAgent agent, int sharePlatform, String resultStr) {
		// Forwarded directly on the agent's calling thread, with no switch to the UI thread.
		JniShareManager.nativeOnShareFinish(sharePlatform, resultStr);
	}
}
