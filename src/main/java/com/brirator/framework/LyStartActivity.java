/*
 * Passes every lifecycle, result, permission, configuration, focus and saved-state callback of
 * this activity to the matching static method of LyActivityLoader, along with itself, so the
 * activity holds no logic of its own. Each forward runs after the super call, so the loader sees
 * the activity once the framework has finished that step. Back press is the one exception, where
 * the loader runs first.
 */
package com.brirator.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class LyStartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader gets the activity after the framework's own onCreate, in the same order as
        // every other forward here.
        LyActivityLoader.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LyActivityLoader.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LyActivityLoader.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LyActivityLoader.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LyActivityLoader.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LyActivityLoader.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LyActivityLoader.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LyActivityLoader.onNewIntent(this, intent);
    }

    @Override
    public void onBackPressed() {
        // The loader runs before super.onBackPressed, which by default finishes the activity, so
        // the loader acts while the activity is still running.
        LyActivityLoader.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for launches started with startActivityForResult from this activity arrive here
        // and are passed on with their request and result codes.
        LyActivityLoader.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LyActivityLoader.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LyActivityLoader.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LyActivityLoader.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LyActivityLoader.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LyActivityLoader.onRestoreInstanceState(this, savedInstanceState);
    }
}
