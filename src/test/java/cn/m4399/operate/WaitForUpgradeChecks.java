package cn.m4399.operate;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's listener: at the end of each test, waits for the upgrade checks still running, such
 * as the one that the first activity's update hook starts, so that no check's answer reaches the
 * next test (which begins with its loopers emptied).
 */
public class WaitForUpgradeChecks extends RunListener {
    @Override
    public void testFinished(Description description) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("cn.m4399.operate.control.update.UpdateChecker$CheckThread")) {
                thread.join();
            }
        }
    }
}
