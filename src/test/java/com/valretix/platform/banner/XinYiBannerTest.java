/*
 * Drives a XinYiBanner through show before load, load, show and close, and checks getStatus after
 * each step. The status codes are compared as raw numbers: 14, 11, 13 and 16.
 */
package com.valretix.platform.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The XinYi banner adapter as the Valretix SDK drives it. */
@RunWith(RobolectricTestRunner.class)
public class XinYiBannerTest {
    @Test
    public void theBannerIsShownInItsContainerOnlyOnceReadyAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        XinYiBanner banner = new XinYiBanner();
        // Set directly on the field, since the adapter is used here without the Valretix SDK
        // configuring it.
        banner.mThirdBlockId = "xy-banner";
        // A show before any load must end in status 14, not the shown status 13.
        banner.show(container, activity);
        assertEquals(14, banner.getStatus());

        banner.load(activity);
        // Load completes without idling the looper, since the status is checked straight after.
        assertEquals(11, banner.getStatus());
        banner.show(container, activity);
        // Idling runs the posted view work, so the ad view is in the container before status 13
        // and its text are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, banner.getStatus());
        assertEquals("XinYi stand-in banner", ((TextView) container.findViewWithTag("ad")).getText().toString());
        container.findViewWithTag("close").performClick();
        assertEquals(16, banner.getStatus());
    }
}
