package com.brirator.framework;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void launcherStartsAndResolvesResourcesByName() {
        Activity activity = Robolectric.buildActivity(LyStartActivity.class).setup().get();
        int id = activity.getResources().getIdentifier("app_name", "string", activity.getPackageName());
        assertEquals("Back end", activity.getString(id));
    }
}
