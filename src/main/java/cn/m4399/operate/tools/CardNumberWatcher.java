/*
 * Shows what is typed into a field in groups of four, split by spaces, as on a card.
 */
package cn.m4399.operate.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CardNumberWatcher implements TextWatcher {
    /**
     * Set while this watcher rewrites the text itself, so the afterTextChanged call that its own
     * replace triggers returns at once instead of formatting again.
     */
    private boolean formatting;

    private CardNumberWatcher() {
    }

    public static void attach(EditText input) {
        // Each field gets its own watcher, since the flag belongs to one field's edits.
        input.addTextChangedListener(new CardNumberWatcher());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        // Spaces are dropped and the groups rebuilt from scratch, so a space typed or deleted
        // anywhere is put back in place: "12345 67" becomes "1234 567".
        String plain = s.toString().replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(plain.charAt(i));
        }
        // Text that is already grouped is left alone, so no edit follows.
        if (!grouped.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), grouped);
            formatting = false;
        }
    }
}
