package m4399activation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: a fresh activation run, and a bounded wait for the stand-in server's answers. */
public final class ActivationTesting {
    private ActivationTesting() {
    }

    /** Forgets the run of an earlier test (the SDK's state is static) and any stored activation. */
    public static void reset() {
        ActivationManager.Holder.INSTANCE.started = false;
        Utils.loadingDialog = null;
        RuntimeEnvironment.getApplication().getSharedPreferences("cn.m4399.activation", 0).edit().clear().commit();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
