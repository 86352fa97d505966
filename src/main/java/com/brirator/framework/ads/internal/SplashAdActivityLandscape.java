/*
 * Subclass of SplashAdActivity that adds nothing and inherits all its behaviour.
 */
package com.brirator.framework.ads.internal;

public class SplashAdActivityLandscape extends SplashAdActivity {
}
