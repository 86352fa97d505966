/*
 * Dialog with a fixed frame (title area, content area, optional separator, left and right
 * buttons), filled from settings collected by a Builder. The Builder stores settings in a
 * DialogParams object, and create fills in a default layout and theme before constructing the
 * dialog. When the dialog is created, onCreate inflates the frame and looks up its two areas.
 * refresh then moves the default title and message views from a separately inflated template into
 * those areas and binds or hides the buttons.
 */
package cn.m4399.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.util.ResUtils;

public class BaseDialog extends Dialog {
    private DialogParams mParams;
    /**
     * Template whose TextViews are moved out by setTitle and setMessage. After a view has moved,
     * findViewById on the template returns null, so a second setTitle or setMessage call does
     * nothing.
     */
    private LinearLayout mDefaultSections;

    private FrameLayout mContentArea;
    private FrameLayout mTitleArea;

    /**
     * Only an Activity context is accepted; any other context throws IllegalArgumentException
     * straight away.
     */
    public static class Builder {
        private DialogParams mParams = null;

        public Builder(Context context) {
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException("Only Activity context can be used to create BaseDialog");
            }

            mParams = new DialogParams(context);
        }

        public Builder setThemeResId(int themeId) {
            mParams.themeId = themeId;
            return this;
        }

        public Builder setTitle(CharSequence tilte) {
            mParams.title = tilte;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mParams.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            mParams.positiveText = positiveButtonText;
            mParams.positiveListener = listener;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mParams.message = message;
            return this;
        }

        public Builder setCustomContentView(View customContentView) {
            mParams.customContentView = customContentView;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            mParams.negativeText = negativeButtonText;
            mParams.negativeListener = listener;
            return this;
        }

        /**
         * A layoutId or themeId of zero or below is replaced by the named resource. No Builder
         * method sets layoutId, so create always uses the default layout.
         */
        public BaseDialog create() {
            if (mParams.layoutId <= 0) {
                mParams.layoutId = ResUtils.getLayoutId("m4399_com_base_dialog");
            }

            if (mParams.themeId <= 0) {
                mParams.themeId = ResUtils.getStyleId("m4399BaseDialogStyle");
            }

            return new BaseDialog(mParams.context, mParams);
        }
    }

    /**
     * Keeps the Builder's own DialogParams object, not a copy. Builder calls made after create but
     * before the first show still affect everything read in onCreate.
     */
    private BaseDialog(Context context, DialogParams params) {
        super(context, params.themeId);
        mParams = params;
        mDefaultSections = (LinearLayout) LayoutInflater.from(context)
                .inflate(ResUtils.getLayoutId("m4399_com_base_dialog_default_sections"), null, false);
        setCancelable(mParams.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With sizeParams the frame gets an explicit width and height; otherwise the layout
        // resource is set with its own sizes.
        View v = LayoutInflater.from(getContext()).inflate(mParams.layoutId, null, false);
        Pair<Integer, Integer> sizeParams = mParams.sizeParams;
        if (sizeParams != null) {
            setContentView(v, new ViewGroup.LayoutParams(sizeParams.first, sizeParams.second));
        } else {
            setContentView(mParams.layoutId);
        }

        // The areas exist only from here on. Until then, setTitle and setMessage return early
        // because mTitleArea and mContentArea are still null.
        mTitleArea = (FrameLayout) findViewById(resolveId("base_dialog_title_erea"));
        mContentArea = (FrameLayout) findViewById(resolveId("base_dialog_main_content"));
        refresh();
    }

    /**
     * Fills the template title view and moves it into the title area. It is ignored for a null
     * title, before onCreate, or once the view has already moved.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView titleView = (TextView) mDefaultSections.findViewById(resolveId("base_dialog_default_title"));
        if (title == null || titleView == null || mTitleArea == null) {
            return;
        }
        titleView.setText(title);
        // The view is removed from the template first because addView throws IllegalStateException
        // for a child that still has a parent.
        mDefaultSections.removeView(titleView);
        mTitleArea.addView(titleView);
    }

    public void setMessage(CharSequence message) {
        TextView textView = (TextView) mDefaultSections.findViewById(resolveId("base_dialog_default_content"));
        if (message == null || textView == null || mContentArea == null) {
            return;
        }
        textView.setText(message);
        mDefaultSections.removeView(textView);
        mContentArea.addView(textView);
    }

    /**
     * Order matters: title and content are placed first, then the buttons are bound or hidden.
     */
    protected void refresh() {
        if (null == mParams) {
            return;
        }

        attachTitle();
        attachContent();
        bindButtons();
    }

    /**
     * Precedence: a custom title view, then the title text, otherwise both the title area and the
     * separator are hidden.
     */
    private void attachTitle() {
        if (mParams.customTitleView != null) {
            mTitleArea.addView(mParams.customTitleView);
        } else if (mParams.title != null) {
            setTitle(mParams.title);
        } else {
            mTitleArea.setVisibility(View.GONE);
            ImageView separator = (ImageView) findViewById(resolveId("base_dialog_separator"));
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A custom content view wins. Otherwise setMessage is called, which leaves the area empty when
     * the message is null.
     */
    private void attachContent() {
        if (mParams.customContentView != null) {
            mContentArea.addView(mParams.customContentView);
        } else {
            setMessage(mParams.message);
        }
    }

    /**
     * Negative text drives the left button and positive text the right one; a button with no text
     * is hidden. Clicks only call the given listener, and nothing here dismisses the dialog, so
     * dismissal is up to the listener.
     */
    private void bindButtons() {
        boolean hasLeftButton = mParams.negativeText != null;
        boolean hasRightButton = mParams.positiveText != null;

        Button rightBtn = (Button) findViewById(resolveId("base_dialog_right_btn"));
        if (rightBtn != null) {
            if (hasRightButton) {
                rightBtn.setText(mParams.positiveText);
                if (mParams.positiveListener != null) {
                    rightBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mParams.positiveListener.onClick(BaseDialog.this, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                rightBtn.setVisibility(View.GONE);
            }
        }

        Button cancelBtn = (Button) findViewById(resolveId("base_dialog_left_btn"));
        if (cancelBtn != null) {
            if (hasLeftButton) {
                cancelBtn.setText(mParams.negativeText);
                if (mParams.negativeListener != null) {
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mParams.negativeListener.onClick(BaseDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                cancelBtn.setVisibility(View.GONE);
            }
        }

        // The button row is hidden only when neither button has text.
        if (!hasLeftButton && !hasRightButton) {
            LinearLayout layout = (LinearLayout) findViewById(resolveId("base_dialog_ll_btns_container"));
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up a view id by resource name through ResUtils, so the dialog works from layouts
     * resolved at runtime.
     */
    private int resolveId(String idName) {
        return ResUtils.getViewId(idName);
    }

    /**
     * Plain holder shared between Builder and dialog; toString lists only the text and cancelable
     * fields.
     */
    private static class DialogParams {
        int layoutId;
        int themeId;
        CharSequence title;
        CharSequence message;
        CharSequence positiveText;
        CharSequence negativeText;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;
        boolean cancelable;
        Context context;
        Pair<Integer, Integer> sizeParams;
        View customTitleView;
        View customContentView;

        DialogParams(Context context) {
            this.context = context;
        }

        @Override
        public String toString() {
            return "BuildParams [mCancelable=" + cancelable + ", mTitleText=" + title + ", mMessage=" + message
                    + ", mPositiveButtonText=" + positiveText + ", mNegativeButtonText=" + negativeText + "]";
        }
    }
}
