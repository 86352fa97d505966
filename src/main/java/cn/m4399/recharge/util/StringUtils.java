/*
 * Text helpers of the payment SDK: emptiness and number parsing with defaults, amount rules
 * ("10,20,50" is a list of allowed amounts, "10-100" an inclusive range), extraction between two
 * patterns, URL encoding, the sign of the single-mark request, and the texts the pages show.
 */
package cn.m4399.recharge.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.m4399.recharge.control.strategy.sign.SignUtils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static int parseIntOrDefault(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static long parseLongOrDefault(String text, long def) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the amount is one of a list rule ("10,20,50") or within a range rule ("10-100").
     */
    public static boolean matchesRangeOrList(String amount, String rule) {
        long value = parseLongOrDefault(amount, -1);
        if (value < 0 || isEmpty(rule)) {
            return false;
        }
        String plain = rule.replace(" ", "");
        if (!plain.contains(",") && plain.contains("-")) {
            String[] bounds = plain.split("-");
            return bounds.length == 2 && value >= parseLongOrDefault(bounds[0], 0)
                    && value <= parseLongOrDefault(bounds[1], -1);
        }
        for (String item : plain.split(",")) {
            if (value == parseLongOrDefault(item, -1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text after the first match of startRegex, up to the next match of endRegex or to the
     * end of the text; "" when the start is not found.
     */
    public static String extractBetween(String text, String startRegex, String endRegex) {
        if (text == null) {
            return "";
        }
        Matcher start = Pattern.compile(startRegex).matcher(text);
        if (!start.find()) {
            return "";
        }
        Matcher end = Pattern.compile(endRegex).matcher(text);
        return end.find(start.end()) ? text.substring(start.end(), end.start()) : text.substring(start.end());
    }

    /**
     * Signs the single-mark request: its mark, extra, time and game union, joined by '|'.
     */
    public static String signParams(String mark, String extra, String time, String gameUnion) {
        return SignUtils.nativeEncode(new String[]{mark, "|", extra, "|", time, "|", gameUnion});
    }

    /**
     * The index of the option numerically closest to the amount (the first on a tie), 0 when the
     * amount is not a number.
     */
    public static int indexOfClosest(String amount, String[] options) {
        long value = parseLongOrDefault(amount, 0);
        int best = 0;
        for (int i = 1; i < options.length; i++) {
            if (Math.abs(parseLongOrDefault(options[i], 0) - value)
                    < Math.abs(parseLongOrDefault(options[best], 0) - value)) {
                best = i;
            }
        }
        return best;
    }

    /**
     * Turns full-width characters (and the ideographic space) into their ASCII forms.
     */
    public static String toHalfWidth(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] -= 0xFEE0;
            }
        }
        return new String(chars);
    }

    /**
     * Puts the value into the format's single %s and spans the styles over the value.
     */
    public static SpannableStringBuilder createStyledText(String value, String format, CharacterStyle[] styles) {
        int start = Math.max(format.indexOf("%s"), 0);
        SpannableStringBuilder text = new SpannableStringBuilder(String.format(format, value));
        for (CharacterStyle style : styles) {
            text.setSpan(style, start, start + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
