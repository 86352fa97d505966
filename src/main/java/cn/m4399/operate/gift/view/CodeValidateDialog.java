/*
 * Shows a dialog where the player types a gift code, checks its format locally, and passes valid
 * codes to a GiftExchanger, which reports back through the ValidateView methods. The exchange
 * button is enabled only for non-empty input that differs from lastCode. lastCode is set both when
 * the local check fails and when onExchangeFailed is called. Each outcome appears in a small
 * dialog at the bottom that closes itself after two seconds; on success the main dialog closes and
 * the listener gets the gift code and key. A link in the instructions text starts the exchanger's
 * gift intent if isGameInstalled is true, or opens DownLoadGBDialog otherwise.
 */
package cn.m4399.operate.gift.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.common.ProgressDialog;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.operate.gift.GiftExchanger;
import cn.m4399.operate.tools.CardNumberWatcher;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.ui.widget.TimedEnabledButton;

/**
 * Code validation dialog.
 */
public class CodeValidateDialog extends Dialog implements TextWatcher, View.OnClickListener,
        ValidateView {
    /**
     * Used to show the response and progress dialogs and to start activities; setupInstructions,
     * the link click, showLoading and showResponse do nothing when it is null.
     */
    private Activity activity;
    private EditText codeInput;
    // the last rejected code, which can't be submitted again unchanged
    private String lastCode = "";
    /**
     * Created at the end of onCreate with this dialog as its ValidateView, so it exists before any
     * click can reach it.
     */
    private GiftExchanger checker;
    private SingleOperateCenter.OnGiftCodeValidatedListener listener;
    private TimedEnabledButton exchangeButton;
    private ImageView clearButton;
    private ProgressDialog progressDialog;
    private View responseView;
    private Dialog responseDialog;

    public CodeValidateDialog(Activity context, SingleOperateCenter.OnGiftCodeValidatedListener listener) {
        super(context, ResUtils.getStyleId("m4399OpacityDialogStyle"));
        this.activity = context;
        this.listener = listener;
    }

    private void setupInstructions() {
        if (activity == null) {
            return;
        }
        // With cancel disabled, Back does nothing here; the close icon and a successful exchange
        // are the only ways this code dismisses it.
        setCancelable(false);
        String boxName = ResUtils.getString("m4399single_label_game_box");
        String msg = ResUtils.getString("m4399single_message_instructions");
        SpannableString clickableMsg = new SpannableString(msg);
        // The message must contain the label text, because the span range comes from the label's
        // first indexOf in the message.
        clickableMsg.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (activity == null) {
                    return;
                }
                if (checker.isGameInstalled()) {
                    activity.startActivity(checker.buildGiftIntent());
                } else {
                    DownLoadGBDialog dialog = new DownLoadGBDialog(activity);
                    dialog.show();
                }
            }
        }, msg.indexOf(boxName), msg.indexOf(boxName) + boxName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView messageView = (TextView) findViewById(ResUtils.getViewId("m4399single_id_tv_message_instructions"));
        messageView.setText(clickableMsg);
        // Without LinkMovementMethod the span is drawn but never receives clicks.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

        // Spaces are stripped before comparing, so "AB CD" counts as the same code as "ABCD".
        String code = s.toString().trim().replaceAll(" ", "");
        // Example: after "ABCD" is rejected, "AB CD" keeps the button disabled and "ABCE" enables
        // it. The length test uses the raw text, so input made only of spaces enables the button
        // while lastCode is empty.
        exchangeButton.setSuperEnabled(TextUtils.isEmpty(lastCode) ? s.length() > 0 :
                s.length() > 0 && !code.equals(lastCode));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getViewId("m4399single_id_iv_close")) {
            dismiss();
        } else if (id == ResUtils.getViewId("m4399single_id_iv_clear")) {
            codeInput.setText("");
        } else if (id == ResUtils.getViewId("m4399single_id_teb_exchange")) {
            // The button is disabled before the request so the same code can't be sent twice. Only
            // afterTextChanged enables it again, once the input differs from lastCode.
            exchangeButton.setSuperEnabled(false);
            String code = codeInput.getText().toString().trim().replaceAll(" ", "");
            if (checker.isValidCode(code)) {
                checker.exchange(code);
            } else {
                // A code that fails the local format check never reaches the exchanger and is
                // blocked like a rejected one.
                lastCode = code;
                showResponse(false,
                        ResUtils.getString("m4399single_tip_exchange_fail"),
                        ResUtils.getString("m4399single_tip_gift_code_error"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupInstructions and bindViews look up their views.
        setContentView(ResUtils.getLayoutId("m4399single_dialog_check_gift"));

        setupInstructions();
        bindViews();

        checker = new GiftExchanger(this);
    }

    private void bindViews() {
        findViewById(ResUtils.getViewId("m4399single_id_iv_close")).setOnClickListener(this);
        codeInput = (EditText) findViewById(ResUtils.getViewId("m4399single_id_edt_input_code"));
        clearButton = (ImageView) findViewById(ResUtils.getViewId("m4399single_id_iv_clear"));
        exchangeButton = (TimedEnabledButton) findViewById(ResUtils.getViewId("m4399single_id_teb_exchange"));

        CardNumberWatcher.attach(codeInput);
        codeInput.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        // Starts disabled until afterTextChanged sees text.
        exchangeButton.setSuperEnabled(false);
    }

    @Override
    public void showLoading() {
        Activity activity = this.activity;
        if (activity != null) {
            // Created once and reused; later calls only show it again if hidden.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.showWithMessage(activity,
                        ResUtils.getString("m4399_rec_on_processing"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void hideLoading() {
        //noinspection ConstantConditions
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onExchangeSucceeded(String title, String tip, String giftCode, String key) {
        Logger.logDebugObject("check gift, onSuccess: [ title=" + title + ", tip=" + tip
                + ",giftCode" + giftCode + ",key" + key + "]");
        // The response uses its own Dialog, so it still appears after this one is dismissed.
        dismiss();
        showResponse(true, title, tip);
        listener.onValidated(giftCode, key);
    }

    @Override
    public void onExchangeFailed(String title, String tip, String giftCode) {
        Logger.logDebugObject("check gift, onSuccess: [ title=" + title + ", tip=" + tip
                + ",giftCode" + giftCode + "]");
        // Stores the code as the exchanger reports it, so the button stays disabled until the
        // input is changed.
        lastCode = giftCode;
        showResponse(false, title, tip);
    }

    private void showResponse(boolean isSuccess, String title, String tip) {
        Activity activity = this.activity;
        if (activity == null) {
            Logger.logWtf("WARING: dialog never show for activity invalid");
            return;
        }

        // The response dialog and its view are created once and reused, and each call only updates
        // icon, title and message.
        if (responseDialog == null) {
            responseDialog = new Dialog(activity, ResUtils.getStyleId("m4399DialogStyle"));
            responseDialog.setCancelable(false);
        }
        if (responseView == null) {
            responseView = LayoutInflater.from(activity)
                    .inflate(ResUtils.getLayoutId("m4399single_view_exchange_response"), null);

        }
        ImageView icon = (ImageView) responseView
                .findViewById(ResUtils.getViewId("m4399single_id_iv_response_state"));
        icon.setImageResource(ResUtils.getDrawableId(isSuccess ? "m4399single_ic_exchange_success"
                : "m4399single_ic_exchange_fail"));

        ((TextView) responseView.findViewById(ResUtils.getViewId("m4399single_id_tv_title_exchange")))
                .setText(title);
        TextView message = (TextView) responseView.findViewById(ResUtils.getViewId("m4399single_id_tv_message_instructions"));
        message.setText(tip);

        responseDialog.setContentView(responseView);
        ViewGroup.LayoutParams params = responseView.getLayoutParams();
        responseView.setLayoutParams(params);

        Window window = responseDialog.getWindow();
        if (window != null) {
            // Placed at the bottom with the toast animation.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(android.R.style.Animation_Toast);
        }
        responseDialog.show();
        // Each call schedules its own dismissal 2000 ms later on the calling thread's looper. The
        // timers are not cancelled, so when two responses come within two seconds, the first timer
        // closes the second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                responseDialog.dismiss();
            }
        }, 2000);
    }
}
