/*
 * Stand-in for the Valretix ad SDK's error type; the stand-in's messages say what failed.
 */
package com.valretix;

public class ValretixAdsError {
}
