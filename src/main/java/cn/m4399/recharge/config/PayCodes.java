/*
 * Holds static sets of integer pay-type codes that other classes test membership against. The
 * static block fills every set once, when the class loads.
 */
package cn.m4399.recharge.config;

import java.util.HashSet;

public final class PayCodes {
    public static int unsetValue = -1;
    public static HashSet<Integer> onlineTypes = new HashSet<Integer>();
    /**
     * Lists the same three codes as payTypes, but the two are filled separately, so a change to
     * one must be copied to the other.
     */
    public static int[] payTypesArray = new int[]{
            73,
            74,
            75
    };
    public static HashSet<Integer> payTypes = new HashSet<Integer>();
    public static HashSet<Integer> webPayTypes = new HashSet<Integer>();

    static {
        onlineTypes.add(79);
        onlineTypes.add(84);
        onlineTypes.add(80);
        payTypes.add(73);
        payTypes.add(74);
        payTypes.add(75);
        webPayTypes.add(73);
        webPayTypes.add(74);
        webPayTypes.add(75);
        // webPayTypes holds every code in payTypes plus 72 and 222. BaseWebPayImpl checks this set
        // to choose the dialog and how to complete the pay.
        webPayTypes.add(72);
        webPayTypes.add(222);
    }
}
