package com.brirator.framework.utils;

import static cn.m4399.ad.AdSdkTesting.await;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.m4399.operate.OperateTesting;
import cn.m4399.operate.ui.widget.DialogUpdate;
import com.brirator.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateUtilTest {

    @Test
    public void updateHookChecksAndOffersTheNewVersionOnTheActivity() throws Exception {
        OperateTesting.start();
        AppUpdateUtil.doUpdate(OperateTesting.activity());
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogUpdate && ShadowDialog.getLatestDialog().isShowing());
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title);
        assertEquals("New version 2.0", title.getText().toString());
    }
}
