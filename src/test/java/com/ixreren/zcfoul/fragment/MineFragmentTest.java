/*
 * Robolectric tests for MineFragment, each run on a bare FragmentActivity. setUp clears any login,
 * so a test that needs an account logs in before calling showTab, and the fragment reads that
 * state when it builds its view. showTab sets the shared host and root fields, and text() and
 * open() need them, so showTab must run first in each test. open() clicks a view and reads the
 * Intent the click started from the host's shadow. The tests check logged-out and logged-in
 * routing, a user-info reply that arrives after the screen closed, app sharing and the contact
 * screen.
 */
package com.ixreren.zcfoul.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.activity.ContactUsActivity;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.activity.MessageCenterActivity;
import com.ixreren.zcfoul.activity.MyCollectionActivity;
import com.ixreren.zcfoul.activity.MyConcernActivity;
import com.ixreren.zcfoul.activity.MyContributionActicity;
import com.ixreren.zcfoul.activity.UserSettingActivity;
import com.ixreren.zcfoul.activity.UsingHelpActivity;
import com.ixreren.zcfoul.utils.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private FragmentActivity host;
    private View root;
    /**
     * A new stub backend comes from TestSupport for each test; the late-reply test uses it to
     * change an account's state and hold back replies.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // Without this, a login saved by an earlier test would carry over, and the logged-out test
        // would see the logged-in header.
        Utils.exitLogin(RuntimeEnvironment.getApplication());
    }

    /** The fifth tab as MainActivity adds it: into the host's container. */
    private ActivityController<FragmentActivity> showTab() {
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = c.get();
        MineFragment f = new MineFragment();
        // commitNow runs the transaction at once, so getView() on the next line already returns
        // the inflated view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        root = f.getView();
        // The controller is returned so a test can close the screen while a request is still
        // pending.
        return c;
    }

    private String text(int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the class name of the screen it opened. */
    private String open(int id) {
        root.findViewById(id).performClick();
        // getNextStartedActivity removes the Intent it returns, so each call sees only what its
        // own click started; null means the click started nothing.
        Intent next = shadowOf(host).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loggedOutRowsGoToLogin() {
        showTab();
        assertEquals("登录/注册", text(R.id.user_name_tv));
        assertEquals("0", text(R.id.my_concern_num_tv));
        assertEquals(View.VISIBLE, root.findViewById(R.id.not_login_ll).getVisibility());
        // Logged out, every one of these header and row views sends the user to LoginActivity.
        for (int id : new int[]{R.id.not_login_ll, R.id.user_name_tv, R.id.head_img, R.id.setting_iv, R.id.message_iv,
                R.id.my_contribution_ll, R.id.my_concern_ll, R.id.my_collection_rl}) {
            assertEquals(LoginActivity.class.getName(), open(id));
        }
        // Help and contact open without a login.
        assertEquals(UsingHelpActivity.class.getName(), open(R.id.user_help_rl));
        assertEquals(ContactUsActivity.class.getName(), open(R.id.contact_rl));
    }

    @Test
    public void loggedInHeaderCountsAndRows() {
        TestSupport.login("13800138000", "123456");
        showTab();
        // The user info arrives from the backend asynchronously, so the test idles until both the
        // name and the follow count are filled in.
        TestSupport.idleUntil(() -> text(R.id.user_name_tv).equals("老王看球") && text(R.id.my_concern_num_tv).equals("1"));
        assertEquals("十年老球迷，专注英超与欧冠。", text(R.id.personal_introduce_tv));
        assertEquals("4", text(R.id.my_contribution_num_tv));
        assertEquals(View.GONE, root.findViewById(R.id.not_login_ll).getVisibility());
        // Once logged in, the hidden login row starts nothing when tapped.
        assertEquals(null, open(R.id.not_login_ll));
        assertEquals(UserSettingActivity.class.getName(), open(R.id.setting_iv));
        assertEquals(UserSettingActivity.class.getName(), open(R.id.head_img));
        assertEquals(MessageCenterActivity.class.getName(), open(R.id.message_iv));
        assertEquals(MyContributionActicity.class.getName(), open(R.id.my_contribution_ll));
        assertEquals(MyConcernActivity.class.getName(), open(R.id.my_concern_ll));
        assertEquals(MyCollectionActivity.class.getName(), open(R.id.my_collection_rl));
    }

    /** The screen closes before the user info (with an avatar) comes back, then again with the account banned: no crash. */
    @Test
    public void userInfoArrivingAfterTheScreenClosedIsDropped() {
        TestSupport.login("13800138000", "123456");
        // Two passes: the account's ban state set to false, then to true, with a fresh tab each
        // time.
        for (boolean banned : new boolean[]{false, true}) {
            backend.ban("101", banned);
            // Replies are held back so that closeWhileLoading can destroy the screen before the
            // user info comes in.
            backend.hold("");
            TestSupport.closeWhileLoading(showTab());
        }
    }

    @Test
    public void shareAppThroughUmeng() {
        // The share flow reads this config key, and the shared web link below must equal it.
        Utils.setSP(RuntimeEnvironment.getApplication(), "share_app_url", "http://127.0.0.1/download/app.apk", "config");
        showTab();
        root.findViewById(R.id.share_app_rl).performClick();
        // The assertion below shows that the item at index 3 of the share dialog is the WeChat
        // platform.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // The share result comes back asynchronously, so the test idles until the success toast
        // shows.
        TestSupport.idleUntil(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.getLastPlatform());
        assertEquals("http://127.0.0.1/download/app.apk", ShareAction.getLastWeb().getUrl());
        assertEquals("犯规 · 我们的主场", ShareAction.getLastWeb().getTitle());
    }

    @Test
    public void contactUs() {
        // The contact screen joins the two config values into one text, as the expected string
        // below shows.
        Utils.setSP(RuntimeEnvironment.getApplication(), "service_phone", "400-000-0000", "config");
        Utils.setSP(RuntimeEnvironment.getApplication(), "service_qq", "10000", "config");
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, new Intent()).setup().get();
        assertEquals("客服电话：400-000-0000\n客服QQ：10000",
                ((TextView) contact.findViewById(R.id.content_tv)).getText().toString());
    }
}
