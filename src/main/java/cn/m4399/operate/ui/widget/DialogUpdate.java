/*
 * An upgrade prompt. showInfo fills the title, update message, date and size, and sets up two
 * buttons: "next time" and update or install. showNormal or showForced then shows it; the forced
 * form hides the left button and blocks cancel. In forced mode each back press shows a hint, and
 * two presses within two seconds exit the process.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.recharge.util.ResUtils;

import java.util.Locale;

public class DialogUpdate extends DialogCommon {

    private GameUpgradeInfo gameInfo;

    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * backPressCount counts forced-mode back presses, while the task's own count counts its runs,
     * one scheduled per press.
     */
    private int backPressCount = 0;
    private Runnable exitCheckTask = new Runnable() {
        private int count = 0;

        @Override
        public void run() {
            ++count;
            // Each run checks two seconds after its press. After one press the run sees 1 against
            // 1 and does nothing; a second press within two seconds makes the first run see 1
            // against 2 and exit the process.
            if (backPressCount != count) {
                System.exit(0);
            }
        }
    };

    public DialogUpdate(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    private void bindInfo(GameUpgradeInfo gameInfo) {
        this.gameInfo = gameInfo;

        DialogInfo dialogInfo = new DialogInfo();
        String actionUpdate;
        String title;
        // A downloaded APK switches the title and action to install wording.
        if (gameInfo.haveLocalApk()) {
            actionUpdate = "m4399_ope_install_now";
            title = "m4399_ope_dialog_install_title";
        } else {
            actionUpdate = "m4399_ope_update_now";
            title = "m4399_ope_dialog_update_title";
        }

        dialogInfo.title = String.format(ResUtils.getString(title), gameInfo.getVersion());
        dialogInfo.message = gameInfo.getUpdateMsg();
        String actionNow = ResUtils.getString(actionUpdate);
        dialogInfo.buttons = new String[]{ResUtils.getString("m4399_ope_action_next_time"), actionNow};

        // Two labels make updateButtons show and bind both buttons; contentView exists only after
        // this call.
        setupDialog(dialogInfo);

        LinearLayout contentContainer = (LinearLayout) contentView.findViewById(ResUtils.getViewId("dialog_content"));
        int layoutId = ResUtils.getLayoutId("m4399_ope_dialog_update_content");
        View v = LayoutInflater.from(context).inflate(layoutId, null);
        contentContainer.addView(v);

        fillUpdateInfo(v, gameInfo);
    }

    public void showNormal() {
        btnLeft.setVisibility(View.VISIBLE);
        show();
    }

    @Override
    public void onBackPressed() {
        if (gameInfo != null && gameInfo.isCompel()) {
            Toast.makeText(context, ResUtils.getString("m4399_ope_update_force_hint"), Toast.LENGTH_SHORT).show();
            ++backPressCount;
            uiHandler.postDelayed(exitCheckTask, 2000);
        }
        // Dialog cancels on back only when it is cancelable, so after showForced the dialog stays
        // up while the hint and exit check run.
        super.onBackPressed();
    }

    private void fillUpdateInfo(View v, GameUpgradeInfo gameInfo) {
        TextView tvDate = (TextView) v.findViewById(ResUtils.getViewId("m4399_ope_dialog_update_time"));
        TextView tvSize = (TextView) v.findViewById(ResUtils.getViewId("dialog_content_size"));
        TextView tvOldSize = (TextView) v.findViewById(ResUtils.getViewId("dialog_content_size_original"));

        tvDate.setText(String.format(ResUtils.getString("m4399_ope_dialog_update_time"), gameInfo.getDate()));

        float gameSize;
        boolean usePatch = gameInfo.isPatchPrimary();
        // Sizes are megabyte strings; with a patch, the patch size is the main figure.
        gameSize = Float.valueOf(usePatch ? gameInfo.getPatchSize() : gameInfo.getGameSize());

        String sizeStr;
        if (usePatch) {
            final float oldSize = Float.valueOf(gameInfo.getGameSize());
            sizeStr = String.format(Locale.getDefault(), "(%.1fM)", oldSize);
            SpannableString spanSizeStr = new SpannableString(sizeStr);
            // The span from 1 to length−1 strikes only the number and unit, so "(35.2M)" has
            // "35.2M" struck but not the parentheses.
            spanSizeStr.setSpan(new StrikethroughSpan(), 1, sizeStr.length() - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvOldSize.setText(spanSizeStr);
        }

        // A downloaded APK adds a download-complete note after the size.
        sizeStr = gameInfo.haveLocalApk() ? "%.1fM(下载完成)" : "%.1fM";
        tvSize.setText(String.format(Locale.getDefault(), sizeStr, gameSize));
    }

    public void showForced() {
        btnLeft.setVisibility(View.GONE);
        setCancelable(false);
        show();
    }

    /**
     * Must be called before showNormal or showForced, which use the btnLeft set during setup.
     */
    public void showInfo(GameUpgradeInfo info) {
        bindInfo(info);
    }
}
