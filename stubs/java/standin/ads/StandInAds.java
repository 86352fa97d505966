/*
 * Shared helper of the stand-ins for the outside ad SDKs (GDT com.qq.e, TouTiao
 * com.bytedance.sdk.openadsdk, Mintegral com.mintegral.msdk): those services are not rebuilt, each
 * stand-in serves plain local ads. The rules they all keep:
 * - No network. A load posts its answer on the main looper, never inside the load call.
 * - No fill: a position/code/unit id that is null or starts with "nofill" gets error 404 "no ad fill";
 *   GDT loads with a null or empty app id get 400 "empty app id". Any other id fills with a local ad
 *   (title, description, image URLs under http://assets.example/ad/<sdk>/).
 * - A shown ad is a plain view: its text (tag "ad") reports a click when tapped, its "×" mark (tag
 *   "close") reports the close. A view that the caller places reports its show/exposure once it is
 *   attached to a window. Interstitials and videos show in a plain Dialog: show/exposure is posted,
 *   and dismissing it any way (the "×", back, dismiss()) reports the close. Showing with no loaded ad
 *   reports 409 "no loaded ad".
 * - A video plays to its end on the first looper turn after it shows (complete, reward); a dialog
 *   dismissed before that is a skipped video: no complete, no reward (Mintegral: close with
 *   complete=false).
 * - Splash ads end by themselves SPLASH_MS after they show, or when "×" (skip) is tapped.
 * - After destroy()/release() an ad reports nothing more.
 */
package standin.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

public final class StandInAds {
    public static final int EMPTY_APP_ID = 400;
    public static final int NO_FILL = 404;
    public static final int NOT_READY = 409;
    public static final long SPLASH_MS = 5000;

    private StandInAds() {
    }

    public static String assets(String sdk, String file) {
        return "http://assets.example/ad/" + sdk + "/" + file;
    }

    public static void post(Runnable task) {
        post(task, 0);
    }

    public static void post(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }

    /** 0 when a load for this unit id fills, else the error code. */
    public static int refusal(String unitId) {
        return unitId == null || unitId.startsWith("nofill") ? NO_FILL : 0;
    }

    public static int refusal(String appId, String unitId) {
        return appId == null || appId.isEmpty() ? EMPTY_APP_ID : refusal(unitId);
    }

    /** Posts a load's answer: failed(code) when it gets no ad, else filled. */
    public static void answer(int code, IntConsumer failed, Runnable filled) {
        post(() -> {
            if (code != 0) {
                failed.accept(code);
            } else {
                filled.run();
            }
        });
    }

    /** count local ads, made from their numbers 1..count. */
    public static <T> List<T> ads(int count, IntFunction<T> make) {
        List<T> ads = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            ads.add(make.apply(i));
        }
        return ads;
    }

    public static String describe(int code) {
        return code == EMPTY_APP_ID ? "empty app id" : code == NO_FILL ? "no ad fill" : "no loaded ad";
    }

    /** Puts the ad's text (tag "ad", reports click) and its "×" mark (tag "close") into root. */
    public static <V extends FrameLayout> V fill(V root, String text, Runnable click, Runnable close) {
        Context context = root.getContext();
        TextView ad = new TextView(context);
        ad.setTag("ad");
        ad.setText(text);
        ad.setTextColor(Color.rgb(32, 32, 32));
        ad.setBackgroundColor(Color.rgb(255, 241, 193));
        ad.setGravity(Gravity.CENTER);
        ad.setPadding(48, 96, 48, 96);
        ad.setOnClickListener(v -> click.run());
        TextView mark = new TextView(context);
        mark.setTag("close");
        mark.setText("×");
        mark.setTextColor(Color.WHITE);
        mark.setBackgroundColor(Color.rgb(96, 96, 96));
        mark.setPadding(24, 8, 24, 8);
        mark.setOnClickListener(v -> close.run());
        root.removeAllViews();
        root.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    /** Posts shown once, the first time view is (or already is) attached to a window. */
    public static void onShown(View view, Runnable shown) {
        if (view.isAttachedToWindow()) {
            post(shown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(shown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** Shows content in a plain dialog; posts shown (if any); closed runs when the dialog goes. */
    public static Dialog dialog(Context context, View content, Runnable shown, Runnable closed) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> closed.run());
        dialog.show();
        if (shown != null) {
            post(shown);
        }
        return dialog;
    }

    public static Dialog dialog(Context context, String text, Runnable shown, Runnable click, Runnable closed) {
        Dialog[] dialog = new Dialog[1];
        FrameLayout content = fill(new FrameLayout(context), text, click, () -> dialog[0].dismiss());
        return dialog[0] = dialog(context, content, shown, closed);
    }

    /** A video ad's dialog: after shown, posts complete while the dialog is still showing. */
    public static Dialog video(Context context, String text, Runnable shown, Runnable complete, Runnable click, Runnable closed) {
        Dialog dialog = dialog(context, text, shown, click, closed);
        post(() -> {
            if (dialog.isShowing()) {
                complete.run();
            }
        });
        return dialog;
    }
}
