/*
 * Robolectric tests of the Jni service bridges for pay, pay operator, share, mini app, analytics
 * and crash reports. Each call is checked by what it sends to standin.Engine, what lands in the
 * UMGameAgent log, or whether the process was killed. The @Before step sets up a LyStartActivity
 * and only then clears the Engine record and ShadowLog, so calls made during the launch are not
 * counted and each test sees just its own.
 */
package com.brirator.framework;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.brirator.framework.analytics.JniAnalyticsManager;
import com.brirator.framework.crash.JniCrashManager;
import com.brirator.framework.pay.JniPayManager;
import com.brirator.framework.pay.PayDef;
import com.brirator.framework.sdk.JniSdkManager;
import com.brirator.framework.share.JniShareManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    LyStartActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(LyStartActivity.class).setup().get();
        Engine.clear();
        ShadowLog.reset();
    }

    @Test
    public void payWithoutAnAgentFinishesWithTheNoPayError() {
        // No pay type and no market agent: no agent takes the request.
        HashMap<String, Object> request = new HashMap<>();
        request.put("id", "7");
        request.put("productId", "coins_100");
        JniPayManager.pay(request);
        // The expected call carries, in order, the request id "7", the fail result, the no-pay
        // error code, a message string, an empty field and an empty JSON object; productId appears
        // nowhere in it.
        assertEquals(Collections.singletonList("nativeOnPayFinish(7," + PayDef.PAY_RESULT_FAIL + "," + PayDef.PAY_ERRORCODE_NoPay
                + ",支付失败，暂无可用计费方式，请稍后再试！,,{})"), Engine.received());
    }

    @Test
    public void payOperatorComesFromTheSim() {
        assertEquals(PayDef.PAY_OPERATOR_UNKNOW, JniPayManager.getPayOperator());
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Each pair is a SIM operator code and the number getPayOperator must return for it; e.g.
        // "46011" must give 3 and "31026" must give 0.
        String[][] operators = {{"46000", "1"}, {"46001", "2"}, {"46011", "3"}, {"31026", "0"}};
        for (String[] operator : operators) {
            shadowOf(telephony).setSimOperator(operator[0]);
            // The operator code is the assertion message, so a failure names the code that mapped
            // wrongly.
            assertEquals(operator[0], Integer.parseInt(operator[1]), JniPayManager.getPayOperator());
        }
    }

    @Test
    public void shareWithoutAnAgentSupportsNothingAndAnswersNothing() {
        assertFalse(JniShareManager.isSupportShare());
        assertFalse(JniShareManager.isSupportShare(1));
        HashMap<String, String> media = new HashMap<>();
        media.put("text", "hello");
        media.put("image", "appicon");
        // Media types 0 to 5 are sent once each with the same text and image, and none of them may
        // produce an engine call.
        for (int type = 0; type <= 5; type++) {
            media.put("mediaType", String.valueOf(type));
            JniShareManager.share(1, media);
        }
        assertFalse(JniSdkManager.isOpenMiniApp(1));
        assertFalse(JniSdkManager.openMiniApp(1, "gh_game"));
        // Runs main-looper work first, so a reply that share or the mini-app calls posted there
        // would still show in the check below.
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.emptyList(), Engine.received());
    }

    @Test
    public void analyticsEventsReachUMeng() {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("level", "3");
        JniAnalyticsManager.eventNum("start");
        JniAnalyticsManager.eventNumLabel("start", "menu");
        JniAnalyticsManager.eventNumAttributesDuration("boss", attributes, 40);
        JniAnalyticsManager.pay(600, 60, "alipay");
        JniAnalyticsManager.startLevel("3");
        JniAnalyticsManager.failLevel("3", "120");
        JniAnalyticsManager.profileSignIn("qq", "u1");
        // The log messages must match in call order; e.g. pay(600, 60, "alipay") must log 6.0,
        // 60.0 and 2, so the first amount is divided by 100 and the second is not, and failLevel
        // logs only its level.
        assertEquals(Arrays.asList("onEvent(start)", "onEvent(start,menu)", "onEventValue(boss,{level=3},40)",
                "pay(6.0,60.0,2)", "startLevel(3)", "failLevel(3)", "onProfileSignIn(qq,u1)"), StartTest.logs("UMGameAgent"));
    }

    @Test
    public void crashReportsWithoutAnAgentLeaveTheGameRunning() {
        JniCrashManager.setUserSceneTag(3);
        JniCrashManager.reportException(1, "android", "boom", "at Game.run");
        JniCrashManager.reportException(1, "android", "boom", "at Game.run", true);
        // Four seconds of looper time let delayed work queued by the two reports run before the
        // process and the engine are checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // ShadowProcess records a kill instead of performing it, so this shows that neither report
        // asked to end the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Collections.emptyList(), Engine.received());
    }
}
