/*
 * Handles the patch variant, where the downloaded file at targetPath is a binary diff and the
 * installable APK path is targetPath with ".patch" removed. prepare either installs an APK already
 * built, or applies the diff to the given source APK on a background thread and installs the
 * result. cleanup deletes the diff, the built APK and the metadata file.
 */
package cn.m4399.operate.control.update.task;

import android.content.Context;

import cn.m4399.operate.control.update.BSpatch;

import java.io.File;
import java.io.IOException;

public class PatchUpdateTask extends UpdateTask {

    PatchUpdateTask(Context context, String downloadDir,
                    String targetPath, String url, String md5, boolean haveLocalApk) {
        super(context, downloadDir, targetPath, url, md5, haveLocalApk);
    }

    private void patchAndInstall(final String sourceApkPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every occurrence of ".patch" is removed, not only a suffix, e.g.
                // "/dl/game.apk.patch" becomes "/dl/game.apk".
                String outputApkPath = targetPath.replace(".patch", "");
                final File output = new File(outputApkPath);
                if (output.exists()) {
                    output.delete();
                }
                try {
                    output.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // extract source apk to output apk.
                System.loadLibrary("m4399bspatch");
                // Arguments are the old APK, the output path, then the downloaded diff;
                // installation starts only after applyPatch returns on this thread.
                new BSpatch().applyPatch(sourceApkPath, outputApkPath, targetPath);

                // install extracted game apk.
                installApk(outputApkPath);
            }
        }).start();
    }

    @Override
    public void prepare(String apkPath) {
        // When the flag is set, the APK built earlier is installed and the passed source APK is
        // not read.
        if (haveLocalApk) {
            installApk(targetPath.replace(".patch", ""));
        } else {
            patchAndInstall(apkPath);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();

        File patch = new File(targetPath);
        if (patch.exists()) {
            patch.delete();
        }
        File apk = new File(targetPath.replace(".patch", ""));
        if (apk.exists()) {
            apk.delete();
        }
    }
}
