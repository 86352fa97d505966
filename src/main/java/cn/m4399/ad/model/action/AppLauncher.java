/*
 * Starts an installed app by package name, or a mini game through a custom-scheme view intent, and
 * returns a Result instead of throwing. Launch failures carry code 3, and an unresolvable
 * mini-game intent carries code 21, which TargetMiniGame uses to offer the game-center download.
 */
package cn.m4399.ad.model.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.m4399.ad.R;
import cn.m4399.support.PermissionChecks;
import cn.m4399.support.Result;

class AppLauncher {
    /**
     * Launch app by package name.
     *
     * @param context     Context.
     * @param packageName App package name.
     */
    Result launchApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent launch = manager.getLaunchIntentForPackage(packageName);

        if (null == launch) {
            return new Result<>(3, false, R.string.m4399ad_error_app_not_found);
        }
        try {
            // Clears the intent's package restriction and starts it as a new task, resetting an
            // existing task if needed.
            launch.setPackage(null);
            launch.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
            return Result.OK;
        } catch (Exception e) {
            e.printStackTrace();
            return new Result<>(3, false, R.string.m4399ad_error_start_app);
        }
    }

    /**
     * Launch mini game by game id.
     *
     * @param context Context.
     * @param gameId  Mini game ID.
     */
    Result launchMiniGame(Context context, String gameId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("m4399://commonScheme?route=minigame&gameid=%s", gameId)));
            // Checked first so that a missing handler yields code 21 instead of an exception.
            if (PermissionChecks.canResolveIntent(intent)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                return Result.OK;
            } else {
                return new Result<>(21, false, R.string.m4399ad_error_intent_not_supported);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new Result<>(3, false, R.string.m4399ad_error_start_minigame);
        }
    }
}
