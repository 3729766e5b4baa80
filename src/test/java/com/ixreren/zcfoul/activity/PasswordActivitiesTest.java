/*
 * Checks the find and change password screens against the stub backend. The tests cover
 * field-by-field validation toasts, requesting an SMS code and its countdown, and reset and change
 * round trips confirmed by logging in through the backend with the new password. They also cover
 * the phone permission flow for calling service and the hand-off from change to find. setUp logs
 * out, and tests that need a session log in themselves. reset() and change() fill the three
 * fields, press the button and return the latest toast at once. That toast is the local validation
 * message; replies from the backend arrive later and are awaited with idleUntil.
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** FindPasswordActivity (reset with an SMS code, call service) and ExchangePasswordActivity (change it). */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivitiesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private ActivityController<FindPasswordActivity> find;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // Every test starts logged out. forgotTheOldPasswordGoesToFindPassword runs with no
        // session at all.
        Utils.exitLogin(ctx);
    }

    @After
    public void tearDown() {
        if (find != null) find.destroy(); // stops the countdown's timer
    }

    private FindPasswordActivity startFind() {
        find = Robolectric.buildActivity(FindPasswordActivity.class, new Intent(ctx, FindPasswordActivity.class)).setup();
        return find.get();
    }

    /**
     * Local checks run synchronously on the click, so the returned toast names the first field
     * that failed.
     */
    private static String reset(FindPasswordActivity a, String phone, String code, String password) {
        ((EditText) a.findViewById(R.id.phone_edt)).setText(phone);
        ((EditText) a.findViewById(R.id.message_code_edt)).setText(code);
        ((EditText) a.findViewById(R.id.password_edt)).setText(password);
        a.findViewById(R.id.submit_tv).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fields are filled as original, new and confirmation, the same order in which
     * changeChecksEyeAndRefusal expects the checks to fire.
     */
    private static String change(ExchangePasswordActivity a, String old, String pw, String again) {
        ((EditText) a.findViewById(R.id.origial_password_edt)).setText(old);
        ((EditText) a.findViewById(R.id.new_password_edt)).setText(pw);
        ((EditText) a.findViewById(R.id.resure_password_edt)).setText(again);
        a.findViewById(R.id.save_tv).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private ExchangePasswordActivity startExchange() {
        return Robolectric.buildActivity(ExchangePasswordActivity.class, new Intent(ctx, ExchangePasswordActivity.class)).setup().get();
    }

    @Test
    public void getsACodeAndResetsThePassword() {
        FindPasswordActivity a = startFind();
        TextView getCode = a.findViewById(R.id.get_code_tv);
        ((EditText) a.findViewById(R.id.phone_edt)).setText("13800138001");
        // The request shows a success toast, and the button label then counts down starting from
        // 60s.
        getCode.performClick();
        TestSupport.idleUntil(() -> "验证码获取成功！".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.idleUntil(() -> getCode.getText().toString().equals("60s"));

        // lastCode returns the code the stub issued for that phone, so the reset passes the
        // backend check. On success the screen finishes with result code 101.
        reset(a, "13800138001", backend.lastCode("13800138001"), "newpass1");
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("密码找回成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(101, shadowOf(a).getResultCode());
        // Status 0 from a login with the new password shows that the backend stored it.
        assertEquals(0, TestSupport.get("/users/i1/login?phone=13800138001&password=newpass1").getIntValue("status"));
    }

    /** A second code request before the first tick restarts the one countdown: at most a tick a second. */
    @Test
    public void aSecondCodeRequestRestartsTheCountdown() {
        secondCodeRequestRestartsTheCountdown(startFind(), "13800138001");
    }

    /** Asks for a code twice on the screen, then checks a few seconds later that one countdown ran. */
    static void secondCodeRequestRestartsTheCountdown(Activity a, String phone) {
        // Takes any Activity, so it runs on any screen with get_code_tv and phone_edt.
        TextView getCode = a.findViewById(R.id.get_code_tv);
        ((EditText) a.findViewById(R.id.phone_edt)).setText(phone);
        // Each click must raise its own toast before the next click, so the second request goes
        // out only after the first has answered. n is copied to the effectively final toasts for
        // use in the lambda.
        for (int n = 1; n <= 2; n++) {
            getCode.performClick();
            int toasts = n;
            TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == toasts);
        }
        // Waits 3.5 seconds of real time while idling. One countdown from 60 ticking once a second
        // gives 60 minus 3 ticks, which is 57, so any lower label fails, and the label text is the
        // assertion message.
        long t = System.nanoTime();
        TestSupport.idleUntil(() -> System.nanoTime() - t > 3_500_000_000L);
        assertTrue(getCode.getText().toString(), Integer.parseInt(getCode.getText().toString().replace("s", "")) >= 57);
    }

    @Test
    public void passwordsWithAPlusAreStoredAsTyped() {
        // A typed plus sign must reach the backend as that character. The login checks send it
        // encoded as %2B, and status 0 shows the plus was kept.
        TestSupport.login("13800138000", "123456");
        ExchangePasswordActivity e = startExchange();
        change(e, "123456", "pass+word", "pass+word");
        TestSupport.idleUntil(e::isFinishing);
        assertEquals(0, TestSupport.get("/users/i1/login?phone=13800138000&password=pass%2Bword").getIntValue("status"));

        // The code is requested straight from the stub endpoint, so the reset can use lastCode
        // without tapping get_code_tv.
        TestSupport.get("/users/i1/get_validate_code?phone=13800138001&type=2");
        FindPasswordActivity a = startFind();
        reset(a, "13800138001", backend.lastCode("13800138001"), "new+pass");
        TestSupport.idleUntil(a::isFinishing);
        assertEquals(0, TestSupport.get("/users/i1/login?phone=13800138001&password=new%2Bpass").getIntValue("status"));
    }

    @Test
    public void resetChecksAndRefusals() {
        FindPasswordActivity a = startFind();
        // Phone checks also guard the code button: empty and ten-digit numbers are refused before
        // any request.
        a.findViewById(R.id.get_code_tv).performClick();
        assertEquals(a.getString(R.string.phone_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.phone_edt)).setText("1380013800");
        a.findViewById(R.id.get_code_tv).performClick();
        assertEquals(a.getString(R.string.phone_not_correct), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.phone_empty), reset(a, "", "123456", "newpass1"));
        assertEquals(a.getString(R.string.phone_not_correct), reset(a, "1380013800", "123456", "newpass1"));
        assertEquals(a.getString(R.string.code_empty), reset(a, "13800138001", "", "newpass1"));
        // A seven-digit code is refused with code_not_enough, so longer codes fail as well as
        // shorter ones. A three-letter password is refused for length.
        assertEquals(a.getString(R.string.code_not_enough), reset(a, "13800138001", "1234567", "newpass1"));
        assertEquals(a.getString(R.string.password_empty), reset(a, "13800138001", "123456", ""));
        assertEquals(a.getString(R.string.password_lendth_not_enough), reset(a, "13800138001", "123456", "abc"));

        ((EditText) a.findViewById(R.id.phone_edt)).setText("13911112222");
        // The backend refuses an unregistered phone, and then a wrong code for a registered phone.
        // The screen stays open after both.
        a.findViewById(R.id.get_code_tv).performClick();
        TestSupport.idleUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        reset(a, "13800138001", "000000", "newpass1");
        TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void callsCustomerServiceOnceThePhonePermissionIsGiven() {
        Utils.setSP(ctx, "service_phone", "400-000-0000", "config"); // what SplashActivity stores from launch_param
        FindPasswordActivity a = startFind();
        // Without the CALL_PHONE grant, the tap requests the permission with code 1. A denial
        // delivered through onRequestPermissionsResult shows the refusal toast.
        a.findViewById(R.id.contact_server_tv).performClick();
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("电话权限被拒绝了", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, the tap dials immediately with ACTION_DIAL and the
        // stored service_phone as a tel: URI.
        shadowOf(a).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.contact_server_tv).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getData().toString());
    }

    @Test
    public void changesThePassword() {
        TestSupport.login("13800138000", "123456");
        ExchangePasswordActivity a = startExchange();
        assertEquals("修改密码", ((TextView) a.findViewById(R.id.tool_bar_title_tv)).getText().toString());
        // Success shows its toast and finishes the screen, and the backend then accepts the new
        // password.
        change(a, "123456", "654321", "654321");
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.get("/users/i1/login?phone=13800138000&password=654321").getIntValue("status"));
    }

    @Test
    public void changeChecksEyeAndRefusal() {
        TestSupport.login("13800138000", "123456");
        ExchangePasswordActivity a = startExchange();
        // Each field is checked for empty and then for length in field order, before the new
        // entries are compared. Five characters are refused and six pass.
        assertEquals(a.getString(R.string.original_password_empty), change(a, "", "654321", "654321"));
        assertEquals(a.getString(R.string.password_lendth_not_enough), change(a, "12345", "654321", "654321"));
        assertEquals(a.getString(R.string.new_password_empty), change(a, "123456", "", "654321"));
        assertEquals(a.getString(R.string.password_lendth_not_enough), change(a, "123456", "65432", "654321"));
        assertEquals(a.getString(R.string.sure_password_empty), change(a, "123456", "654321", ""));
        assertEquals(a.getString(R.string.password_lendth_not_enough), change(a, "123456", "654321", "65432"));
        assertEquals(a.getString(R.string.password_not_match), change(a, "123456", "654321", "654320"));

        EditText old = a.findViewById(R.id.origial_password_edt);
        EditText pw = a.findViewById(R.id.new_password_edt);
        // The eye toggle shows the original password as plain text while the new one stays masked.
        // A second tap masks it again.
        a.findViewById(R.id.is_show_password_img).performClick();
        assertTrue(old.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.findViewById(R.id.is_show_password_img).performClick();
        assertTrue(old.getTransformationMethod() instanceof PasswordTransformationMethod);

        // A wrong original password passes the local checks, is refused by the backend, and leaves
        // the screen open.
        change(a, "000000", "654321", "654321");
        TestSupport.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void forgotTheOldPasswordGoesToFindPassword() {
        ExchangePasswordActivity a = startExchange();
        // The link starts FindPasswordActivity for a result with request code 100. Result 101, the
        // code set by a successful reset, finishes the change screen.
        a.findViewById(R.id.forget_password_tv).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        Intent f = r.intent;
        assertEquals(FindPasswordActivity.class.getName(), f.getComponent().getClassName());
        assertEquals(100, r.requestCode);
        shadowOf(a).receiveResult(f, 101, null);
        assertTrue(a.isFinishing());
    }
}
