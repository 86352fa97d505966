/*
 * Checks that the first LyStartActivity of a fresh process starts an upgrade check on itself.
 * After OperateTesting.start, a DialogUpdate must show with that activity as its base context and
 * with the title the test expects.
 */
package com.brirator.framework.utils;

import static cn.m4399.ad.AdSdkTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.widget.TextView;

import cn.m4399.operate.OperateTesting;
import cn.m4399.operate.ui.widget.DialogUpdate;
import com.brirator.framework.LySdk;
import com.brirator.framework.LyStartActivity;
import com.brirator.game.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateUtilTest {

    @Test
    public void firstActivityStartsTheUpgradeCheckOnItself() throws Exception {
        OperateTesting.start();
        // A new process: no activity has been created yet.
        Field sdk = LySdk.class.getDeclaredField("mInstance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        LyStartActivity activity = Robolectric.buildActivity(LyStartActivity.class).setup().get();
        // The check finishes asynchronously, so await waits until the latest dialog is a
        // DialogUpdate that is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogUpdate && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        // The dialog's context wraps the activity one level deep, so unwrapping once must give the
        // same object.
        assertSame(activity, ((ContextWrapper) update.getContext()).getBaseContext());
        assertEquals("新版本2.0", ((TextView) update.findViewById(R.id.tv_dialog_title)).getText().toString());
    }
}
