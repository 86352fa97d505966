/*
 * Stand-in for the Valretix ad SDK's feed ad request settings: the stand-in needs none of them.
 */
package com.valretix.ads.api;

public class FeedAdParams {
}
