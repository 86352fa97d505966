/*
 * Subclass of NativeSplashActivity that adds nothing and inherits all its behaviour.
 */
package com.brirator.framework.ads.internal;

public class NativeSplashActivityPortrait extends NativeSplashActivity {
}
