/*
 * Adds existing image and video files to the system media library by hand, either by broadcasting
 * a media-scanner request for one file or by inserting a MediaStore row. Each public entry point
 * first checks that the file exists and, if not, only logs and returns. The insert methods share
 * one path: a time of zero or below becomes the current clock, initCommonContentValues fills name,
 * dates, path and size, then type-specific columns and a MIME type guessed from the file ending
 * are added.
 */
package com.brirator.framework.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * @ClassName: AlbumNotifyHelper
 * @Description: 系统相册通知 帮助类
 *               特别说明: 该帮助类 针对部分系统相册  无法收到文件修改、文件创建、文件删除  等系统广播收不到的情况下 提供本库一些方法 用于手动通知相册导入
 */
public class AlbumNotifyHelper {

  public static final String TAG = AlbumNotifyHelper.class.getSimpleName();

  /**
   * 通知系统扫描文件夹
   *
   * @param context
   * @param path
   */
  public static void notifyScanDcim(Context context, String path) {
    // Despite the folder wording, this only forwards to scanFile, which requires the path to exist
    // and broadcasts for that single path.
    scanFile(context, path);
  }

  /**
   * @Description: insert公共视频到系统相册
   * @param context
   * @param path 视频文件路径
   * @param time
   * @param duration
   */
  public static void insertVideoToMediaStore(Context context, String path, long time, long duration) {
    // Passing 0 for width and height means neither column is written, because the full overload
    // only adds them when positive.
    insertVideoToMediaStore(context, path, time, 0, 0, duration);
  }

  /**
   * @Description: insert公共图片到系统相册
   * @param context
   * @param path 图片文件路径
   * @param time
   */
  public static void insertImageToMediaStore(Context context, String path, long time) {
    insertImageToMediaStore(context, path, time, 0, 0);
  }

  /**
   * @Description: 扫描公共文件
   */
  public static void scanFile(Context context, String path) {
    if (!checkFile(path)) {
      return;
    }
    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri uri = Uri.fromFile(new File(path));
    scanIntent.setData(uri);
    context.sendBroadcast(scanIntent);
  }

  /**
   * 初始化基础参数
   *
   * @param path
   * @param time
   * @return
   */
  private static ContentValues initCommonContentValues(String path, long time) {
    ContentValues values = new ContentValues();
    File file = new File(path);
    time = getTimeWrap(time);
    values.put(MediaStore.Images.Media.TITLE, file.getName());
    values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
    values.put(MediaStore.Images.Media.DATE_MODIFIED, time / 1000);
    values.put(MediaStore.Images.Media.DATE_ADDED, time / 1000);
    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
    values.put(MediaStore.Images.Media.SIZE, file.length());
    return values;
  }

  /**
   * @Description: insert公共图片到系统相册
   */
  public static void insertImageToMediaStore(Context context, String path, long time, int width, int height) {
    if (!checkFile(path)) {
      return;
    }
    // Wrapping here, before the common values are built, gives DATE_TAKEN and the added and
    // modified dates one shared clock reading; without it, a time of 0 would store DATE_TAKEN as 0
    // while the others got the current time.
    time = getTimeWrap(time);
    ContentValues values = initCommonContentValues(path, time);
    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time);
    values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
    values.put("orientation", 0);

    // Width and height are written only on API 17 and above and only when positive, so the
    // three-argument overload's 0, 0 leaves both out.
    if (Build.VERSION.SDK_INT > 16) {
      if (width > 0) {
        values.put(MediaStore.MediaColumns.WIDTH, width);
      }
      if (height > 0) {
        values.put(MediaStore.MediaColumns.HEIGHT, height);
      }
    }

    values.put(MediaStore.MediaColumns.MIME_TYPE, getPhotoMimeType(path));
    // The returned row Uri is discarded, so callers cannot tell whether a row was created.
    context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
  }

  /**
   * @Description: insert公共视频到系统相册
   */
  public static void insertVideoToMediaStore(Context context, String path, long time, int width, int height, long duration) {
    if (!checkFile(path)) {
      return;
    }
    time = getTimeWrap(time);
    ContentValues values = initCommonContentValues(path, time);
    values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, time);

    if (duration > 0) {
      values.put(MediaStore.Video.VideoColumns.DURATION, duration);
    }
    if (Build.VERSION.SDK_INT > 16) {
      if (width > 0) {
        values.put(MediaStore.MediaColumns.WIDTH, width);
      }
      if (height > 0) {
        values.put(MediaStore.MediaColumns.HEIGHT, height);
      }
    }
    values.put(MediaStore.MediaColumns.MIME_TYPE, getVideoMimeType(path));
    context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
  }

  /**
   * @Description: 判断路径中是否包含 dcim 或 camera
   */
  private static boolean isSystemDcim(String filePath) {
    return filePath.toLowerCase().contains("dcim") || filePath.toLowerCase().contains("camera");
  }

  private static String getPhotoMimeType(String path) {
    path = path.toLowerCase();
    // Matching is on the lowercased ending without the dot, so "A.JPG" gives image/jpeg, and an
    // unlisted ending such as "webp" falls back to image/jpeg.
    if (path.endsWith("jpg") || path.endsWith("jpeg")) {
      return "image/jpeg";
    } else if (path.endsWith("png")) {
      return "image/png";
    } else if (path.endsWith("gif")) {
      return "image/gif";
    }
    return "image/jpeg";
  }

  private static String getVideoMimeType(String path) {
    path = path.toLowerCase();
    // Same suffix rule as for photos: "clip.3GP" gives video/3gp, and anything else, "mkv"
    // included, becomes video/mp4.
    if (path.endsWith("mp4") || path.endsWith("mpeg4")) {
      return "video/mp4";
    } else if (path.endsWith("3gp")) {
      return "video/3gp";
    }
    return "video/mp4";
  }

  /**
   * Any time of zero or below means now: getTimeWrap(0) returns System.currentTimeMillis(), while
   * getTimeWrap(5) returns 5.
   */
  private static long getTimeWrap(long time) {
    return time <= 0 ? System.currentTimeMillis() : time;
  }


  public static long getMediaTime(String url) {
    long duration = 0;
    MediaPlayer mp = new MediaPlayer();
    // Errors from setDataSource or prepare are printed and swallowed; the player is then released
    // and 0 is returned instead of throwing to the caller.
    try {
      mp.setDataSource(url);
      mp.prepare();
    } catch (IOException e) {
      e.printStackTrace();
      mp.release();
      return duration;
    } catch (Exception e) {
      e.printStackTrace();
      mp.release();
      return duration;
    }
    duration = mp.getDuration();
    Log.d("ACETEST", "### duration: " + duration);
    mp.release();
    return duration;
  }


  /**
   * @Description: 检查文件是否存在
   * @param path
   * @return
   */
  private static boolean checkFile(String path) {
    // The result only says whether something exists at the path; a null path makes the File
    // constructor throw NullPointerException before this check.
    boolean isExist = new File(path).exists();
    if (!isExist) {
      Log.e(TAG,"文件不存在 path = " + path);
    }
    return isExist;
  }
}
