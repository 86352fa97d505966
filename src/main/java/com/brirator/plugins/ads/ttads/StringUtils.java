/*
 * Formats a byte count in the largest binary unit it reaches, with up to two decimals.
 */
package com.brirator.plugins.ads.ttads;

import java.text.DecimalFormat;

public class StringUtils {

    private static final long K = 1024L;
    private static final long M = 1048576L;
    private static final long G = 1073741824L;
    private static final long T = 1099511627776L;

    public static String bytesToHuman(long bytes) {

        // Dividers are checked from largest to smallest and paired by index with units, so the
        // first divider that is not above the value wins.
        long[] dividers = new long[]{T, G, M, K, 1};

        String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};

        // Zero and negative counts print as "0 B".
        if (bytes < 1) {
            return "0 " + units[units.length - 1];

        } else {

            String result = null;
            for (int i = 0; i < dividers.length; i++) {
                final long divider = dividers[i];
                if (bytes >= divider) {
                    result = format(bytes, divider, units[i]);
                    break;
                }
            }
            return result;
        }
    }

    private static String format(long value,
                                 long divider,
                                 String unit) {

        // For example, 1536 bytes matches K, giving 1536/1024 = 1.5 and the text "1.5 KB"; "#.##"
        // drops trailing zeros, so 2048 bytes prints "2 KB".
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;

        return new DecimalFormat("#.##").format(result) +
                " " + unit;
    }
}
