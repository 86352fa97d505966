/*
 * Holds one shareable web page: its title, text, url address and thumbnail image.
 */
package com.brirator.framework.share.media;

public class WebpageMedia extends BaseMedia {

  String title;
  String text;
  String url;
  String thumbImage;
  public WebpageMedia(String title, String text, String url, String thumbImage) {
    this.title = title;
    this.text = text;
    this.url = url;
    this.thumbImage = thumbImage;
  }


  public String getTitle() {
    return title;
  }

  public String getText() {
    return text;
  }

  public String getUrl() {
    return url;
  }

  public String getThumbImage() {
    return thumbImage;
  }
}
