/*
 * Stand-in for the GDT ad SDK's native ad data: a local ad that opens a page. The real service
 * counts exposures and clicks; the stand-in has no one to tell.
 */
package com.qq.e.ads.nativ;

import android.view.View;

import standin.ads.StandInAds;

public class NativeADDataRef {
    private final int index;

    NativeADDataRef(int index) {
        this.index = index;
    }

    public boolean isAPP() {
        return false;
    }

    public int getAPPStatus() {
        return 0;
    }

    public String getTitle() {
        return "GDT stand-in native ad " + index;
    }

    public String getDesc() {
        return "A local ad of the GDT stand-in";
    }

    public String getIconUrl() {
        return StandInAds.assets("gdt", "icon.png");
    }

    public String getImgUrl() {
        return StandInAds.assets("gdt", "image.png");
    }

    public void onExposured(View view) {
    }

    public void onClicked(View view) {
    }
}
