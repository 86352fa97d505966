/*
 * Edit text that offers to paste an activation code from the clipboard after a long press. On API
 * levels 11 to 28 the system long-click menu is turned off, and onTouch detects the press itself
 * with a Timer. When the timer fires without movement, showClipboardPopup runs on the main looper
 * and adds a small window above the field. Touching the popup fills the field and removes the
 * popup; touching outside or detaching the field only removes it. popupView doubles as the flag
 * that a popup is shown.
 */
package cn.m4399.activation.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import m4399activation.Utils;

public class ClipboardEditText extends EditText implements View.OnTouchListener {
    /**
     * 长按判定时长（毫秒）
     */
    private static final long LONG_PRESS_TIME    = 700;

    /**
     * 按下后允许的移动距离，超出则不算长按
     */
    private static final float MOVE_PERMIT       = 20.0f;

    public Timer longPressTimer;
    public boolean moved = false;
    /**
     * Set from the timer thread and read on ACTION_UP to consume the release of a long press.
     */
    public boolean longPressed = false;
    public float downX;
    public float downY;

    public String clipboardText;
    public View popupView;

    public ClipboardEditText(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ClipboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        // 禁用系统自带的长按菜单
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLongClickable(false);
        }
    }

    /**
     * 自定义显示输入框的粘贴板内容弹层
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean showClipboardPopup() {
        // An already visible popup counts as success and is not added twice.
        if (null != popupView) {
            return true;
        }

        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        if (null == windowManager || null == clipboard) {
            return false;
        }

        // 读取剪切板
        ClipData clipData = clipboard.getPrimaryClip();
        if (null == clipData) {
            return false;
        }
        // Only the first clip item is read; an item without text, e.g. a URI, ends here.
        CharSequence clipText = clipData.getItemAt(0).getText();
        if (null == clipText) {
            return false;
        }
        clipboardText = clipText.toString();
        // 不是激活码，不处理
        if (!Utils.isActivationCode(clipboardText)) {
            return false;
        }

        int[] inputPosition = new int[2];
        // Popup size is 160 by 42 dp rounded to pixels: at density 2 that is 320 by 84.
        int popupWidth = (int) (160 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        int popupHeight = (int) (42 * getContext().getResources().getDisplayMetrics().density + 0.5f);

        getLocationOnScreen(inputPosition);
        // The popup is centred horizontally over the field and placed just above it. A field at x
        // 100 and width 400, with a 320px popup, gives x 140; y is the field's top minus 84.
        int x = inputPosition[0] + (getWidth() - popupWidth) / 2;
        int y = inputPosition[1] - popupHeight;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable, so the keyboard and focus stay with the field. Not touch modal, so
        // touches elsewhere reach the windows behind. Watching outside touches is what delivers
        // ACTION_OUTSIDE to the listener below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // 弹层尺寸，显示在输入框上方居中
        params.width = popupWidth;
        params.height = popupHeight;
        params.x = x;
        params.y = y;

        popupView = View.inflate(getContext(), Utils.getId("m4399single_view_clipboard", "layout"), null);
        ((TextView) popupView.findViewById(Utils.getId("m4399single_id_clipboard_text", "id"))).setText(
                getContext().getText(Utils.getId("m4399single_clipboard_go", "string")) + clipboardText);

        popupView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        // 点击弹层外部，关闭弹层
                        dismissPopup();
                        return false;
                    // Any other action, down included, counts as a tap on the popup.
                    default:
                        // 自动填充剪切板内容，并关闭弹层
                        setText(clipboardText);
                        setSelection(clipboardText.length());
                        dismissPopup();
                        return true;
                }
            }
        });

        windowManager.addView(popupView, params);
        return true;
    }

    public void dismissPopup() {
        if (null == popupView) {
            return;
        }

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (null == windowManager) {
            return;
        }

        // Clearing popupView lets the next long press show a new popup.
        windowManager.removeView(popupView);
        popupView = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The popup is a separate window on the WindowManager, so it is removed here or it would
        // outlive the field.
        dismissPopup();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 11 <= SDK < 29 检测长按事件
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    moved = false;
                    longPressed = false;
                    // Each press gets a fresh Timer. Its task runs on a background thread, so the
                    // popup is posted to the main looper rather than shown directly.
                    longPressTimer = new Timer();
                    longPressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!moved) {
                                setLongPressed(ClipboardEditText.this, true);
                                new Handler(getContext().getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showClipboardPopup();
                                    }
                                });
                            }
                        }
                    }, LONG_PRESS_TIME);
                    break;
                case MotionEvent.ACTION_MOVE:
                    double offsetSquare = (event.getX() - downX) * (event.getX() - downX) +
                            (event.getY() - downY) * (event.getY() - downY);
                    // Movement beyond 20px cancels the long press. Offsets of 12 and 16 give
                    // exactly 20 and still allow it; 15 and 16 give about 21.9 and do not.
                    if (Math.sqrt(offsetSquare) > MOVE_PERMIT) {
                        moved = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (null != longPressTimer) {
                        longPressTimer.cancel();
                        longPressTimer = null;
                    }
                    // Returning true consumes the release after a long press, so the field does
                    // not also handle it as a tap.
                    if (longPressed) {
                        return true;
                    }
                    break;
                default:
                    // Any other action, such as cancel, stops the pending timer.
                    if (null != longPressTimer) {
                        longPressTimer.cancel();
                        longPressTimer = null;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Static setter used from the timer task; it returns the value it stored.
     */
    public static boolean setLongPressed(ClipboardEditText text, boolean longPressed) {
        text.longPressed = longPressed;
        return longPressed;
    }
}
