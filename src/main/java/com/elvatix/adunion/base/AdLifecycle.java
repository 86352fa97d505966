package com.elvatix.adunion.base;

/**
 * The activity lifecycle events that an ad may follow.
 */
public interface AdLifecycle {
    void onResume();

    void onPause();

    void onDestroy();

    void onStop();

    void onRestart();
}
