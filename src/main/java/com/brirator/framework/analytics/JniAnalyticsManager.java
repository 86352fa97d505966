/*
 * Exposes the analytics calls as static methods that need no instance, each forwarding to
 * AnalyticsManager.getInstance(), which creates and initializes the manager on its first call. No
 * method adds logic: arguments pass through unchanged, and whether anything is recorded depends on
 * which agents have finished initialization at that moment.
 */
package com.brirator.framework.analytics;

import java.util.HashMap;

public class JniAnalyticsManager {

    public static void profileSignIn(String uniqueId) {
        AnalyticsManager.getInstance().profileSignIn(uniqueId);
    }

    public static void profileSignIn(String provider, String uniqueId) {
        AnalyticsManager.getInstance().profileSignIn(provider, uniqueId);
    }

    public static void profileSignOff() {
        AnalyticsManager.getInstance().profileSignOff();
    }

    public static void setPlayerLevel(int level) {
        AnalyticsManager.getInstance().setPlayerLevel(level);
    }

    /**
     * Both pay overloads forward to the manager overload with the same parameter list, so the
     * caller chooses between the coin-and-money form and the item, quantity and currency form.
     */
    public static void pay(int coins, double money, String source) {
        AnalyticsManager.getInstance().pay(coins, money, source);
    }

    public static void pay(int coins, String iapId, int quantity, double price, String currency) {
        AnalyticsManager.getInstance().pay(coins, iapId, quantity, price, currency);
    }

    public static void buy(String item, int amount, double price) {
        AnalyticsManager.getInstance().buy(item, amount, price);
    }

    public static void use(String item, int amount, double price) {
        AnalyticsManager.getInstance().use(item, amount, price);
    }

    public static void bonus(double coins, int source) {
        AnalyticsManager.getInstance().bonus(coins, source);
    }

    public static void bonus(String item, int amount, double price, int source) {
        AnalyticsManager.getInstance().bonus(item, amount, price, source);
    }

    public static void startLevel(String level) {
        AnalyticsManager.getInstance().startLevel(level);
    }

    public static void finishLevel(String level, String score) {
        AnalyticsManager.getInstance().finishLevel(level, score);
    }

    public static void failLevel(String level, String score) {
        AnalyticsManager.getInstance().failLevel(level, score);
    }

    /**
     * The eventNum family names the four event overloads by argument list: eventNum takes only the
     * id, eventNumLabel adds a label, eventNumAttributes adds a map, and
     * eventNumAttributesDuration also adds the int difference.
     */
    public static void eventNum(String eventId) {
        AnalyticsManager.getInstance().event(eventId);
    }

    public static void eventNumLabel(String eventId, String label) {
        AnalyticsManager.getInstance().event(eventId, label);
    }

    public static void eventNumAttributes(String eventId, HashMap<String, String> attributes) {
        AnalyticsManager.getInstance().event(eventId, attributes);
    }

    public static void eventNumAttributesDuration(String eventId, HashMap<String, String> attributes, int difference) {
        AnalyticsManager.getInstance().event(eventId, attributes, difference);
    }
}
