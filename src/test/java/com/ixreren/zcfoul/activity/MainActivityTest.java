/*
 * Drives MainActivity under Robolectric against the stub backend from TestSupport. The tests cover
 * tab switching, reloading by double-tapping the home tab, the update dialog that stored config
 * brings up, exiting on a second back press, and the red dots and EventBus events. Every
 * MainActivity controller is recorded in started so that tearDown can take it through pause, stop
 * and destroy. setUp resets the static MyData flags because static fields carry over between tests
 * in the same JVM. Steps that wait on the network use TestSupport.idleUntil instead of a single
 * looper idle.
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.fragment.AttentionFragment;
import com.ixreren.zcfoul.fragment.ContributeFragment;
import com.ixreren.zcfoul.fragment.HomePage;
import com.ixreren.zcfoul.fragment.MessageFragment;
import com.ixreren.zcfoul.fragment.MineFragment;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.MyData;
import com.ixreren.zcfoul.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the controllers of every MainActivity built in a test. Without them, a screen from one
     * test would stay registered and running into the next.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private BackendServer backend;

    @Before
    public void setUp() {
        // Gives each test a fresh handle on the stub backend. forcedUpdateFromLaunchConfig sets
        // its config through this handle before the splash starts.
        backend = TestSupport.backend();
        // These MyData fields are static, so they are reset on every run. fiveTabs relies on
        // message_tag starting at 0, because it expects exactly 1 after one tap on the message
        // tab.
        MyData.message_tag = 0;
        MyData.is_dynamic_red = MyData.is_information_red = false;
    }

    @After
    public void tearDown() {
        // Takes each activity back through the lifecycle in order, so anything it registered while
        // resumed is released before the next test.
        for (ActivityController<MainActivity> c : started) c.pause().stop().destroy();
    }

    /** MainActivity as SplashActivity starts it. */
    private MainActivity main() {
        // setup() runs create, start and resume. The main looper is then drained so that posted
        // work, such as fragment commits, has run before the caller reads views.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        started.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * The search is scoped to the bottom bar. The looper is drained after the click so the
     * fragment transaction it starts is applied before shown() inspects the manager.
     */
    private void tap(MainActivity main, int id) {
        main.findViewById(R.id.bottom_rl).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first visible fragment the support manager holds, or null if none is visible.
     * The tests rely on only one tab fragment being visible at a time.
     */
    private Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        return null;
    }

    @Test
    public void fiveTabs() {
        MainActivity main = main();
        assertTrue(shown(main) instanceof HomePage);
        tap(main, R.id.attention_ll);
        assertTrue(shown(main) instanceof AttentionFragment);
        assertEquals(0xffe02d28, ((TextView) main.findViewById(R.id.tv2)).getCurrentTextColor());
        tap(main, R.id.contribute_ll);
        assertTrue(shown(main) instanceof ContributeFragment);
        tap(main, R.id.message_ll);
        assertTrue(shown(main) instanceof MessageFragment);
        // A single tap on the message tab moves the counter from the 0 set in setUp to 1 and sets
        // message_fragment_consist.
        assertEquals(1, MyData.message_tag);
        assertTrue(MyData.message_fragment_consist);
        tap(main, R.id.mine_ll);
        assertTrue(shown(main) instanceof MineFragment);
        tap(main, R.id.home_page_ll);
        assertTrue(shown(main) instanceof HomePage);
        assertEquals(0xffff401a, ((TextView) main.findViewById(R.id.tv1)).getCurrentTextColor());

        // After login, the contribute tab no longer switches fragments. It starts
        // ContributeActivity with tag 2, and the home page stays the visible fragment.
        TestSupport.login("13800138000", "123456");
        tap(main, R.id.contribute_ll);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ContributeActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getIntExtra("tag", 0));
        assertTrue(shown(main) instanceof HomePage);
    }

    @Test
    public void doubleTapHomeReloads() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = main();
        // Waits for the initial load's dialog to close. That dialog becomes the reference against
        // which later taps are compared.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Dialog loading = ShadowDialog.getLatestDialog();
        tap(main, R.id.home_page_ll);
        // One tap on the home tab while it is already shown opens no new dialog.
        assertSame(loading, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(main, R.id.home_page_ll);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        tap(main, R.id.home_page_ll);
        // A different latest dialog is expected only after the third tap, which comes 200 ms after
        // the second. The final wait lets that reload finish before teardown.
        assertNotSame(loading, ShadowDialog.getLatestDialog());
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Returns the latest AlertDialog only while it is showing, so a dismissed dialog reads as
     * null. optionalUpdateWaitsThreeDaysAfterLater uses that null to show that no dialog came
     * back.
     */
    private Dialog updateDialog() {
        Dialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void forcedUpdateFromLaunchConfig() {
        backend.config(1, null);
        Utils.setBoolean(app, "isFirstOpen", true, "First"); // a later start: the guide was seen
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Config 1 from the stub leads the splash to store force_up "1". Polling for that value
        // ensures the launch config request has completed.
        TestSupport.idleUntil(() -> Utils.getSPString(app, "config", "force_up").equals("1"));
        // One more second lets the splash start its next screen. The Intent it used is then fed to
        // MainActivity, so the main screen starts exactly as the splash launched it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
        started.add(c);
        Dialog d = updateDialog();
        // Under a forced update, the dismiss button carries the forced label, and the release
        // notes are the stub's text.
        assertEquals("关闭应用", ((TextView) d.findViewById(R.id.not_update_tv)).getText().toString());
        assertEquals("1. 修复已知问题\n2. 优化使用体验", ((TextView) d.findViewById(R.id.update_details)).getText().toString());
        // Updating starts a VIEW Intent for the download path on the stub's URL and moves force_up
        // from "1" to "2". The dialog stays up afterwards.
        d.findViewById(R.id.update_tv).performClick();
        Intent browser = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.url() + "/download/app.apk", browser.getDataString());
        assertEquals("2", Utils.getSPString(app, "config", "force_up"));
        assertTrue(d.isShowing());
    }

    @Test
    public void optionalUpdateWaitsThreeDaysAfterLater() {
        // need_up "1" in the config store is the only trigger for the dialog here, because this
        // test never runs the splash.
        Utils.setSP(app, "need_up", "1", "config");
        main();
        Dialog d = updateDialog();
        assertEquals("下次再说", ((TextView) d.findViewById(R.id.not_update_tv)).getText().toString());
        // Postponing closes the dialog and stores a non-empty time value. A second MainActivity
        // built straight afterwards finds that time and shows no dialog.
        d.findViewById(R.id.not_update_tv).performClick();
        assertFalse(d.isShowing());
        assertFalse(Utils.getSPString(app, "time", "time").isEmpty());
        main();
        assertEquals(null, updateDialog());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = main();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press returns false and shows the toast, and the activity keeps running.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press calls System.exit. A manager that throws in checkExit turns the exit
        // into a SecurityException carrying the status, which lets the test check for 0.
        // checkPermission is left empty so that setting and restoring managers is not refused, and
        // the finally block puts the old one back for the tests that follow.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // finish() ran before the intercepted exit, so the activity already reports that it is
        // finishing.
        assertTrue(main.isFinishing());
    }

    /**
     * Casts to View to read the visibility of MainActivity's static red-dot fields.
     */
    private static int dot(Object view) {
        return ((View) view).getVisibility();
    }

    @Test
    public void redDotsAndEvents() {
        TestSupport.login("13800138000", "123456");
        MainActivity main = main();
        // With a logged-in user, the stub's data turns the attention dot on, and the message dot
        // is checked alongside it.
        TestSupport.idleUntil(() -> dot(MainActivity.attentionRedCircleView) == View.VISIBLE);
        assertEquals(View.VISIBLE, dot(MainActivity.messageRedCircleView));
        tap(main, R.id.attention_ll);
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Event 1009, sent after the attention tab was opened, hides the attention dot and leaves
        // the message dot visible.
        EventBusUtils.sendEvent(new EventBusEvent(1009));
        TestSupport.idleUntil(() -> dot(MainActivity.attentionRedCircleView) == View.INVISIBLE);
        assertEquals(View.VISIBLE, dot(MainActivity.messageRedCircleView));

        // 1011 starts ContributeActivity with login_tag 1 and tag 2, and after 1012 the home page
        // is the visible fragment. Event 1010 is only sent here; nothing about its effect is
        // asserted.
        EventBusUtils.sendEvent(new EventBusEvent(1011));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ContributeActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("login_tag", 0));
        assertEquals(2, editor.getIntExtra("tag", 0));
        EventBusUtils.sendEvent(new EventBusEvent(1012));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof HomePage);
        EventBusUtils.sendEvent(new EventBusEvent(1010));
    }
}
