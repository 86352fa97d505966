/*
 * Turns the action part of an ad's JSON into one of three runnable action kinds and runs the
 * chosen one when the user acts on the ad. fromJson reads the numeric actionType and builds one of
 * three kinds. A TargetUrl opens a page in the in-app browser or through the system. A TargetApk
 * is launched if installed, otherwise downloaded through ApkActionHandler. A TargetMiniGame is
 * launched through AppLauncher. Each kind supplies a label resource, an ActionType, view inflation
 * through ActionViewInflater and a Bundle of the data that later steps read.
 */
package cn.m4399.ad.model.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.m4399.ad.R;
import cn.m4399.ad.core.view.ActionViewInflater;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.control.ui.TargetBrowseActivityAlias;
import cn.m4399.ad.model.track.AdEventListener;
import cn.m4399.support.Logger;
import cn.m4399.support.PermissionChecks;
import cn.m4399.support.Result;
import cn.m4399.support.SupportSdk;
import cn.m4399.support.serialize.SerializableJSONArray;
import cn.m4399.support.webview.SimpleWebviewDialog;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Manage and execute the actions from ad object instance.
 */
public abstract class AdAction implements Serializable {
    /**
     * Values of the JSON actionType field; 1 and 2 both build a TargetUrl and differ only in how
     * its onAction opens the URL.
     */
    private static final int ACTION_VIEW_INTERNAL_WEBVIEW = 1;
    private static final int ACTION_VIEW_EXTERNAL_BROWSER = 2;
    private static final int ACTION_DOWNLOAD_INSTALL_APK = 6;
    private static final int ACTION_LAUNCH_MINIGAME = 7;

    private static final String URL_GAME_CENTER_DOWNLOAD = "http://app.example/app-wap-qd-sdk.html";
    private static final long serialVersionUID = 5402919759195448239L;

    /**
     * Fixed by the constructor; isApkType compares it with 6, and TargetUrl.onAction switches on
     * it to choose in-app or system browsing.
     */
    final int mType;

    /**
     * Set by each subclass constructor from the JSON description; TargetUrl falls back to its URL,
     * the other two to an empty string.
     */
    String mShortDesc;

    AdAction(int type) {
        mType = type;
    }

    /**
     * Returns null when action is null or when actionType is missing or unknown, since optInt then
     * yields 0, which matches no case. For example actionType 6 reads the appInfo object into a
     * TargetApk, while 1 and 2 both read targetInfo.
     */
    public static AdAction fromJson(JSONObject action) {
        if (action != null) {
            switch (action.optInt("actionType")) {
                case ACTION_VIEW_EXTERNAL_BROWSER:
                    return new TargetUrl(action.optJSONObject("targetInfo"), ACTION_VIEW_EXTERNAL_BROWSER);
                case ACTION_VIEW_INTERNAL_WEBVIEW:
                    return new TargetUrl(action.optJSONObject("targetInfo"), ACTION_VIEW_INTERNAL_WEBVIEW);
                case ACTION_DOWNLOAD_INSTALL_APK:
                    return new TargetApk(action.optJSONObject("appInfo"));
                case ACTION_LAUNCH_MINIGAME:
                    return new TargetMiniGame(action.optJSONObject("minigameInfo"));
            }
        }
        return null;
    }

    /**
     * Starts a VIEW intent from the SDK's stored context rather than a caller's, which is why
     * FLAG_ACTIVITY_NEW_TASK is set: a non-Activity context needs it to start an activity. Any
     * failure, such as no app handling the URI, is logged and shown as a short toast instead of
     * propagating.
     */
    private static void doSysAction(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SupportSdk.getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.error("Execute intent action failed: %s", e.getMessage());
            Toast.makeText(SupportSdk.getContext(), R.string.m4399ad_message_exe_action_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public final String getShortDesc() {
        return mShortDesc;
    }

    /**
     * True only for TargetApk, the one subclass built with type 6.
     */
    public boolean isApkType() {
        return mType == ACTION_DOWNLOAD_INSTALL_APK;
    }

    /**
     * Get the action text resource id to display on view.
     *
     * @return Text resource.
     */
    public abstract int getActionText();

    /**
     * Get the action type, which represent what the action will result.
     */
    public abstract MobileAds.Native.ActionType getActionType();

    /**
     * Each subclass hands itself, with the container, to a new ActionViewInflater.
     */
    public abstract void inflate(ViewGroup container);

    /**
     * Executes this action; download events are reported to the listener.
     */
    public abstract void onAction(Context context, AdEventListener listener);

    /**
     * Exports the action data needed by follow-up actions to a bundle.
     *
     * @return A bundle.
     */
    public abstract Bundle toBundle();

    public static class TargetMiniGame extends AdAction {
        private static final long serialVersionUID = 6997086236703203474L;

        private final String mGameId;
        private final String mIconUrl;
        private final String mGameName;

        /**
         * Missing keys default to empty strings.
         */
        TargetMiniGame(JSONObject info) {
            super(ACTION_LAUNCH_MINIGAME);
            mGameId = info.optString("gameId", "");
            mGameName = info.optString("gameName", "");
            mIconUrl = info.optString("icon", "");
            mShortDesc = info.optString("description", "");
        }

        @Override
        public int getActionText() {
            return R.string.m4399ad_action_browse;
        }

        @Override
        public MobileAds.Native.ActionType getActionType() {
            return MobileAds.Native.ActionType.Play;
        }

        public String getGameDesc() {
            return mShortDesc;
        }

        public String getGameIcon() {
            return mIconUrl;
        }

        public String getGameName() {
            return mGameName;
        }

        @Override
        public void inflate(ViewGroup container) {
            new ActionViewInflater().inflate(this, container);
        }

        @Override
        public void onAction(Context context, AdEventListener listener) {
            // AppLauncher reports code 21 when nothing resolves the mini-game intent; only then is
            // the game-center download page shown in a web dialog, while any other failure toasts
            // the result's message. Success shows nothing.
            Result result = new AppLauncher().launchMiniGame(context, mGameId);
            if (!result.isSuccess()) {
                if (result.getCode() == 21) {
                    new SimpleWebviewDialog(context, URL_GAME_CENTER_DOWNLOAD).show();
                } else {
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public Bundle toBundle() {
            // Mini games need no follow-up data, so the bundle is empty.
            return new Bundle();
        }
    }

    public static class TargetUrl extends AdAction {
        private static final long serialVersionUID = 6159213719927018535L;

        private final String mUrl;

        TargetUrl(JSONObject info, int actionType) {
            super(actionType);
            mUrl = info.optString("url", "");
            // The URL doubles as the description when the JSON gives none.
            mShortDesc = info.optString("description", mUrl);
        }

        /**
         * Opens the URL inside the SDK's own browse activity, passing it as an intent extra.
         */
        private void doBrowse(Context context) {
            Intent intent = new Intent(context, TargetBrowseActivityAlias.class);
            intent.putExtra("cn.m4399.ad.KEY_TARGET_URL", mUrl);
            context.startActivity(intent);
        }

        @Override
        public int getActionText() {
            return R.string.m4399ad_action_play;
        }

        @Override
        public MobileAds.Native.ActionType getActionType() {
            return MobileAds.Native.ActionType.Browse;
        }

        public String getUrlDesc() {
            return mShortDesc;
        }

        @Override
        public void inflate(ViewGroup container) {
            new ActionViewInflater().inflate(this, container);
        }

        @Override
        public void onAction(Context context, AdEventListener listener) {
            // Type 1 stays in-app; type 2 reads the URL back out of toBundle and hands it to the
            // system. The listener is not used for either.
            switch (mType) {
                case ACTION_VIEW_INTERNAL_WEBVIEW:
                    doBrowse(context);
                    break;
                case ACTION_VIEW_EXTERNAL_BROWSER:
                    doSysAction(Uri.parse(toBundle().getString("KEY_BUNDLE_NORMAL_URL")));
                    break;
            }
        }

        @Override
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            // ApkActionHandler.download reads this same key as the URL, so TargetApk fills it too.
            bundle.putString("KEY_BUNDLE_NORMAL_URL", mUrl);
            return bundle;
        }
    }

    public static class TargetApk extends AdAction {
        private static final long serialVersionUID = 1669841314725269636L;

        private final String mPkgName;
        private final int mVersionCode;
        private final String mAppIcon;
        private final String mApkMd5;
        private final String mApkUrl;
        private final String mAppName;
        private final long mSizeInByte;
        private final long mAmountDownload;
        private final SerializableJSONArray mLabels;
        private final SerializableJSONArray mScreenShots;
        private final String mLongDesc;


        /**
         * String fields default to empty strings and numbers to 0 when missing; the tags and imgs
         * arrays are read through SerializableJSONArray.fromJSONObject.
         */
        TargetApk(JSONObject detail) {
            super(ACTION_DOWNLOAD_INSTALL_APK);
            mPkgName = detail.optString("pkg", "");
            mVersionCode = detail.optInt("versionCode", 0);
            mAppIcon = detail.optString("icon", "");
            mApkMd5 = detail.optString("md5", "");
            mApkUrl = detail.optString("downloadUrl", "");
            mAppName = detail.optString("appName", "");
            mShortDesc = detail.optString("description", "");
            mSizeInByte = detail.optLong("size");
            mAmountDownload = detail.optLong("downloadTimes");
            mLabels = SerializableJSONArray.fromJSONObject(detail, "tags");
            mScreenShots = SerializableJSONArray.fromJSONObject(detail, "imgs");
            mLongDesc = detail.optString("detail");
        }

        @Override
        public int getActionText() {
            // Installation is re-checked on every call, so the label changes from download to play
            // once the app is installed.
            if (isAppInstalled()) {
                return R.string.m4399ad_action_play;
            } else {
                return R.string.m4399ad_action_download_immediately;
            }
        }

        @Override
        public MobileAds.Native.ActionType getActionType() {
            return isAppInstalled() ? MobileAds.Native.ActionType.Play : MobileAds.Native.ActionType.Download;
        }

        public long getAmountDownload() {
            return mAmountDownload;
        }

        public String getAppIcon() {
            return mAppIcon;
        }

        public String getAppName() {
            return mAppName;
        }

        public String getIconUrl() {
            return mAppIcon;
        }

        public SerializableJSONArray getLabels() {
            return mLabels;
        }

        public String getLongDesc() {
            return mLongDesc;
        }

        public SerializableJSONArray getScreenShots() {
            return mScreenShots;
        }

        public long getSizeInByte() {
            return mSizeInByte;
        }

        @Override
        public void inflate(ViewGroup container) {
            new ActionViewInflater().inflate(this, container);
        }

        /**
         * Checks mPkgName together with mVersionCode; getActionText, getActionType and onAction
         * each call this afresh, so they always reflect the current install state.
         */
        public boolean isAppInstalled() {
            return PermissionChecks.isAppInstalledWithVersion(mPkgName, mVersionCode);
        }

        @Override
        public void onAction(Context context, AdEventListener listener) {
            // An installed app is launched and any failure message toasted; otherwise the data
            // from toBundle goes to ApkActionHandler, which reports download events to the
            // listener.
            if (isAppInstalled()) {
                Result result = new AppLauncher().launchApp(context, mPkgName);
                if (!result.isSuccess()) {
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                new ApkActionHandler().download(context, toBundle(), listener);
            }
        }

        @Override
        public Bundle toBundle() {
            // ApkActionHandler reads KEY_BUNDLE_NORMAL_URL as the download and de-duplication key,
            // fileMD5 for verification and appName for its messages; the whole bundle is also
            // converted to JSON for an external downloader, so the URL appears under two keys.
            Bundle bundle = new Bundle();
            bundle.putString("packageName", mPkgName);
            bundle.putString("appName", mAppName);
            bundle.putString("iconPath", mAppIcon);
            bundle.putString("fileMD5", mApkMd5);
            bundle.putString("downloadUrl", mApkUrl);
            bundle.putString("KEY_BUNDLE_NORMAL_URL", mApkUrl);
            bundle.putString("KEY_BUNDLE_PACKAGE_NAME", mPkgName);
            return bundle;
        }

        @Override
        public String toString() {
            return "TargetApk{" +
                    "mPkgName='" + mPkgName + '\'' +
                    ", mVersionCode=" + mVersionCode +
                    ", mAppIcon='" + mAppIcon + '\'' +
                    ", mApkMd5='" + mApkMd5 + '\'' +
                    ", mApkUrl='" + mApkUrl + '\'' +
                    ", mAppName='" + mAppName + '\'' +
                    ", mSizeInByte=" + mSizeInByte +
                    ", mAmountDownload=" + mAmountDownload +
                    ", mLabels=" + mLabels +
                    ", mScreenShots=" + mScreenShots +
                    ", mLongDesc='" + mLongDesc + '\'' +
                    '}';
        }
    }
}
