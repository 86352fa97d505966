package cn.m4399.ad.api;

import android.net.Uri;

import cn.m4399.ad.core.AdEnvironment;

/**
 * A request for an ad of a unit, made for the media that the SDK was initialised with.
 */
public class AdRequest {

    String buildUrl(String unitId) {
        AdEnvironment environment = AdEnvironment.getInstance();
        return Uri.parse(AdEnvironment.SERVER + "/v1/ad").buildUpon()
                .appendQueryParameter("mediaKey", environment.getMedia().getKey())
                .appendQueryParameter("unitId", unitId)
                .appendQueryParameter("package", environment.getPackageName())
                .build().toString();
    }
}
