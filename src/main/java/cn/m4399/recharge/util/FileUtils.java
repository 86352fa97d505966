/*
 * Small files of the SDKs: on the external storage (null while it is not mounted) or in the
 * app's files folder, written and read whole as UTF-8 text.
 */
package cn.m4399.recharge.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getSdCardFile(String name) {
        return isSdCardAvailable() ? new File(Environment.getExternalStorageDirectory(), name) : null;
    }

    public static File getAppFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    public static boolean writeStringToFile(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.error("write %s: %s", file, e);
            return false;
        }
    }

    /**
     * The file's text, or null when it can't be read.
     */
    public static String readStringFromFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
