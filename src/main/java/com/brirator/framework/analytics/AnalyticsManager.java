/*
 * Fans analytics calls out to every loaded analytics plugin agent through one process-wide
 * instance. getInstance creates that instance on first use and runs init, which only records the
 * plugin package and BaseAnalyticsAgent as the required base type. The agents themselves are found
 * and loaded later by the inherited BaseManager lifecycle methods, starting with
 * applicationAttachBaseContext. Each public method walks mAgentList and forwards its arguments
 * unchanged to agents whose isInitFinish is true, so calls made before loading, or before an agent
 * reports finish, are dropped rather than queued. Nothing is caught, so an exception from one
 * agent reaches the caller and skips the agents after it.
 */
package com.brirator.framework.analytics;

import com.brirator.framework.base.BaseManager;

import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class AnalyticsManager extends BaseManager {

    private static AnalyticsManager mInstance = null;

    public static AnalyticsManager getInstance() {
        if (mInstance == null) {
            mInstance = new AnalyticsManager();
            // init runs here once, right after construction, so the package path and base class
            // are set before any caller receives the instance.
            mInstance.init();
        }
        return mInstance;
    }

    @Override
    public void init() {
        super.init();
        // Registers the package that is scanned for agent classes and the base type that getAgent
        // checks with isAssignableFrom, so only BaseAnalyticsAgent subclasses are instantiated.
        initSetPluginsPackagePath("com.brirator.plugins.analytics", BaseAnalyticsAgent.class);
    }

    public void setDebugMode(boolean enable) {
        // The double cast reinterprets the inherited List<BaseAgent>, and each element is checked
        // against BaseAnalyticsAgent as the loop reads it. Anything put in with addAgent must
        // therefore also be an analytics agent, or this loop throws ClassCastException. The same
        // pattern repeats in every method below.
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            // Agents that have started but not yet called onInitFinish are skipped, and the debug
            // flag is not replayed to them later.
            if (item.isInitFinish()) {
                item.setDebugMode(enable);
            }
        }
    }

    /**
     * Passes the caller's GL10 handle to each ready agent; the manager itself keeps no reference
     * to it.
     */
    public void setOpenGLContext(GL10 gl) {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.setOpenGLContext(gl);
            }
        }
    }

    public void profileSignIn(String uniqueId) {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.profileSignIn(uniqueId);
            }
        }
    }

    public void profileSignIn(String provider, String uniqueId) {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.profileSignIn(provider, uniqueId);
            }
        }
    }

    public void profileSignOff() {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.profileSignOff();
            }
        }
    }

    public void setPlayerLevel(int level) {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.setPlayerLevel(level);
            }
        }
    }

    /**
     * There are two pay overloads: this one forwards a coin count, a money amount and a source
     * tag, and the next adds an item id, quantity and currency. Each agent receives the overload
     * the caller chose, with no conversion between them.
     */
    public void pay(int coins, double money, String source) {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.pay(coins, money, source);
            }
        }
    }

    public void pay(int coins, String iapId, int quantity, double price, String currency) {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.pay(coins, iapId, quantity, price, currency);
            }
        }
    }

    public void buy(String item, int amount, double price) {
        for (BaseAnalyticsAgent agent : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (agent.isInitFinish()) {
                agent.buy(item, amount, price);
            }
        }
    }

    public void use(String item, int amount, double price) {
        for (BaseAnalyticsAgent agent : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (agent.isInitFinish()) {
                agent.use(item, amount, price);
            }
        }
    }

    /**
     * The two bonus overloads differ only in their argument lists: one takes a double coin amount,
     * the other an item. Both pass the int source code through unchanged.
     */
    public void bonus(double coins, int source) {
        for (BaseAnalyticsAgent agent : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (agent.isInitFinish()) {
                agent.bonus(coins, source);
            }
        }
    }

    public void bonus(String item, int amount, double price, int source) {
        for (BaseAnalyticsAgent agent : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (agent.isInitFinish()) {
                agent.bonus(item, amount, price, source);
            }
        }
    }

    public void startLevel(String level) {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.startLevel(level);
            }
        }
    }

    public void finishLevel(String level, String score) {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.finishLevel(level, score);
            }
        }
    }

    public void failLevel(String level, String score) {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.failLevel(level, score);
            }
        }
    }

    /**
     * Each of the four event overloads reaches the agent overload of the same shape: id alone, id
     * with a label, id with attributes, and id with attributes and an int difference. The manager
     * passes the caller's attributes map itself.
     */
    public void event(String eventId) {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.event(eventId);
            }
        }
    }

    public void event(String eventId, String label) {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.event(eventId, label);
            }
        }
    }

    public void event(String eventId, HashMap<String, String> attributes) {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.event(eventId, attributes);
            }
        }
    }

    public void event(String eventId, HashMap<String, String> attributes, int difference) {
        for (BaseAnalyticsAgent item : (List<BaseAnalyticsAgent>) (List) mAgentList) {
            if (item.isInitFinish()) {
                item.event(eventId, attributes, difference);
            }
        }
    }
}
