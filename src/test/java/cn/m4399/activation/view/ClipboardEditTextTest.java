/*
 * Checks that ClipboardEditText offers a paste popup only when the clipboard holds text with a
 * code's form, and that touching the popup pastes the code and removes the popup.
 */
package cn.m4399.activation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import m4399activation.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardEditTextTest {
    @Test
    public void popupPastesACodeFromTheClipboardAndIgnoresOtherText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The static Utils context and package name are filled before the view is constructed.
        Utils.appContext = activity.getApplicationContext();
        Utils.packageName = activity.getPackageName();
        ClipboardEditText input = new ClipboardEditText(activity);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setPrimaryClip(ClipData.newPlainText("code", "not a code"));
        // Plain text that is not a code gives false and creates no popup view.
        assertFalse(input.showClipboardPopup());
        assertNull(input.popupView);

        clipboard.setPrimaryClip(ClipData.newPlainText("code", "AB12CD34EF"));
        assertTrue(input.showClipboardPopup());
        TextView text = (TextView) input.popupView;
        // The label is the fixed prefix followed by the clipboard code.
        assertEquals("粘贴：AB12CD34EF", text.getText().toString());

        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN at (1,1) on the popup is enough to paste.
        input.popupView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("AB12CD34EF", input.getText().toString());
        // The cursor ends after the pasted code: the 10 characters of "AB12CD34EF" put it at 10.
        assertEquals(10, input.getSelectionStart());
        assertNull(input.popupView);
    }
}
