/*
 * Parses an amount rule that is either a comma list of allowed amounts such as "10,20,50" or a
 * dash range such as "10-100". It answers whether an amount is allowed and which allowed amount to
 * round up to. The constructor strips spaces once, and every query splits text again. Each query
 * checks for a comma before a dash, so the list form wins when both appear.
 */
package cn.m4399.recharge.model;

import android.text.TextUtils;

import cn.m4399.recharge.util.StringUtils;

/**
 * @文件描述: <p>定义中包含了大/小值和可用金额集合，选定一个金额后，可以付款时，可以返回等于当前或大于当前的第一个可用值。</p>
 */
public class MoneyRange {
    private final String text;
    private final int minValue;
    private final int maxValue;

    public MoneyRange(String text) {
        if (TextUtils.isEmpty(text))
            throw new IllegalArgumentException("Cannot create Money using empty string");

        // Spaces are removed so that "10, 20" splits into clean numbers.
        this.text = text.replace(" ", "");
        String[] values = this.text.split("[,\\-]");
        // max starts at 1 and min at the largest int, so "10-100" gives minValue 10 and maxValue
        // 100. An unparsable token counts as 0 and pulls min down to 0.
        int max = 1;
        int min = Integer.MAX_VALUE;
        int value;
        for (String str : values) {
            value = StringUtils.parseIntOrDefault(str, 0);
            if (value < min) min = value; // min amount
            if (value > max) max = value; // max amount
        }

        minValue = min;
        maxValue = max;
    }

    public final int getMaxValue() {
        return maxValue;
    }

    public final int getMinValue() {
        return minValue;
    }

    public boolean hasRange() {
        return text.contains("-");
    }

    public String toString() {
        return text;
    }

    /**
     * Next bigger amount.
     *
     * @return -1 if invalid
     */
    public final int nextAmount(int amount) {
        if (text.contains(",")) { // use ","
            String[] money = text.split(",");
            int previous = 0;
            // The scan starts at the first value with previous at 0: for "10,20,50", amount 5
            // returns 10, amount 15 returns 20, amount 50 returns 50 and amount 60 returns -1.
            for (int i = 0; i < money.length; i++) {
                int current = StringUtils.parseIntOrDefault(money[i], 0);
                if (amount > previous && amount <= current) {
                    return current;
                }
                previous = current;
            }
        } else if (text.contains("-")) { // use "-"
            // Within the inclusive range the amount itself is returned unchanged.
            if (amount >= minValue && amount <= maxValue) {
                return amount;
            }
        }
        return -1;
    }

    /**
     * The nearest biggest or same amount of the given: `amout`
     * @param amount None normalized amount by the range of price.
     * @return -1 when no amount matches. Otherwise, return the nearest same or
     * bigger value.
     */
    public final int roundUpAmount(int amount) {
        if (text.contains(",")) { // use ","
            String[] money = text.split(",");
            int current;
            // Returns the first listed value not below amount, provided amount is at least
            // minValue. For "10,20,50", 15 gives 20 and 60 gives -1; the first match wins, so the
            // list must be ascending.
            for (String kt : money) {
                current = StringUtils.parseIntOrDefault(kt, 0);
                if (amount >= minValue && amount <= current) return current;
            }
        } else if (text.contains("-")) { // use "-"
            if (amount >= minValue && amount <= maxValue) return amount;
        }

        return -1;
    }

    public final boolean isAllowed(int normalizedAmount) {
        // A list needs an exact match and a range is inclusive; text with neither separator, such
        // as a single "10", always returns false.
        if (text.contains(",")) { // use ","
            String[] money = text.split(",");
            for (String kt : money) {
                if (normalizedAmount == StringUtils.parseIntOrDefault(kt, 0)) {
                    return true;
                }
            }
        } else if (text.contains("-")) { // use "-"
            return normalizedAmount >= minValue && normalizedAmount <= maxValue;
        }
        return false;
    }
}
