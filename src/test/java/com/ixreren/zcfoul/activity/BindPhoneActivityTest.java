/*
 * Robolectric tests for BindPhoneActivity as it is opened after a third-party sign-in. setUp logs
 * out and builds the screen with an open id, a token and platform 5. Tests fill the phone and code
 * fields, tap the get-code and submit views, and check the latest toast, the result code and the
 * saved login. A valid code is read back from the backend with lastCode, and tearDown destroys the
 * controller so the countdown's timer stops.
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private ActivityController<BindPhoneActivity> controller;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // Logging out first means isLogin later reflects only what the bind did.
        Utils.exitLogin(ctx);
        // as LoginActivity opens it after a QQ sign-in the stand-in does not know yet
        controller = Robolectric.buildActivity(BindPhoneActivity.class, new Intent(ctx, BindPhoneActivity.class)
                .putExtra("open_id", "qq-openid-1").putExtra("token", "qq-token-1").putExtra("platform", 5)).setup();
    }

    @After
    public void tearDown() {
        controller.destroy(); // stops the countdown's timer
    }

    /**
     * Fills both fields and submits, returning the toast shown right after the click. That is the
     * local validation message; for server replies callers wait instead.
     */
    private static String bind(BindPhoneActivity a, String phone, String code) {
        ((EditText) a.findViewById(R.id.phone_edt)).setText(phone);
        ((EditText) a.findViewById(R.id.message_code_edt)).setText(code);
        a.findViewById(R.id.submit_tv).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void getsACodeAndBindsThePhoneThenIsLoggedIn() {
        BindPhoneActivity a = controller.get();
        assertEquals("绑定手机", ((TextView) a.findViewById(R.id.tool_bar_title_tv)).getText().toString());
        TextView getCode = a.findViewById(R.id.get_code_tv);
        ((EditText) a.findViewById(R.id.phone_edt)).setText("13800138000");
        getCode.performClick();
        TestSupport.idleUntil(() -> "验证码获取成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful code request the get-code view counts down, starting at 60s.
        TestSupport.idleUntil(() -> getCode.getText().toString().equals("60s"));

        bind(a, "13800138000", backend.lastCode("13800138000"));
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The screen finishes with result 201 and the saved login belongs to user 101, the account
        // that owns the bound phone.
        assertEquals(201, shadowOf(a).getResultCode());
        assertTrue(Utils.isLogin(ctx));
        assertEquals("101", Utils.getSelfUserId(ctx));
        // the QQ account now signs in as user 101
        assertEquals("1", TestSupport.get("/users/i1/third_login?type=5&open_id=qq-openid-1")
                .getJSONObject("data").getString("user_type"));
    }

    /** A second code request before the first tick restarts the one countdown: at most a tick a second. */
    @Test
    public void aSecondCodeRequestRestartsTheCountdown() {
        // Shares the countdown check with PasswordActivitiesTest, so every code screen keeps the
        // same rule.
        PasswordActivitiesTest.secondCodeRequestRestartsTheCountdown(controller.get(), "13800138000");
    }

    @Test
    public void checksAndRefusals() {
        BindPhoneActivity a = controller.get();
        a.findViewById(R.id.get_code_tv).performClick();
        // Local checks, each read straight after the click without a request: empty phone,
        // malformed phone, empty code, code too short.
        assertEquals(a.getString(R.string.phone_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.phone_edt)).setText("138001");
        a.findViewById(R.id.get_code_tv).performClick();
        assertEquals(a.getString(R.string.phone_not_correct), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.phone_empty), bind(a, "", "123456"));
        assertEquals(a.getString(R.string.phone_not_correct), bind(a, "138001", "123456"));
        assertEquals(a.getString(R.string.code_empty), bind(a, "13800138000", ""));
        assertEquals(a.getString(R.string.code_not_enough), bind(a, "13800138000", "123"));

        // A well-formed but wrong code reaches the backend; the screen stays open and nobody is
        // logged in.
        bind(a, "13800138000", "000000");
        TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(Utils.isLogin(ctx));
    }
}
