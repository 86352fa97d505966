/*
 * Stand-in for the Mintegral ad SDK's native ad (campaign): a local app ad.
 */
package com.mintegral.msdk.out;

import standin.ads.StandInAds;

public class Campaign {
    private final int index;

    Campaign(int index) {
        this.index = index;
    }

    public String getAppName() {
        return "Mintegral stand-in app " + index;
    }

    public String getAppDesc() {
        return "A local ad of the Mintegral stand-in";
    }

    public String getIconUrl() {
        return StandInAds.assets("mintegral", "icon.png");
    }

    public String getImageUrl() {
        return StandInAds.assets("mintegral", "image.png");
    }

    public String getAdCall() {
        return "Install";
    }

    /**
     * Fixed here; the real SDK gives each campaign's own rating.
     */
    public double getRating() {
        return 4.5;
    }
}
