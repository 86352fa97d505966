/*
 * Bundles an ad agent, its internal parameters and a splash show callback under a sequential id,
 * which SplashAdActivity uses to fetch the bundle through AdManager.
 */
package com.brirator.framework.ads.internal;

import com.brirator.framework.ads.BaseAdAgent;

public class SplashAdParam {
    private int id;
    protected IAdParamInternal adParamInternal;
    protected IShowSplashCallback showSplashCallback;
    protected BaseAdAgent adAgent;
    private static int sCount;

    public SplashAdParam(final BaseAdAgent adAgent, final IAdParamInternal adParamInternal, final IShowSplashCallback showSplashCallback) {
        // The static counter is shared by all instances: ids start at 1 and rise by one for each
        // construction, so the third param gets 3.
        sCount++;
        id = sCount;
        this.adAgent = adAgent;
        this.adParamInternal = adParamInternal;
        this.showSplashCallback = showSplashCallback;
    }

    public int getId() {
        return id;
    }

}
