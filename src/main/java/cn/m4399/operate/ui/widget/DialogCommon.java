/*
 * A themed dialog built from one inflated layout whose title, message and up to two buttons are
 * filled from a DialogInfo. A setup call stores the info and any listeners, inflates the layout,
 * fills the title and message, then lays out the buttons. Subclasses call setup first and only
 * then touch contentView, btnLeft or btnRight, which stay null until it runs. Which side a lone
 * button appears on depends on which listener is already set when setup runs.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.util.ResUtils;

public class DialogCommon extends Dialog {
    protected Context context;
    protected Button btnLeft;
    protected Button btnRight;
    protected ImageView logoView;
    protected TextView titleView;
    protected TextView messageView;

    protected View contentView;
    protected DialogInfo dialogInfo;

    protected DialogCommon.OnRightClickListener rightListener;
    protected DialogCommon.OnLeftClickListener leftListener;
    private LinearLayout titleContainer;

    /**
     * Holds the display text only; buttons holds one or two labels, and when there are two, index
     * 0 goes to the left button.
     */
    public static class DialogInfo {
        public String title;
        public String message;
        public String[] buttons;
    }

    public DialogCommon(Context context) {
        // The no-title feature has to be requested before any content is set, which is why it
        // comes here rather than in setup.
        super(context, ResUtils.getStyleId("m4399DialogStyle"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    /**
     * 初始化标题与消息控件.
     */
    private void initTitle() {
        // Relies on contentView from initContentView, so that call must come first; the logo is
        // always hidden here.
        titleContainer = (LinearLayout) contentView.findViewById(ResUtils.getViewId("dialog_title_container"));
        messageView = (TextView) contentView.findViewById(ResUtils.getViewId("tv_dialog_msg"));
        titleView = (TextView) titleContainer.findViewById(ResUtils.getViewId("tv_dialog_title"));
        logoView = (ImageView) titleContainer.findViewById(ResUtils.getViewId("iv_dialog_title_logo"));

        messageView.setText(dialogInfo.message);
        titleView.setText(dialogInfo.title);
        logoView.setVisibility(View.GONE);
    }


    /**
     * 初始化内容区域.
     */
    private void initContentView() {
        contentView = LayoutInflater.from(context).inflate(ResUtils.getLayoutId("m4399_ope_dialog_common"), null);
        setContentView(contentView);
    }

    /**
     * 绑定左侧按钮与点击事件.
     */
    private void bindLeftClick() {
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener assigned later through
                // setLeftListener is used without rebinding.
                leftListener.onLeftClick();
            }
        });
    }

    /**
     * 绑定右侧按钮与点击事件.
     */
    private void bindRightClick() {
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rightListener.onRightClick();
            }
        });
    }

    /**
     * 设置对话框信息，并初始化.
     */
    public void setupDialog(DialogInfo dialogInfo) {
        this.dialogInfo = dialogInfo;
        initContentView();
        initTitle();
        updateButtons();
    }

    // 忽略布局资源id，内容只通过View设置。
    @Override
    public void setContentView(int layoutResID) {
    }

    /**
     * 初始化Dialog的基本内容
     *
     * @param dialogInfo     对话框的信息。
     * @param rightListener  右侧按钮的监听器。
     * @param leftListener   左侧按钮的监听器。
     */
    public void setupDialogWithListeners(DialogInfo dialogInfo,
                                         DialogCommon.OnRightClickListener rightListener, DialogCommon.OnLeftClickListener leftListener) {
        // Listeners are stored before updateButtons runs so that its one-button branch can see
        // which side has an action.
        this.dialogInfo = dialogInfo;
        this.rightListener = rightListener;
        this.leftListener = leftListener;

        initContentView();
        initTitle();
        updateButtons();
    }

    /**
     * 设置右边按钮点击时的监听器。
     */
    public void setRightListener(OnRightClickListener rightListener) {
        this.rightListener = rightListener;
    }

    /**
     * 设置左边按钮点击时的监听器。
     */
    public void setLeftListener(OnLeftClickListener leftListener) {
        this.leftListener = leftListener;
    }


    /**
     * Lays out the buttons by label count. Two labels show both buttons and bind both. One label
     * goes to the left button if a left listener exists, otherwise to the right button if a right
     * listener exists; with neither, the layout's defaults stay and nothing is bound. A count
     * above two matches no case and leaves the buttons untouched.
     */
    protected void updateButtons() {

        int buttonCount = dialogInfo.buttons.length;

        btnLeft = (Button) contentView.findViewById(ResUtils.getViewId("btn_dialog_left"));
        btnRight = (Button) contentView.findViewById(ResUtils.getViewId("btn_dialog_right"));

        switch (buttonCount) {
            case 2:
                btnLeft.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);

                btnLeft.setText(dialogInfo.buttons[0]);
                btnRight.setText(dialogInfo.buttons[1]);

                // 点击事件的分发。
                bindRightClick();
                bindLeftClick();

                break;
            case 1:
            case 0:
                if (buttonCount == 0) {
                    btnLeft.setVisibility(View.GONE);
                    btnRight.setVisibility(View.GONE);
                    break;
                }

                // 只有左侧为有意义的按钮。
                if (leftListener != null) {
                    btnRight.setVisibility(View.GONE);
                    btnLeft.setText(dialogInfo.buttons[0]);
                    bindLeftClick();

                }

                // 只有右侧为有意义的按钮。
                else if (rightListener != null) {
                    btnLeft.setVisibility(View.GONE);
                    btnRight.setText(dialogInfo.buttons[0]);
                    bindRightClick();

                }
                break;
        }
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    public interface OnLeftClickListener {
        void onLeftClick();
    }

}
