/*
 * Holds one shareable mini app: its title, text, thumbnail image, page path and the mini app's user name.
 */
package com.brirator.framework.share.media;

public class MiniAppMedia extends BaseMedia {

  String title;
  String text;
  String thumbImage;
  String path;
  String userName;
  public MiniAppMedia(String title, String text, String thumbImage, String path, String userName) {
    this.title = title;
    this.text = text;
    this.thumbImage = thumbImage;
    this.path = path;
    this.userName = userName;
  }


  public String getTitle() {
    return title;
  }

  public String getText() {
    return text;
  }

  public String getThumbImage() {
    return thumbImage;
  }

  public String getPath() {
    return path;
  }
}
