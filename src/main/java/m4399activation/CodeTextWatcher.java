/*
 * Watches the activation dialog's code field and, after every edit, enables its commit button only
 * while the trimmed text passes Utils.isActivationCode.
 */
package m4399activation;

import android.text.Editable;
import android.text.TextWatcher;

import cn.m4399.activation.view.CheckActivationDialog;

/**
 * Turns the commit button on only while the input looks like an activation code.
 */
public class CodeTextWatcher implements TextWatcher {
    public final CheckActivationDialog dialog;

    public CodeTextWatcher(CheckActivationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed before the check, so surrounding spaces don't block a code: "
        // AB12CD34 " becomes "AB12CD34", which is 8 letters or digits, so the button is enabled.
        dialog.commitButton.setEnabled(Utils.isActivationCode(s.toString().trim()));
    }
}
