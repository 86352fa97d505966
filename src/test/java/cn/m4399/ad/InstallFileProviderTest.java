package cn.m4399.ad;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import cn.m4399.ad.core.AdEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallFileProviderTest {

    @Test
    public void installFilesOfTheAdSdkAndOfUpgradesGetContentUris() throws Exception {
        AdSdkTesting.initialize();
        Context app = RuntimeEnvironment.getApplication();
        File download = new File(AdEnvironment.getInstance().getDownloadDir(), "m4399ad_1.apk");
        download.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(download)) {
            out.write(new byte[]{1, 2, 3});
        }
        Uri ad = FileProvider.getUriForFile(app, app.getPackageName() + ".FileProvider", download);
        assertEquals("content://com.brirator.game.FileProvider/cache/m4399ad/m4399ad_1.apk", ad.toString());
        try (Cursor file = app.getContentResolver().query(ad, null, null, null, null)) {
            file.moveToFirst();
            assertEquals(3, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        File upgrade = new File(Environment.getExternalStorageDirectory(), "m4399SDK/game.apk");
        assertEquals("content://com.brirator.game.single.FileProvider/m4399SDK/game.apk",
                FileProvider.getUriForFile(app, app.getPackageName() + ".single.FileProvider", upgrade).toString());
    }
}
