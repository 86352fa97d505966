/*
 * Animates shared views between two activities. startWithTransition stores view attributes from
 * EasyTransitionOptions in the launch intent. The started activity calls playEnter, which scales
 * and moves its views with matching ids from the recorded rectangles to their own layout. playExit
 * reverses that and then finishes the activity. Both sides read the same intent extra and disable
 * the system window animation, so only these view animations show. The pivot is set to the
 * top-left corner, so scale and translation together place each view over its recorded rectangle.
 */
package cn.m4399.support.transition;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * <p/>
 * Activity enter-exit transition.
 */
public class EasyTransition {
    /**
     * Start the given activity with transition.
     *
     * @param intent  The intent to start another activity.
     * @param options The options to start another activity.
     */
    public static void startWithTransition(Intent intent, EasyTransitionOptions options) {
        // Runs before getViewAttrs(), so whatever update() changes is included in the extra.
        options.update();
        // This key must match the one read in playEnter and playExit.
        intent.putParcelableArrayListExtra("easy_transition_options", options.getViewAttrs());

        Activity context = options.getActivity();
        context.startActivity(intent);
        // (0, 0) turns off the default window animation right after launch.
        context.overridePendingTransition(0, 0);
    }

    /**
     * Play the enter transition.
     *
     * @param activity    The activity
     * @param duration    The duration
     * @param interpolator The interpolator
     * @param listener    The listener
     */
    public static void playEnter(Activity activity, long duration,
                                 TimeInterpolator interpolator, Animator.AnimatorListener listener) {
        // Null when the activity was not started through startWithTransition; animateEnter then
        // does nothing.
        ArrayList<EasyTransitionOptions.ViewAttrs> viewAttrs = activity.getIntent()
                .getParcelableArrayListExtra("easy_transition_options");

        animateEnter(activity, viewAttrs, duration, interpolator, listener);
    }

    /**
     * Play the enter transition without an interpolator.
     *
     * @param activity The activity
     * @param duration The duration
     * @param listener The listener
     */
    public static void playEnter(Activity activity, long duration, Animator.AnimatorListener listener) {
        playEnter(activity, duration, null, listener);
    }

    private static void animateEnter(final Activity activity,
                                     final ArrayList<EasyTransitionOptions.ViewAttrs> viewAttrs,
                                     final long duration,
                                     final TimeInterpolator interpolator,
                                     final Animator.AnimatorListener listener) {
        if (viewAttrs == null || viewAttrs.size() == 0)
            return;

        for (final EasyTransitionOptions.ViewAttrs attrs : viewAttrs) {
            // Views are matched by id; ids missing from this layout are skipped.
            final View target = activity.findViewById(attrs.id);

            if (target == null)
                continue;

            // Waits for pre-draw so the view has been laid out, and its size and screen position
            // are known.
            target.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed first so the setup runs once, not on every later draw.
                            target.getViewTreeObserver().removeOnPreDrawListener(this);

                            int[] location = new int[2];
                            target.getLocationOnScreen(location);

                            target.setPivotX(0f);
                            target.setPivotY(0f);
                            // The start scale is recorded size over current size, so the view
                            // first appears at the source view's size.
                            target.setScaleX(attrs.width / target.getWidth());
                            target.setScaleY(attrs.height / target.getHeight());
                            // Recorded start minus current screen position. With the top-left
                            // pivot, this puts the view over the recorded rectangle before its
                            // first frame.
                            target.setTranslationX(attrs.startX - location[0]);
                            target.setTranslationY(attrs.startY - location[1]);

                            // Animates back to identity, ending at the view's own layout. The same
                            // listener is attached to each view, so it gets callbacks once per
                            // view.
                            target.animate().scaleX(1.0f).scaleY(1.0f)
                                    .translationX(0f).translationY(0f)
                                    .setDuration(duration)
                                    .setInterpolator(interpolator)
                                    .setListener(listener);

                            // Returning true lets this frame draw with the start transform already
                            // applied.
                            return true;
                        }
                    }
            );
        }
    }

    /**
     * Play the exit transition.
     *
     * @param activity    The activity to finish
     * @param duration    The duration
     * @param interpolator The interpolator
     */
    public static void playExit(final Activity activity, long duration, TimeInterpolator interpolator) {
        ArrayList<EasyTransitionOptions.ViewAttrs> viewAttrs = activity.getIntent()
                .getParcelableArrayListExtra("easy_transition_options");

        animateExit(activity, viewAttrs, duration, interpolator);
    }

    /**
     * Play the exit transition without an interpolator.
     *
     * @param activity The activity to finish
     * @param duration The duration
     */
    public static void playExit(final Activity activity, long duration) {
        playExit(activity, duration, null);
    }

    private static void animateExit(final Activity activity,
                                    final ArrayList<EasyTransitionOptions.ViewAttrs> viewAttrs,
                                    final long duration,
                                    final TimeInterpolator interpolator) {
        // With no attributes, this returns without animating and without finishing the activity.
        if (viewAttrs == null || viewAttrs.size() == 0)
            return;

        boolean started = false;
        for (EasyTransitionOptions.ViewAttrs attrs : viewAttrs) {
            View view = activity.findViewById(attrs.id);

            if (view == null)
                continue;
            started = true;

            int[] location = new int[2];
            // The views are already laid out at exit, so their position is read directly instead
            // of waiting for pre-draw.
            view.getLocationOnScreen(location);

            view.setPivotX(0f);
            view.setPivotY(0f);
            // The reverse of the enter animation: from the current layout to the recorded
            // rectangle.
            view.animate().scaleX(attrs.width / view.getWidth())
                    .scaleY(attrs.height / view.getHeight())
                    .translationX(attrs.startX - location[0])
                    .translationY(attrs.startY - location[1])
                    .setInterpolator(interpolator)
                    .setDuration(duration)
                    .setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The activity finishes when a view's exit animation ends, and (0, 0)
                            // stops the system exit animation from playing over it.
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    });
        }
        if (!started) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
