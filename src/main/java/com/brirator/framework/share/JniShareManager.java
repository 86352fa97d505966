/*
 * Entry point for native code to start a share. It turns a string map into one of six media
 * objects according to its "mediaType" value and passes that object to the matching ShareManager
 * method, which dispatches to the plugin agents on the UI thread. It also exposes the support
 * checks and declares the native method that receives share results.
 */
package com.brirator.framework.share;

import com.brirator.framework.share.media.MiniAppMedia;
import com.brirator.framework.share.media.MusicMedia;
import com.brirator.framework.share.media.PictureMedia;
import com.brirator.framework.share.media.TextMedia;
import com.brirator.framework.share.media.VideoMedia;
import com.brirator.framework.share.media.WebpageMedia;

import java.util.HashMap;

/**
 * 供JNI使用的支持分享类管理器。
 * 
 */
public class JniShareManager {

	/**
	 * 文本、图片、音乐、视频、webpage、miniApp分享
	 */
	public static void share(int platform, HashMap<String, String> params) {
		// "mediaType" must be present and numeric; a missing key or non-numeric text makes
		// parseInt throw NumberFormatException.
		int shareType = Integer.parseInt(params.get("mediaType"));
		// Values outside 0 to 5 match no case, so nothing is shared and no error is raised.
		switch (shareType) {
		case 0:	// 文本
			ShareManager.getInstance().shareText(platform, genTextMedia(params));
			break;
		case 1:	// 图片
			ShareManager.getInstance().sharePicture(platform, genPictureMedia(params));
			break;
		case 2:	// 音乐
			ShareManager.getInstance().shareMusic(platform, genMusicMedia(params));
			break;
		case 3:	// 视频
			ShareManager.getInstance().shareVideo(platform, genVideoMedia(params));
			break;
		// For example, {mediaType=4, title=T, url=U} builds a WebpageMedia with title T, url U,
		// and null text and thumbImage.
		case 4:	// webpage
			ShareManager.getInstance().shareWebpage(platform, genWebpageMedia(params));
			break;
		case 5:	// miniApp
			ShareManager.getInstance().ShareMiniApp(platform, genMiniAppMedia(params));
			break;
		}
	}

	/**
	 * True when at least one loaded agent has finished init, whatever platforms it supports.
	 */
	public static boolean isSupportShare() {
		return ShareManager.getInstance().isSupportShare();
	}

	public static boolean isSupportShare(int sharePlatform) {
		return ShareManager.getInstance().isSupportShare(sharePlatform);
	}

	/**
	 * 分享结束回调到JAVA层。
	 */
	public static native void nativeOnShareFinish(int sharePlatform, String resultStr);

	/**
	 * Each gen method reads only its own keys, and HashMap.get turns an absent key into a null
	 * constructor argument.
	 */
	private static TextMedia genTextMedia(HashMap<String, String> params) {
		String text = params.get("text");
		return new TextMedia(text);
	}

	private static PictureMedia genPictureMedia(HashMap<String, String> params) {
		String image = params.get("image");
		return new PictureMedia(image);
	}

	private static MusicMedia genMusicMedia(HashMap<String, String> params) {
		String title = params.get("title");
		String text = params.get("text");
		String music = params.get("music");
		String thumbImage = params.get("thumbImage");
		return new MusicMedia(title, text, music, thumbImage);
	}

	private static VideoMedia genVideoMedia(HashMap<String, String> params) {
		String title = params.get("title");
		String text = params.get("text");
		String video = params.get("video");
		String thumbImage = params.get("thumbImage");
		return new VideoMedia(title, text, video, thumbImage);
	}

	private static WebpageMedia genWebpageMedia(HashMap<String, String> params) {
		String title = params.get("title");
		String text = params.get("text");
		String url = params.get("url");
		String thumbImage = params.get("thumbImage");
		return new WebpageMedia(title, text, url, thumbImage);
	}
	
	private static MiniAppMedia genMiniAppMedia(HashMap<String, String> params) {
		String title = params.get("title");
		String text = params.get("text");
		String thumbImage = params.get("thumbImage");
		String path = params.get("path");
		String userName = params.get("userName");
		return new MiniAppMedia(title, text, thumbImage, path, userName);
	}
}
