package m4399activation;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.m4399.activation.view.CheckActivationDialog;
import cn.m4399.activation.view.DownloadGBDialog;

/**
 * "Get a code": opens the game center, where codes are handed out, or its download page when it
 * is not installed.
 */
public class GetCodeClickListener implements View.OnClickListener {
    public final CheckActivationDialog dialog;

    public GetCodeClickListener(CheckActivationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Context context = dialog.getContext();
        if (CheckActivationDialog.checkGameCenterInstalled(dialog)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.m4399.gamecenter");
            if (launch != null) {
                context.startActivity(launch);
                return;
            }
        }
        new DownloadGBDialog(context, Utils.GAME_CENTER_URL).show();
    }
}
