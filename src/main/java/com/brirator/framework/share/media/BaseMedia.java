/*
 * Common base of the shareable media (text, picture, music, video, web page, mini app).
 */
package com.brirator.framework.share.media;

public abstract class BaseMedia {
}
