/*
 * Holds one shareable picture; the constructor goes through setImage, so every path becomes a new
 * ShareImageData.
 */
package com.brirator.framework.share.media;

import com.brirator.framework.share.ShareImageData;

public class PictureMedia extends BaseMedia {

  ShareImageData image;
  public PictureMedia(String imagePath) {
    this.setImage(imagePath);
  }


  public ShareImageData getImage() {
    return image;
  }

  public void setImage(String imagePath) {
    this.image = new ShareImageData(imagePath);
  }
}
