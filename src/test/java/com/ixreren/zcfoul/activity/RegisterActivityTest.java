/*
 * Drives RegisterActivity under Robolectric against the backend server returned by
 * TestSupport.backend(). Each test fills the phone, code and password fields and clicks views,
 * then reads the outcome from the latest toast, the activity's finishing state and result code,
 * the login state kept by Utils, and follow-up HTTP calls made through TestSupport.get. setUp
 * gives every test a fresh backend and a fully set-up activity, and tearDown destroys it. Work
 * that finishes later is awaited with TestSupport.idleUntil instead of fixed delays. The
 * verification code used to register is read back from the backend with lastCode after a code was
 * requested for that phone.
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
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
public class RegisterActivityTest {
    /**
     * Application context, used to build the launch intent and to read the login state and
     * preferences the activity writes.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private ActivityController<RegisterActivity> controller;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // setup() takes the activity through create, start and resume, so its views are inflated
        // and clickable when a test begins.
        controller = Robolectric.buildActivity(RegisterActivity.class, new Intent(ctx, RegisterActivity.class)).setup();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the timer never outlives its test.
        controller.destroy(); // stops the countdown's timer
    }

    /**
     * Fills all three fields, taps register and returns the latest toast. For a field that fails
     * validation that toast is the error shown at once. When a network reply is expected, callers
     * ignore the return value and wait with idleUntil, because the reply's toast may not exist
     * yet.
     */
    private static String register(RegisterActivity a, String phone, String code, String password) {
        ((EditText) a.findViewById(R.id.phone_edt)).setText(phone);
        ((EditText) a.findViewById(R.id.message_code_edt)).setText(code);
        ((EditText) a.findViewById(R.id.password_edt)).setText(password);
        a.findViewById(R.id.register_tv).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void getsACodeWithCountdownThenRegistersAndIsLoggedIn() {
        RegisterActivity a = controller.get();
        TextView getCode = a.findViewById(R.id.get_code_tv);
        ((EditText) a.findViewById(R.id.phone_edt)).setText("13911112222");
        getCode.performClick();
        // The success toast comes first; only after it does the button's text start counting down.
        TestSupport.idleUntil(() -> "验证码获取成功！".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.idleUntil(() -> getCode.getText().toString().equals("60s"));
        // While the countdown runs, the button cannot be tapped again.
        assertFalse(getCode.isClickable());

        // lastCode hands back the code the backend issued for this phone, so registration passes
        // the code check.
        register(a, "13911112222", backend.lastCode("13911112222"), "abc123");
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("注册并登录成功", ShadowToast.getTextOfLatestToast());
        // The result code the activity sets for its caller before finishing.
        assertEquals(201, shadowOf(a).getResultCode());
        assertTrue(Utils.isLogin(ctx));
        assertEquals(backend.userId("13911112222"), Utils.getSelfUserId(ctx));
        // Logging in again over HTTP with the same password shows the account exists on the
        // server; this test treats status 0 as success.
        assertEquals(0, TestSupport.get("/users/i1/login?phone=13911112222&password=abc123").getIntValue("status"));
    }

    @Test
    public void aPasswordWithAPlusIsStoredAsTyped() {
        // Requests the code over HTTP instead of through the button, so no countdown is started in
        // this test.
        TestSupport.get("/users/i1/get_validate_code?phone=13911112222&type=1");
        RegisterActivity a = controller.get();
        register(a, "13911112222", backend.lastCode("13911112222"), "pass+word");
        TestSupport.idleUntil(a::isFinishing);
        // In a query string an unencoded "+" reads as a space, so the plus is sent as %2B. Login
        // succeeding shows the stored password kept its plus.
        assertEquals(0, TestSupport.get("/users/i1/login?phone=13911112222&password=pass%2Bword").getIntValue("status"));
    }

    @Test
    public void checksEachFieldAndTheAgreementTick() {
        RegisterActivity a = controller.get();
        a.findViewById(R.id.get_code_tv).performClick();
        assertEquals(a.getString(R.string.phone_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.phone_edt)).setText("12345678901");
        a.findViewById(R.id.get_code_tv).performClick();
        assertEquals(a.getString(R.string.phone_not_correct), ShadowToast.getTextOfLatestToast());

        // Each call keeps every other field valid, so the toast names the one field under test.
        assertEquals(a.getString(R.string.phone_empty), register(a, "", "123456", "abc123"));
        assertEquals(a.getString(R.string.phone_not_correct), register(a, "139111", "123456", "abc123"));
        assertEquals(a.getString(R.string.code_empty), register(a, "13911112222", "", "abc123"));
        // A five-digit code is refused as too short.
        assertEquals(a.getString(R.string.code_not_enough), register(a, "13911112222", "12345", "abc123"));
        assertEquals(a.getString(R.string.password_empty), register(a, "13911112222", "123456", ""));
        // "abc12" has five characters and is refused, while the six-character "abc123" passes
        // elsewhere.
        assertEquals(a.getString(R.string.password_lendth_not_enough), register(a, "13911112222", "123456", "abc12"));
        // One tap shows the unticked image, so the agreement starts ticked and the tap clears it.
        a.findViewById(R.id.checked_img).performClick();
        assertEquals(R.mipmap.checked_no, shadowOf(((ImageView) a.findViewById(R.id.checked_img)).getDrawable()).getCreatedFromResId());
        assertEquals(a.getString(R.string.agreement_not_check), register(a, "13911112222", "123456", "abc123"));
        // No failed validation closes the screen.
        assertFalse(a.isFinishing());
    }

    @Test
    public void showsTheStandInsRefusals() {
        RegisterActivity a = controller.get();
        ((EditText) a.findViewById(R.id.phone_edt)).setText("13800138000");
        a.findViewById(R.id.get_code_tv).performClick();
        TestSupport.idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // "000000" is not the code the backend issued, so registration is refused.
        register(a, "13911112222", "000000", "abc123");
        TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // A refused registration writes no login state.
        assertFalse(Utils.isLogin(ctx));
    }

    @Test
    public void agreementOpensWrapActivityWithTheArticle() {
        // The activity was already created in setUp, so this value is read only after that, at the
        // tap.
        Utils.setSP(ctx, "register_agreement_id", "30", "config"); // what SplashActivity stores from launch_param
        RegisterActivity a = controller.get();
        a.findViewById(R.id.aggrement_tv).performClick();
        Intent wrap = shadowOf(a).getNextStartedActivity();
        assertEquals(WrapActivity.class.getName(), wrap.getComponent().getClassName());
        // WrapActivity receives tag 1 and the stored article id as extras.
        assertEquals(1, wrap.getIntExtra("tag", 0));
        assertEquals("30", wrap.getStringExtra("article_id"));

        // Robolectric only records started intents, so the test builds WrapActivity itself from
        // the recorded one.
        WrapActivity w = Robolectric.buildActivity(WrapActivity.class, wrap).setup().get();
        TextView title = w.findViewById(R.id.tool_bar_title_tv);
        // The title is filled in only when the article reply arrives.
        TestSupport.idleUntil(() -> title.getText().toString().equals("用户注册协议"));
        WebView web = w.findViewById(R.id.web_view);
        // The article body is handed to the web view as data through loadDataWithBaseURL, not as a
        // URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("欢迎注册"));
        w.findViewById(R.id.back_iv).performClick();
        assertTrue(w.isFinishing());
    }
}
