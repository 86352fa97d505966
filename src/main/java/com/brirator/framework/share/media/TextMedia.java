/*
 * Holds one shareable text.
 */
package com.brirator.framework.share.media;

public class TextMedia extends BaseMedia {

  String text;
  /**
   * Stores the text as passed; a null stays null for getText.
   */
  public TextMedia(String text) {
    this.text = text;
  }


  public String getText() {
    return text;
  }
}
