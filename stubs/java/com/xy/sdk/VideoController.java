/*
 * Stand-in for the XinYi ad SDK's video controller of an ad view: the stand-in's ads have no video,
 * so its listener never hears anything.
 */
package com.xy.sdk;

public class VideoController {
    public void setVideoListener(VideoListener videoListener) {
    }

    /** A video's details, as onVideoLoad gives them. */
    public static class Metadata {
    }
}
