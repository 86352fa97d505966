/*
 * Exercises the shared dialog classes under Robolectric: a BaseDialog assembled through its
 * Builder, and a ProgressDialog shown with a message. Each test first starts the payment SDK
 * through PaymentTesting and builds a fresh, fully set-up Activity, because the Builder accepts an
 * Activity and refuses the application context. Every check reads the dialog's own views by
 * resource id after the dialog has been shown.
 */
package cn.m4399.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.brirator.game.R;

import cn.m4399.recharge.PaymentTesting;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogsTest {
    private Activity activity;

    /**
     * Runs before every test: the SDK is started with a new PaymentTesting.Game, then a set-up
     * Activity gives each dialog a window to attach to.
     */
    @Before
    public void startSdk() throws Exception {
        PaymentTesting.start(new PaymentTesting.Game());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void baseDialogShowsTitleMessageAndButtons() {
        // Collects the which argument of each button callback in click order, so the test can tell
        // which listener fired for which button.
        List<Integer> clicks = new ArrayList<>();
        BaseDialog dialog = new BaseDialog.Builder(activity)
                .setTitle("Leave?")
                .setMessage("The order stays.")
                .setCancelable(false)
                .setNegativeButton("Stay", (d, which) -> clicks.add(which))
                .setPositiveButton("Leave", (d, which) -> clicks.add(which))
                .create();
        dialog.show();

        assertEquals("Leave?", ((TextView) dialog.findViewById(R.id.base_dialog_default_title)).getText().toString());
        assertEquals("The order stays.", ((TextView) dialog.findViewById(R.id.base_dialog_default_content)).getText().toString());
        assertEquals("Stay", ((Button) dialog.findViewById(R.id.base_dialog_left_btn)).getText().toString());
        // The right button is clicked first, then the left, and the expected list is
        // BUTTON_POSITIVE then BUTTON_NEGATIVE, so the positive button sits on the right and the
        // negative on the left.
        dialog.findViewById(R.id.base_dialog_right_btn).performClick();
        dialog.findViewById(R.id.base_dialog_left_btn).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);

        // Without a title or buttons their areas are hidden.
        BaseDialog plain = new BaseDialog.Builder(activity).setMessage("Done").create();
        plain.show();
        assertFalse(plain.findViewById(R.id.base_dialog_title_erea).isShown());
        assertFalse(plain.findViewById(R.id.base_dialog_ll_btns_container).isShown());
    }

    @Test(expected = IllegalArgumentException.class)
    public void baseDialogNeedsAnActivity() {
        // The application context is not an Activity, so the Builder's constructor alone is
        // expected to throw IllegalArgumentException; create() is never reached.
        new BaseDialog.Builder(PaymentTesting.app());
    }

    @Test
    public void progressDialogShowsItsMessage() {
        ProgressDialog dialog = ProgressDialog.showWithMessage(activity, "Paying…");

        assertTrue(dialog.isShowing());
        // Identity comparison: showWithMessage must show the very instance it returns, which
        // Robolectric records as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertEquals("Paying…", ((TextView) dialog.findViewById(R.id.pgd_message)).getText().toString());
        // setMessage on an already shown dialog updates the same pgd_message view in place.
        dialog.setMessage("Paid");
        assertEquals("Paid", ((TextView) dialog.findViewById(R.id.pgd_message)).getText().toString());
    }
}
