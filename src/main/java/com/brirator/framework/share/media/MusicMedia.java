/*
 * Holds one shareable music: its title, text, music address and thumbnail image.
 */
package com.brirator.framework.share.media;

public class MusicMedia extends BaseMedia {

  String title;
  String text;
  String music;
  String thumbImage;
  public MusicMedia(String title, String text, String music, String thumbImage) {
    this.title = title;
    this.text = text;
    this.music = music;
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
