/*
 * Picks the request to use, asks the ad server for the unit's material, and on success hands the
 * listener the advert that the archetype makes from it; on failure the listener gets the result's
 * message.
 */
package cn.m4399.ad.api;

import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.core.AdEnvironment;
import cn.m4399.ad.model.material.AdMaterial;
import cn.m4399.support.Result;
import cn.m4399.support.ResultCallback;
import cn.m4399.support.network.TypedJsonRequest;

/**
 * Loads an ad of an archetype's unit from the ad server and makes the advert from its material.
 */
public class AdLoader {

    public interface Listener {
        void onAdLoaded(Advert advert);

        void onAdLoadFailed(String message);
    }

    public static void load(final AdArchetype archetype, final Listener listener) {
        // An archetype's own request wins; without one, the request given to the initializer is
        // used.
        AdRequest request = archetype.getRequest() != null ? archetype.getRequest()
                : AdEnvironment.getInstance().getRequest();
        new TypedJsonRequest<>(request.buildUrl(archetype.getUnitId()), AdMaterial.class,
                new ResultCallback<AdMaterial>() {
                    @Override
                    public void onResult(Result<AdMaterial> result) {
                        if (result.isSuccess()) {
                            // incubate runs inside the callback, so the advert exists only once
                            // the material has been parsed.
                            listener.onAdLoaded(archetype.incubate(result.getData()));
                        } else {
                            listener.onAdLoadFailed(result.getMessage());
                        }
                    }
                }).send();
    }
}
