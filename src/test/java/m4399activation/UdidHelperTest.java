/*
 * Checks the device id that UdidHelper builds: its length, fixed digits and check digits. It also
 * checks that the id survives into a new manager through storage, and that a stored id with wrong
 * check digits is replaced in every store. Finally, it checks that the id is empty when the app's
 * requested permissions are cut down to internet and external-storage reading.
 */
package m4399activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UdidHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros, giving the 32-digit lowercase hex form of the MD5.
        return String.format("%032x", new BigInteger(1, hash));
    }

    @Test
    public void deviceIdHasItsCheckDigitsAndIsKept() throws Exception {
        String udid = UdidHelper.create(app).getUdid();
        // The id is 62 characters: a 48-character body ending in "00", then 14 check characters.
        // Those are the first 14 hex digits of the MD5 of "cn.m4399.uuid" followed by the body.
        assertEquals(62, udid.length());
        assertEquals("00", udid.substring(46, 48));
        assertEquals(md5("cn.m4399.uuid" + udid.substring(0, 48)).substring(0, 14), udid.substring(48));
        // A new manager finds it in storage.
        assertEquals(udid, UdidHelper.create(app).getUdid());

        // A stored id whose check digits don't match is replaced by a new one everywhere.
        String forged = udid.substring(0, 61) + (udid.charAt(61) == '0' ? '1' : '0');
        UdidHelper.UdidManager manager = UdidHelper.create(app);
        // Writing the forged id to every strategy leaves no store with a valid copy for getUdid to
        // fall back on.
        for (UdidHelper.UdidManager.UdidStrategy strategy : manager.strategies) {
            strategy.save(forged);
        }
        String renewed = manager.getUdid();
        assertNotEquals(forged, renewed);
        assertEquals(62, renewed.length());
        // A fresh manager must read back the renewed id, showing it was saved.
        assertEquals(renewed, UdidHelper.create(app).getUdid());
    }

    @Test
    public void deviceIdIsEmptyWithoutStoragePermission() {
        // The app as if its manifest asked for no storage permission.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[]{"android.permission.INTERNET", "android.permission.READ_EXTERNAL_STORAGE"};
        assertEquals("", UdidHelper.create(app).getUdid());
    }
}
