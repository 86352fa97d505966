package cn.m4399.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.support.v4.content.FileProvider;

import cn.m4399.operate.control.update.UpgradeController;
import cn.m4399.operate.sdk.DeviceManager;
import standin.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The operate SDK on a new app: the game's key and installed APK as a test sets them, against the stand-in server. */
public final class OperateTesting {
    private OperateTesting() {
    }

    /** Starts the stand-in and forgets what an earlier test's app left in the SDK's singletons. */
    public static void start() throws Exception {
        StandInServer.start();
        // Each test has new app folders, but FileProvider keeps the roots it first resolved.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field devices = DeviceManager.class.getDeclaredField("instance");
        devices.setAccessible(true);
        devices.set(null, null);
        UpgradeController.release();
        OperateCenterConfig.getConfig().setAppContext(app());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static PackageInfo installed() {
        return shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
    }

    /** The game's key in the manifest's meta-data. */
    public static void gameKey(String key) {
        installed().applicationInfo.metaData.putString("gamekey", key);
    }

    /** Makes a copy of a stand-in data file the app's installed APK. */
    public static void installedApk(String dataFile) throws Exception {
        File apk = new File(app().getFilesDir(), "installed.apk");
        Files.copy(StandInServer.dataFile(dataFile).toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        installed().applicationInfo.sourceDir = apk.getPath();
    }
}
