/*
 * Tests the offline handling a fragment gets when a request is answered with status 3, driven
 * through MineFragment hosted in a bare FragmentActivity. Each case logs in, then logs the same
 * account in again with device name Pixel 9, so the fragment's own requests find the session taken
 * over. The resulting dialog is checked for the device name, the cleared token, the reset off_line
 * flag and the login screen opened by its close button. The second test dismisses it with back
 * instead and checks that a later take-over shows it again.
 */
package com.ixreren.zcfoul.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.fragment.MineFragment;
import com.ixreren.zcfoul.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The offline dialog of a fragment (status 3), through the mine tab's requests. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void status3LogsOutAndTheDialogOpensLogin() {
        TestSupport.backend();
        TestSupport.login("13800138000", "123456");
        // %20 encodes the space in "Pixel 9", which comes back in the dialog text.
        TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=Pixel%209");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its requests start before the wait below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();

        // Both the logout and the dialog happen after the reply arrives, so the test waits for the
        // two together.
        TestSupport.idleUntil(() -> !Utils.isLogin(ctx) && ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.text)).getText().toString().contains(",在Pixel 9进行登录"));
        assertEquals("", Utils.getSPString(ctx, "user_info", "token"));
        d.findViewById(R.id.dialog_close).performClick();
        assertFalse(d.isShowing());
        // The close button clears the off_line flag.
        assertFalse(Utils.getBoolean(ctx, "off_line", "off_line"));
        // Closing the dialog opens LoginActivity from the hosting activity.
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** Closed by back instead of its close button, the dialog still shows at the next take-over. */
    @Test
    public void dialogClosedByBackShowsAgain() {
        TestSupport.backend();
        for (int round = 0; round < 2; round++) {
            TestSupport.login("13800138000", "123456");
            TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=Pixel%209");
            // Remembers the previous dialog, so the wait below only matches one created in this
            // round.
            Dialog before = ShadowDialog.getLatestDialog();
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
            // A dialog that has the close button is the offline dialog, not some other one.
            TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close) != null);
            // Dismisses with back, so the second round checks that the dialog still comes up after
            // that.
            ShadowDialog.getLatestDialog().onBackPressed();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
