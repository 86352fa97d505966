/*
 * Stand-in for the GDT ad SDK's express ad size (dp, or FULL_WIDTH / AUTO_HEIGHT); local ads fit any.
 */
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
