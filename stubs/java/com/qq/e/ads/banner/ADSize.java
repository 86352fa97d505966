/*
 * Stand-in for the GDT ad SDK's banner size: the one size callers ask for.
 */
package com.qq.e.ads.banner;

public final class ADSize {
    public static final ADSize BANNER = new ADSize();

    private ADSize() {
    }
}
