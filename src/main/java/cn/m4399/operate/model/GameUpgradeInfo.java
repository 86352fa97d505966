/*
 * Parses one upgrade offer from the server into fields and, while constructing, checks the
 * download folder for earlier downloads. A non-empty patch URL makes the offer patch-first; that
 * choice fixes the temp file suffix, then the local full apk is validated by existence, archive
 * version code and MD5. When no valid apk is found and the .upgrade_meta file does not hold the
 * expected MD5, the temp file and the meta file are deleted so the next download starts from
 * nothing. After construction the object is only read through getters.
 */
package cn.m4399.operate.model;

import android.content.pm.PackageInfo;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.checksum.FileMd5;
import cn.m4399.recharge.util.DateUtils;
import cn.m4399.recharge.util.FileUtils;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.StringUtils;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

public class GameUpgradeInfo implements Serializable {
    private static final String TAG = "GameUpgradeInfo";

    public static final String UPGRADE_META_FILE = ".upgrade_meta";

    public static final int UPGRADE_PRIMARY_APK = 0;
    public static final int UPGRADE_PRIMARY_PATCH = 1;

    private static final long serialVersionUID = 1L;
    private String id;

    private String packag;
    private String version;
    private int versionCode;

    private String dateline;
    private int compel;
    private String updateMsg;
    private String apkSize;
    private long apkSizeByte;
    private String apkUrl;
    private String apkMd5;
    private String patchSize;
    private String patchUrl;
    private String patchMd5;

    private int upgradeType;
    private String downloadDir;
    private String tempFilePath;
    private boolean haveLocalApk;

    public GameUpgradeInfo(String downloadDir, JSONObject source) {
        id = source.optString("id");
        packag = source.optString("packag");
        version = source.optString("version");
        versionCode = source.optInt("versioncode");
        // dateline is stored already formatted by DateUtils, so getDate returns display text.
        dateline = DateUtils.formatDate(source.optInt("dateline"));
        compel = source.optInt("is_compel");
        updateMsg = source.optString("update_info");
        apkMd5 = source.optString("md5_file");
        apkSize = source.optString("size");
        apkSizeByte = source.optInt("size_byte");
        apkUrl = source.optString("downurl");

        patchUrl = source.optString("patch");
        patchSize = source.optString("patchSize");
        patchMd5 = source.optString("patchMd5");

        this.downloadDir = downloadDir;

        // Must run before buildTempFielPath and the local checks, which all branch on
        // isPatchPrimary.
        checkUpgradeType();
        buildTempFielPath(downloadDir);

        if (isPatchPrimary()) {
            checkHaveLocalPatch(tempFilePath);
        } else {
            haveLocalApk = checkHaveLocalApk(tempFilePath);
            // A meta file matching apkMd5 keeps the existing temp file even though it is not yet a
            // valid apk.
            if (!haveLocalApk && !checkMeta(apkMd5)) {
                clearLocalSrc(tempFilePath);
            }
        }
    }

    private void buildTempFielPath(String downloadDir) {
        String suffix = isPatchPrimary() ? ".apk.patch" : ".apk";
        // Only the last path segment of packag is used, e.g. downloadDir /d, packag
        // com.example.game and a patch offer give /d/com.example.game.apk.patch, otherwise
        // /d/com.example.game.apk.
        String fileName = new File(String.valueOf(packag)).getName();
        this.tempFilePath = downloadDir + "/" + fileName + suffix;
    }

    /**
     * True only if the file exists, Android parses it as an archive with the offered versionCode,
     * and its MD5 equals md5_file; the cheaper checks come first so the hash is computed only for
     * a plausible apk.
     */
    private boolean checkHaveLocalApk(String apkPath) {
        File file = new File(apkPath);
        if (!file.exists()) {
            return false;
        }
        PackageInfo info = OperateCenterConfig.getConfig().getAppContext()
                                              .getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.versionCode != versionCode) {
            return false;
        }
        String localApkMd5 = FileMd5.md5(file);

        Logger.debugError(TAG, "localApkMd5: " + localApkMd5
                + ", onlineApkMd5: " + apkMd5);

        return apkMd5.equals(localApkMd5);
    }

    private void checkHaveLocalPatch(String patchPath) {
        // 清理的时候两个都删, 这里只判断本地有无全包即可.
        String apkPath = patchPath.replace(".patch", "");
        this.haveLocalApk = checkHaveLocalApk(apkPath);
        if (!haveLocalApk && !checkMeta(patchMd5)) {
            clearLocalSrc(patchPath);
            clearLocalSrc(apkPath);
        }
    }

    /**
     * 无可用的md5，或者md5文件中的字符串和远程md5不一样，则返回false
     */
    private boolean checkMeta(String md5) {
        if (md5 == null) {
            return false;
        }
        // The comparison is against the whole content of .upgrade_meta in downloadDir, so any
        // other text, including a different offer's MD5, counts as a mismatch.
        String localMd5 = FileUtils.readStringFromFile(
                new File(downloadDir + "/" + UPGRADE_META_FILE)
        );
        Logger.debugError(TAG, "md5: localMd5 = " + md5 + ": " + localMd5);
        return md5.equals(localMd5);
    }

    private void checkUpgradeType() {
        // patchUrl comes from optString, so a missing patch key gives an empty string and selects
        // the full apk.
        this.upgradeType = StringUtils.isEmpty(patchUrl) // 空头不是patch
                         ? UPGRADE_PRIMARY_APK // 升级全包
                         : UPGRADE_PRIMARY_PATCH; // 升级patch
    }

    private void clearLocalSrc(String filePath) {
        clearLocalSrc(new File(filePath));
    }

    /**
     * Deletes the given file if present and the shared meta file as well, so calling it twice, as
     * the patch path does, simply finds the meta already gone.
     */
    private void clearLocalSrc(File localApk) {
        if (localApk != null && localApk.exists()) {
            localApk.delete();
        }
        File downMeta = new File(downloadDir + "/" + UPGRADE_META_FILE);
        if (downMeta.exists()) {
            downMeta.delete();
        }
    }

    public final String getApkMd5() {
        return apkMd5;
    }

    public final String getDate() {
        return dateline;
    }

    public final String getDownApkUrl() {
        return apkUrl;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public final String getGameSize() {
        return apkSize;
    }

    public long getGameSizeByte() {
        return apkSizeByte;
    }

    public final String getId() {
        return id;
    }

    public final String getPatchMd5() {
        return patchMd5;
    }

    public final String getPatchSize() {
        return patchSize;
    }

    public final String getPatchUrl() {
        return patchUrl;
    }

    public final String getPkgName() {
        return packag;
    }

    public final String getTempFilePath() {
        return tempFilePath;
    }

    public final String getUpdateMsg() {
        return updateMsg;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    public final String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean haveLocalApk() {
        return haveLocalApk;
    }

    public boolean isCompel() {
        // Only the value 1 for is_compel counts as compulsory; optInt gives 0 when the key is
        // missing.
        return compel == 1;
    }

    public boolean isPatchPrimary() {
        return upgradeType == UPGRADE_PRIMARY_PATCH;
    }

    @Override
    public String toString() {
        return "GameUpgradeInfo: [" + id + ", " + packag + ", " + version + ", "
                + versionCode + ", " + dateline + ", (update info)" + updateMsg
                + ", (isCompel)" + compel + ", " + apkMd5 + "," + apkUrl + ","
                + apkSize + "," + apkSizeByte + ", (haveLocalApk)" + haveLocalApk
                + ", " + patchMd5 + "," + patchSize + ", " + patchUrl + ", "
                + tempFilePath + "]";
    }

}
