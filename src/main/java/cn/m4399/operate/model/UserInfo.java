/*
 * Keeps the player uid, filling it from a .ftnncuid file on external storage first and then from
 * the app's own files.
 */
package cn.m4399.operate.model;

import android.content.Context;
import android.text.TextUtils;

import cn.m4399.recharge.util.FileUtils;
import cn.m4399.recharge.util.Logger;

public class UserInfo {
    String uid = "";

    public void loadUid(Context context) {
        // Each read happens only while uid is still empty, so a value already loaded is kept by
        // later calls to this method.
        if (TextUtils.isEmpty(uid)) {
            uid = FileUtils.readStringFromFile(FileUtils.getSdCardFile(".ftnncuid"));
        }
        if (TextUtils.isEmpty(uid)) {
            uid = FileUtils.readStringFromFile(FileUtils.getAppFile(context, ".ftnncuid"));
        }
        Logger.infoObject("Read uid: " + uid);
    }

    public String getUid() {
        return uid;
    }

    public String getGuestUid() {
        return "0";
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                '}';
    }
}
