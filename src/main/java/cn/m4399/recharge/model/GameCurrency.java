/*
 * The game's currency shown in the goods text: one yuan buys rate units of it.
 */
package cn.m4399.recharge.model;

public class GameCurrency {
    private final String unit;
    private final int rate;

    public GameCurrency(String name, int rate) {
        this.unit = name;
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return rate + " " + unit;
    }
}
