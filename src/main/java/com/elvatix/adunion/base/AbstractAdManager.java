package com.elvatix.adunion.base;

/**
 * An ad type's manager, which keeps the loaders of its union positions.
 */
public abstract class AbstractAdManager {
    /** Drops what the manager keeps for the position. */
    public abstract void onDestroy(String posId);
}
