/*
 * The result of an upgrade check as the game gets it: a result code (0 no new version, 1 a new
 * version, 2 and 16 the server's refusals, 3 a storage error, 17 a network error) and its message,
 * with the new version's details when there is one.
 */
package cn.m4399.operate;

public class UpgradeInfo {
    private final int resultCode;
    private final String resultMsg;
    private int upgradeType;
    private String version;
    private String versionCode;
    private String updateMsg;
    private String date;
    private String totalSize;
    private String gameSize;
    private boolean compel;
    private boolean haveLocalApk;

    public UpgradeInfo(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public UpgradeInfo(int resultCode, String resultMsg, int upgradeType, String version, String versionCode,
                       String updateMsg, String date, String totalSize, String gameSize, boolean compel,
                       boolean haveLocalApk) {
        this(resultCode, resultMsg);
        this.upgradeType = upgradeType;
        this.version = version;
        this.versionCode = versionCode;
        this.updateMsg = updateMsg;
        this.date = date;
        this.totalSize = totalSize;
        this.gameSize = gameSize;
        this.compel = compel;
        this.haveLocalApk = haveLocalApk;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
