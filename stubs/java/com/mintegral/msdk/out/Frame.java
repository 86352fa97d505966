/*
 * Stand-in for the Mintegral ad SDK's ad frame (group): the stand-in sends single ads, no frames.
 */
package com.mintegral.msdk.out;

public class Frame {
    private Frame() {
    }
}
