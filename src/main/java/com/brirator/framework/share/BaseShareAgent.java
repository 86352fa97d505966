/*
 * Base type for share plugins. ShareManager calls the protected share methods on the UI thread,
 * and only for agents that have finished init and accept the platform. Agents report back through
 * the two protected callbacks, which forward to the ShareManager singleton.
 */
package com.brirator.framework.share;

import android.app.Activity;

import com.brirator.framework.base.BaseAgent;
import com.brirator.framework.share.media.MiniAppMedia;
import com.brirator.framework.share.media.MusicMedia;
import com.brirator.framework.share.media.PictureMedia;
import com.brirator.framework.share.media.TextMedia;
import com.brirator.framework.share.media.VideoMedia;
import com.brirator.framework.share.media.WebpageMedia;

/**
 * 分享代理基类。
 * 
 */
public abstract class BaseShareAgent extends BaseAgent
{
	/**
	 * 是否支持指定分享平台。
	 */
	public abstract boolean isSupportShare(int sharePlatform);

	/**
	 * 文字分享。
	 */
	protected void shareText(Activity activity, int sharePlatform, final TextMedia shareMedia) {
	}

	/**
	 * 图片分享。
	 */
	protected void sharePicture(Activity activity, int sharePlatform, final PictureMedia shareMedia) {
	}

	/**
	 * 音乐分享。
	 */
	protected void shareMusic(Activity activity, int sharePlatform, final MusicMedia shareMedia) {
	}

	/**
	 * 视频分享。
	 */
	protected void shareVideo(Activity activity, int sharePlatform, final VideoMedia shareMedia) {
	}

	/**
	 * Webpage分享。
	 */
	protected void shareWebpage(Activity activity, int sharePlatform, final WebpageMedia shareMedia) {
	}
	
	/**
	 * MiniApp分享。
	 */
	protected void ShareMiniApp(Activity activity, int sharePlatform, final MiniAppMedia shareMedia) {
	}

	/**
	 * 有些平台支持启动小程序。
	 */
	protected boolean isOpenMiniApp(Activity activity) {
		// Agents that keep this default report no mini-program support, so
		// ShareManager.isOpenMiniApp returns false for them.
		return false;
	}
	
	/**
	 * 有些平台支持启动小程序。
	 */
	protected boolean openMiniApp(Activity activity, final String userName, final String path) {
		return false;
	}

	protected void onOpenMiniAppFinish(boolean isSuccess) {
		// Reaches the callback stored by ShareManager.openMiniApp, which ShareManager then runs on
		// the UI thread.
		ShareManager.getInstance().onOpenMiniAppFinish(this, isSuccess);
    }

	// android 逻辑层调用
	protected final void onShareFinish(int sharePlatform, String resultStr) {
		// Being final, this path cannot be changed by subclasses; the result reaches native code
		// through ShareManager.onShareFinish on the calling thread.
		ShareManager.getInstance().onShareFinish(this, sharePlatform, resultStr);
	}
}
