/*
 * Tests LoginActivity: local checks before any request, refusals from the backend, a successful
 * login with result 201 and the stored user id, the forced-offline dialog when the account logs in
 * elsewhere, the password eye, third-party login through phone binding, and the links to other
 * screens. setUp resets the off_line flag, and each test builds a fresh screen with start().
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // Reset before each test so a value left by an earlier test does not carry over.
        Utils.setBoolean(ctx, "off_line", false, "off_line");
    }

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(ctx, LoginActivity.class)).setup().get();
    }

    /**
     * Returns the latest toast right after the click. Local validation toasts are already there;
     * server replies must be awaited with idleUntil.
     */
    private static String tryLogin(LoginActivity a, String phone, String password) {
        ((EditText) a.findViewById(R.id.count_edt)).setText(phone);
        ((EditText) a.findViewById(R.id.password_edt)).setText(password);
        a.findViewById(R.id.login_tv).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void logsInWithPhoneAndPassword() {
        LoginActivity a = start();
        tryLogin(a, "13800138000", "123456");
        // The loading dialog shows while the request is in flight.
        assertEquals("正在登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString());
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(201, shadowOf(a).getResultCode());
        assertTrue(Utils.isLogin(ctx));
        assertEquals("101", Utils.getSelfUserId(ctx));
    }

    @Test
    public void aPasswordWithAPlusLogsIn() {
        // Resets the second account's password to one containing a plus, with %2B in the query;
        // the screen must encode the plus the same way for the login to match.
        TestSupport.get("/users/i1/get_validate_code?phone=13800138001&type=2");
        TestSupport.get("/users/i1/find_password?phone=13800138001&password=pass%2Bword&code=" + backend.lastCode("13800138001"));
        LoginActivity a = start();
        tryLogin(a, "13800138001", "pass+word");
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("102", Utils.getSelfUserId(ctx));
    }

    @Test
    public void checksPhoneAndPasswordBeforeAsking() {
        LoginActivity a = start();
        // Each local check has its own string resource: empty phone, a 10-digit phone, empty
        // password, a 5-character password.
        assertEquals(a.getString(R.string.phone_empty), tryLogin(a, "", "123456"));
        assertEquals(a.getString(R.string.phone_not_correct), tryLogin(a, "1380013800", "123456"));
        assertEquals(a.getString(R.string.password_empty), tryLogin(a, "13800138000", ""));
        assertEquals(a.getString(R.string.password_lendth_not_enough), tryLogin(a, "13800138000", "12345"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void showsTheStandInsRefusals() {
        LoginActivity a = start();
        tryLogin(a, "13800138000", "654321");
        TestSupport.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        tryLogin(a, "13911112222", "123456");
        TestSupport.idleUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(Utils.isLogin(ctx));
    }

    @Test
    public void loginAnsweredWithStatus3ShowsTheOfflineDialog() {
        TestSupport.login("13800138000", "123456");
        // A second login from another device name, after TestSupport.login, makes the screen's own
        // login come back with status 3.
        TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=Pixel%209");
        LoginActivity a = start();
        tryLogin(a, "13800138000", "123456");
        // The wait ends when the screen has logged out and the dialog with a close button is
        // showing.
        TestSupport.idleUntil(() -> !Utils.isLogin(ctx) && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.text)).getText().toString().contains(",在Pixel 9进行登录，您已被迫下线"));
        // The logout empties the stored token.
        assertEquals("", Utils.getSPString(ctx, "user_info", "token"));
        d.findViewById(R.id.dialog_close).performClick();
        assertFalse(d.isShowing());
        // Closing the dialog starts LoginActivity, and off_line is false afterwards.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Utils.getBoolean(ctx, "off_line", "off_line"));
        // the token is gone with the logout, so the next try logs in
        tryLogin(a, "13800138000", "123456");
        TestSupport.idleUntil(a::isFinishing);
    }

    /** Closed by back instead of its close button, the offline dialog still shows at the next take-over. */
    @Test
    public void offlineDialogClosedByBackShowsAgain() {
        LoginActivity a = start();
        // Two rounds: the dialog must show again after the first one was dismissed with back.
        for (int round = 0; round < 2; round++) {
            TestSupport.login("13800138000", "123456");
            TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=Pixel%209");
            Dialog before = ShadowDialog.getLatestDialog();
            tryLogin(a, "13800138000", "123456");
            // Compared with the dialog seen before the attempt, so the wait ends only on a new
            // one.
            TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close) != null);
            ShadowDialog.getLatestDialog().onBackPressed();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void eyeShowsAndHidesThePassword() {
        LoginActivity a = start();
        EditText pw = a.findViewById(R.id.password_edt);
        a.findViewById(R.id.is_show_password_img).performClick();
        // HideReturnsTransformationMethod shows the password; a second click masks it again.
        assertTrue(pw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        a.findViewById(R.id.is_show_password_img).performClick();
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void thirdPartyLoginBindsANewAccountThenLogsIn() {
        LoginActivity a = start();
        // The third-party account is not yet bound, so the screen asks BindPhoneActivity, for
        // result, to bind it, passing the open id, token and platform 4.
        a.findViewById(R.id.iv_wx).performClick();
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent bind = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("weixin-openid-1", bind.getStringExtra("open_id"));
        assertEquals("weixin-token-1", bind.getStringExtra("token"));
        assertEquals(4, bind.getIntExtra("platform", 0));
        assertFalse(Utils.isLogin(ctx));

        // Binding that open id to a new phone through the backend, with its validation code, makes
        // the next third-party click log straight in.
        TestSupport.get("/users/i1/get_validate_code?phone=13800138002&type=3");
        TestSupport.get("/users/i1/third_bind_user?phone=13800138002&type=4&open_id=weixin-openid-1&code="
                + backend.lastCode("13800138002"));
        a.findViewById(R.id.iv_wx).performClick();
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(backend.userId("13800138002"), Utils.getSelfUserId(ctx));
        assertEquals(201, shadowOf(a).getResultCode());
    }

    @Test
    public void forgotRegisterAndClose() {
        LoginActivity a = start();
        a.findViewById(R.id.forget_password_tv).performClick();
        assertEquals(FindPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.register_tv).performClick();
        Intent reg = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), reg.getComponent().getClassName());
        // Register's result 201 finishes the login screen with the same code.
        shadowOf(a).receiveResult(reg, 201, null);
        assertTrue(a.isFinishing());
        assertEquals(201, shadowOf(a).getResultCode());

        LoginActivity b = start();
        b.findViewById(R.id.close_tv).performClick();
        assertTrue(b.isFinishing());
        LoginActivity c = start();
        c.findViewById(R.id.back_iv).performClick();
        assertTrue(c.isFinishing());
        // Back leaves with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
    }
}
