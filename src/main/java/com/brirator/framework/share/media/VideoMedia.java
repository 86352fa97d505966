/*
 * Holds one shareable video: its title, text, video address and thumbnail image.
 */
package com.brirator.framework.share.media;

public class VideoMedia extends BaseMedia {

  String title;
  String text;
  String video;
  String thumbImage;
  public VideoMedia(String title, String text, String video, String thumbImage) {
    this.title = title;
    this.text = text;
    this.video = video;
    this.thumbImage = thumbImage;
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
}
