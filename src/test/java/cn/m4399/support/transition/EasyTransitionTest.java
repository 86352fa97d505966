/*
 * Checks the shared-view transition between two Robolectric activities. startWithTransition
 * records the view of the first activity and starts the second. playEnter animates the matching
 * view of the second activity from the recorded place and size to its own, and playExit animates
 * it back and finishes the activity. The main looper is idled by hand so that layout and
 * animations advance.
 */
package cn.m4399.support.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EasyTransitionTest {

    /**
     * Builds an activity whose content is one view with id 7, of the given size and left margin.
     * It then drives the activity to visible and idles the main looper, so layout has run before
     * any bounds are read.
     */
    private static View shared(ActivityController<Activity> controller, int width, int height, int left) {
        Activity activity = controller.create().get();
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        view.setId(7);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        root.addView(view, params);
        activity.setContentView(root);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void sharedViewGrowsFromItsPlaceInTheFirstActivityAndShrinksBackOnExit() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class);
        View source = shared(first, 100, 50, 10);
        EasyTransition.startWithTransition(new Intent(), new EasyTransitionOptions(first.get(), source));

        Intent started = shadowOf(first.get()).getNextStartedActivity();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class, started);
        View target = shared(second, 200, 100, 50);
        EasyTransition.playEnter(second.get(), 300, null);
        // The start values are checked right after a pre-draw pass is dispatched: 100x50 against
        // 200x100 gives a scale of 0.5, and the left edges 10 and 50 give a shift of 10 - 50 =
        // -40.
        target.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(0.5f, target.getScaleX(), 0.001f);
        assertEquals(0.5f, target.getScaleY(), 0.001f);
        assertEquals(-40f, target.getTranslationX(), 0.001f);

        // 400 ms is longer than the 300 ms duration, so by then the view has reached its own size
        // and place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1f, target.getScaleX(), 0.001f);
        assertEquals(0f, target.getTranslationX(), 0.001f);

        EasyTransition.playExit(second.get(), 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0.5f, target.getScaleX(), 0.001f);
        assertTrue(second.get().isFinishing());
    }

    @Test
    public void exitWithoutAnyRecordedViewInTheLayoutStillFinishes() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class);
        View source = shared(first, 100, 50, 10);
        EasyTransition.startWithTransition(new Intent(), new EasyTransitionOptions(first.get(), source));

        Intent started = shadowOf(first.get()).getNextStartedActivity();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class, started);
        second.create().start().resume().visible();
        EasyTransition.playExit(second.get(), 300);
        assertTrue(second.get().isFinishing());
    }
}
