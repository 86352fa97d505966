package cn.m4399.recharge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import cn.m4399.recharge.core.inquiry.OrderInquirer;
import cn.m4399.recharge.model.callback.OrderListener;
import standin.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The payment SDK as a game starts it, against the stand-in payment server. */
public final class PaymentTesting {
    public static final String UNION = "demo";

    private PaymentTesting() {
    }

    /** What the SDK told the game. */
    public static final class Game implements OrderListener {
        public final List<Object[]> results = new CopyOnWriteArrayList<>();
        public final List<Object[]> deliveries = new CopyOnWriteArrayList<>();

        @Override
        public boolean notifyDeliverGoods(boolean success, RechargeOrder order) {
            deliveries.add(new Object[]{success, order});
            return true;
        }

        @Override
        public void onPayResult(boolean success, int payCode, String extra, RechargeOrder order) {
            results.add(new Object[]{success, payCode, extra, order});
        }
    }

    /** Builds the settings and starts the SDK with a fresh order store; the game's listener records. */
    public static Recharge start(Game game) throws Exception {
        StandInServer.start();
        // Each test has new app folders, but the order store keeps the database file it first opened.
        Field store = cn.m4399.recharge.order.db.OrderManager.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        OrderInquirer.clearInquiryQueue();
        new RechargeSettings.SettingsBuilder()
                .setGameName("Demo")
                .setGameUnion(UNION)
                .setGameCurrency("Gems", 10)
                .setPorderLifetime(86400)
                .build();
        return new Recharge(app(), game);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in's pay-channel config, as a game hands it to loadConfig. */
    public static JSONObject payConfig() throws Exception {
        return new JSONObject(StandInServer.readData("payment/pay_config.json")).getJSONObject("pay_config");
    }

    public static HashMap<String, String> options(String uid, String money) {
        HashMap<String, String> options = new HashMap<>();
        options.put("uid", uid);
        options.put("je", money);
        options.put("subject", "Gems");
        return options;
    }

    /** The requests that reached the payment script with this ac since the given count. */
    public static List<StandInServer.Request> requests(int since, String ac) {
        List<StandInServer.Request> found = new ArrayList<>();
        List<StandInServer.Request> all = StandInServer.received();
        for (StandInServer.Request request : all.subList(since, all.size())) {
            if (ac.equals(request.param("ac"))) {
                found.add(request);
            }
        }
        return found;
    }

    /** Runs the main looper, its clock going with the real one, until done holds, for at most the given seconds. */
    public static void await(int seconds, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Installs an app that opens links of this scheme. */
    public static void install(String packageName, String scheme) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = packageName + ".Pay";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse(scheme + "://")), handler);
    }
}
