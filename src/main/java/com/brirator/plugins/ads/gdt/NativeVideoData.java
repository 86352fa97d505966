/*
 * Pairs one SDK video ad with a flag that is set once its video has finished preloading.
 */
package com.brirator.plugins.ads.gdt;

import com.qq.e.ads.nativ.NativeMediaADData;

public class NativeVideoData
{
    NativeMediaADData nativeMediaADData = null;
    boolean isVideoLoaded = false;

    NativeVideoData(NativeMediaADData data) {
        nativeMediaADData = data;
    }
}
