/*
 * Maps platform id strings to display names and lists every known id, which ConfigRegistry
 * iterates to pick which channel entries to read from the config.
 */
package com.elvatix.adunion.core.constant;

/**
 * desc    :各平台ID定义及名称的映射
 */
public final class PlatformIds {
    public static final String GDT = "1";
    public static final String LE_DOU = "2";
    public static final String MOBVISTA = "3";
    public static final String MEDIA_4399 = "4";
    public static final String TOUTIAO = "5";

    public static final String getPlatformName(String platformId) {
        if (GDT.equals(platformId)) {
            return "GDT";
        } else if (LE_DOU.equals(platformId)) {
            return "LE_DOU";
        } else if (MOBVISTA.equals(platformId)) {
            return "MTG";
        }else if(MEDIA_4399.equals(platformId)){
            return "MEDIA_4399";
        }else if(TOUTIAO.equals(platformId)){
            return "TOUTIAO";
        }
        // Null or any unknown id yields "other"; equals is called on the constant, so a null
        // argument never throws.
        return "other";
    }

    public static final String[] getPlatforms() {
        // A fresh array is built on each call.
        return new String[]{GDT, LE_DOU, MOBVISTA, MEDIA_4399,TOUTIAO};
    }
}
