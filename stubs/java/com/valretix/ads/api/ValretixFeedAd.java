/*
 * Stand-in for the Valretix ad SDK's feed ad, the base that each network's feed ad extends.
 */
package com.valretix.ads.api;

public class ValretixFeedAd {
}
