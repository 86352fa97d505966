/*
 * The shared views of a transition from one activity: update() records each view's id, position on
 * screen and size, which EasyTransition passes to the started activity.
 */
package cn.m4399.support.transition;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;

public class EasyTransitionOptions {
    private final Activity activity;
    private final View[] views;
    private final ArrayList<ViewAttrs> viewAttrs = new ArrayList<>();

    /**
     * Only the view references are kept; their positions and sizes are read later, in update().
     */
    public EasyTransitionOptions(Activity activity, View... views) {
        this.activity = activity;
        this.views = views;
    }

    /**
     * Call update() after layout: before it, getWidth and getHeight are 0.
     */
    public void update() {
        // Cleared first, so calling update() again replaces the entries instead of appending a
        // second set.
        viewAttrs.clear();
        for (View view : views) {
            int[] location = new int[2];
            // Fills location with x and y in pixels relative to the whole screen, not to the
            // window.
            view.getLocationOnScreen(location);
            // Entries follow the order of views; an id that was never set comes through as
            // View.NO_ID (-1).
            viewAttrs.add(new ViewAttrs(view.getId(), location[0], location[1], view.getWidth(), view.getHeight()));
        }
    }

    /**
     * This is the live list, so a later update() changes what earlier callers hold.
     */
    public ArrayList<ViewAttrs> getViewAttrs() {
        return viewAttrs;
    }

    public Activity getActivity() {
        return activity;
    }

    public static class ViewAttrs implements Parcelable {
        public static final Creator<ViewAttrs> CREATOR = new Creator<ViewAttrs>() {
            @Override
            public ViewAttrs createFromParcel(Parcel in) {
                // Reads in the order writeToParcel writes: the int id, then startX, startY, width
                // and height.
                return new ViewAttrs(in.readInt(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
            }

            @Override
            public ViewAttrs[] newArray(int size) {
                return new ViewAttrs[size];
            }
        };

        public final int id;
        public final float startX;
        public final float startY;
        /** Float, so that the scale EasyTransition derives from it is not cut to an integer. */
        public final float width;
        public final float height;

        public ViewAttrs(int id, float startX, float startY, float width, float height) {
            this.id = id;
            this.startX = startX;
            this.startY = startY;
            this.width = width;
            this.height = height;
        }

        @Override
        public int describeContents() {
            // 0 because the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match createFromParcel, or the floats come back under the
            // wrong fields.
            dest.writeInt(id);
            dest.writeFloat(startX);
            dest.writeFloat(startY);
            dest.writeFloat(width);
            dest.writeFloat(height);
        }
    }
}
