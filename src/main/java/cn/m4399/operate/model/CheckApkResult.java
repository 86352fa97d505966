/*
 * Turns an update-check JSON reply into a status and message, wrapping the result object in a
 * GameUpgradeInfo when an upgrade is offered; toUpgradeInfo then flattens this into the
 * UpgradeInfo passed onward.
 */
package cn.m4399.operate.model;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.recharge.util.ResUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 检查更新接口返回的结果
 */
public class CheckApkResult {
    private GameUpgradeInfo upgradeInfo;
    private int status;
    private String message;

    /**
     * Code "101" gives status 0, "100" gives 1, "87" gives 2, "86" gives 16, and anything else, a
     * missing code included, gives 17 with a local error text; only "100" sets upgradeInfo, so
     * every other status leaves it null.
     */
    public CheckApkResult(String clientFolder, JSONObject json) {
        String code = json.optString("code");
        String info = json.optString("message");
        JSONObject result = json.optJSONObject("result");
        if ("101".equals(code)) {
            this.status = 0;
            this.message = info;
            // clear downloaded meta, and apks.
            clearDownloads(clientFolder);
        } else if ("100".equals(code)) {
            this.status = 1;
            this.message = info;
            this.upgradeInfo = new GameUpgradeInfo(clientFolder, result);
        } else if ("87".equals(code)) {
            this.status = 2;
            this.message = info;
        } else if ("86".equals(code)) {
            this.status = 16;
            this.message = info;
            // A nested message is appended to the top-level one, e.g. "a" and "b" give "a, b".
            if (result != null && !result.isNull("message")) {
                this.message += ", " + result.optString("message");
            }
        } else {
            this.status = 17;
            this.message = ResUtils.getString("m4399_ope_update_result_check_error");
        }
    }

    /**
     * Here message is a resource key resolved through ResUtils, not display text.
     */
    public CheckApkResult(int status, String message) {
        this.status = status;
        this.message = ResUtils.getString(message);
    }

    private void clearDownloads(String downloadsDir) {
        // A missing folder makes listFiles return null, so nothing happens; subdirectories are
        // skipped, and plain files whose names end in .patch, .apk or meta, such as
        // GameUpgradeInfo's .upgrade_meta, are deleted.
        File[] files = new File(downloadsDir).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (!file.isFile()) continue;

            String path = file.getPath();
            if (path.endsWith(".patch") || path.endsWith(".apk")
                    || path.endsWith("meta")) {
                file.delete();
            }
        }
    }

    public GameUpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public UpgradeInfo toUpgradeInfo() {
        if (upgradeInfo == null) {
            return new UpgradeInfo(status, message);
        }

        // A patch offer reports the patch size as the total but still passes the full size
        // separately, e.g. patchSize 5M and size 80M give 5M and 80M.
        String totalSize = upgradeInfo.isPatchPrimary()
                             ? upgradeInfo.getPatchSize()
                             : upgradeInfo.getGameSize();
        return new UpgradeInfo(status, message,
                               upgradeInfo.getUpgradeType(),
                               upgradeInfo.getVersion(),
                               String.valueOf(upgradeInfo.getVersionCode()),
                               upgradeInfo.getUpdateMsg(),
                               upgradeInfo.getDate(),
                               totalSize, upgradeInfo.getGameSize(),
                               upgradeInfo.isCompel(), upgradeInfo.haveLocalApk()
        );
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "CheckApkResult: [ " + status + ", " + message + ", "
                + upgradeInfo + "]";
    }
}
