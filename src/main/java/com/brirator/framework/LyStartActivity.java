package com.brirator.framework;

import android.app.Activity;
import android.os.Bundle;

public class LyStartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
