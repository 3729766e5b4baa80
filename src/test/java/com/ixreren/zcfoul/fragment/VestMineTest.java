/*
 * Robolectric tests of two screens. One is the mine tab, which the tests place in a bare
 * FragmentActivity. The other is the user-name registration activity that logs a user in for that
 * tab. Before each test, setUp takes the backend handle and logs out; tests that need a user log
 * in before calling showMine. The helpers view, name, open and screen all read through the
 * fragment's view and the host's queue of started activities. Each open call takes the next intent
 * off that queue, so each check sees only the screen its own tap started.
 */
package com.ixreren.zcfoul.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.activity.ContactUsActivity;
import com.ixreren.zcfoul.activity.ContributeActivity;
import com.ixreren.zcfoul.activity.FeedbackActivity;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.activity.MyCollectionActivity;
import com.ixreren.zcfoul.activity.UserSettingActivity;
import com.ixreren.zcfoul.activity.UsingHelpActivity;
import com.ixreren.zcfoul.activity.VestRegisterActivity;
import com.ixreren.zcfoul.activity.WrapActivity;
import com.ixreren.zcfoul.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.BackendServer;

/** The other version's mine tab (hosted in a plain activity) and its user-name registration. */
@RunWith(RobolectricTestRunner.class)
public class VestMineTest {
    /**
     * Backend handle from TestSupport; the avatar test reads its profiles inbox and stored files
     * to check the upload.
     */
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity host;
    private VestMineFragment mine;

    @Before
    public void setUp() {
        // Every test starts from this backend handle and a logged-out state, so one test's session
        // never leaks into the next.
        backend = TestSupport.backend();
        Utils.exitLogin(app);
    }

    private void showMine() {
        // setup() drives the host to resumed, and commitNow runs the transaction synchronously, so
        // mine.getView() is usable as soon as this method returns.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mine = new VestMineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
    }

    private View view(int id) {
        // Searches only the fragment's view and needs showMine to have run first, or getView() is
        // null.
        return mine.getView().findViewById(id);
    }

    private String name() {
        return ((TextView) view(R.id.user_name_tv)).getText().toString();
    }

    /** Taps the view and returns the screen it opened (null: none). */
    private Intent open(int id) {
        view(id).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call does not see it
        // again.
        return shadowOf(host).getNextStartedActivity();
    }

    private String screen(int id) {
        Intent next = open(id);
        // Only the class name comes back; checks that need extras call open instead.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loggedOutProfileAndRows() {
        showMine();
        // Logged out, the name shows the login/register placeholder, the avatar uses the default
        // mipmap and the review label stays invisible.
        assertEquals("登录/注册", name());
        assertEquals(R.mipmap.vest_default_img,
                shadowOf(((ImageView) view(R.id.head_img)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, view(R.id.review_tv).getVisibility());
        // While logged out, the name, avatar, message row and settings row all lead to
        // LoginActivity.
        for (int id : new int[]{R.id.user_name_tv, R.id.head_img, R.id.my_message_rl, R.id.setting_rl}) {
            assertEquals(LoginActivity.class.getName(), screen(id));
        }
        assertEquals(FeedbackActivity.class.getName(), screen(R.id.feedback_rl));
        assertEquals(UsingHelpActivity.class.getName(), screen(R.id.help_rl));
        assertEquals(ContactUsActivity.class.getName(), screen(R.id.link_rl));
        Intent deliver = open(R.id.deliver_rl);
        assertEquals(ContributeActivity.class.getName(), deliver.getComponent().getClassName());
        // The default of 0 makes a missing tag extra fail the check against 2.
        assertEquals(2, deliver.getIntExtra("tag", 0));
    }

    @Test
    public void loggedInProfileAndRows() {
        TestSupport.login("13800138000", "123456");
        showMine();
        // The profile arrives asynchronously, so the test idles until the fetched user name is
        // shown.
        TestSupport.idleUntil(() -> name().equals("老王看球"));
        assertEquals(View.INVISIBLE, view(R.id.review_tv).getVisibility());
        // Logged in, tapping the name starts no screen at all.
        assertNull(screen(R.id.user_name_tv));
        assertEquals(MyCollectionActivity.class.getName(), screen(R.id.my_message_rl));
        assertEquals(UserSettingActivity.class.getName(), screen(R.id.setting_rl));
    }

    @Test
    public void avatarFromAlbumIsUploadedThroughQiniu() {
        TestSupport.login("13800138000", "123456");
        showMine();
        TestSupport.idleUntil(() -> name().equals("老王看球"));
        view(R.id.head_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping the avatar of a logged-in user opens a chooser dialog.
        assertTrue(dialog.isShowing());
        // the Qiniu token is fetched while the dialog is open; the user picks after it came
        TestSupport.idleUntil(() -> !"".equals(ReflectionHelpers.getField(mine, "qiNiuToken")));
        dialog.findViewById(R.id.bt_photo).performClick();
        // Choosing the album dismisses the dialog and fires an ACTION_PICK intent.
        assertFalse(dialog.isShowing());
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult routes the picked URI back through the host to the fragment's result
        // handling, which then starts the crop step.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(host).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        assertTrue(crop.getBooleanExtra("return-data", false));
        // the cropper hands its 170x170 result back in the "data" extra
        Bitmap cropped = Bitmap.createBitmap(170, 170, Bitmap.Config.ARGB_8888);
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // The review label turning visible marks the end of the upload; a success toast must have
        // been shown by then.
        TestSupport.idleUntil(() -> view(R.id.review_tv).getVisibility() == View.VISIBLE);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The avatar key the app sent to the backend is expected to be 20 characters long and to
        // name a file the backend stored.
        String key = backend.inbox().getJSONArray("profiles").getJSONObject(0).getString("avatar");
        assertEquals(20, key.length());
        assertNotNull(backend.file(key));
        // Once the avatar is under review, a tap only toasts and opens no dialog.
        view(R.id.head_img).performClick();
        assertEquals("头像正在审核中！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void status3ShowsOfflineDialogAndLogsOut() {
        TestSupport.login("13800138000", "123456");
        // A second login with the same phone and another device name makes the first session
        // stale. The tab must then show the offline dialog naming that device, log out and blank
        // the stored token.
        TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=Pixel%209");
        showMine();
        TestSupport.idleUntil(() -> !Utils.isLogin(app) && ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.text)).getText().toString().contains(",在Pixel 9进行登录"));
        assertEquals("", Utils.getSPString(app, "user_info", "token"));
    }

    // ---- VestRegisterActivity ----

    private VestRegisterActivity register() {
        // setup() brings the activity to resumed, so its fields and buttons exist when fillIn
        // runs.
        return Robolectric.buildActivity(VestRegisterActivity.class,
                new Intent(app, VestRegisterActivity.class)).setup().get();
    }

    /**
     * Typing and tapping register happen in one step, so each call runs the form's checks again.
     */
    private void fillIn(VestRegisterActivity a, String account, String password) {
        ((EditText) a.findViewById(R.id.account_tv)).setText(account);
        ((EditText) a.findViewById(R.id.password_tv)).setText(password);
        a.findViewById(R.id.register_button).performClick();
    }

    @Test
    public void registerWithUserNameLogsInForTheMineTab() {
        VestRegisterActivity a = register();
        fillIn(a, "newfan01", "abcdef");
        // On success the activity finishes with result code 2, a toast, and a stored token and
        // user id.
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(a).getResultCode());
        assertTrue(Utils.isLogin(app));
        assertFalse(Utils.getSPString(app, "user_info", "token").isEmpty());
        assertFalse(Utils.getSPString(app, "user_info", "user_id").isEmpty());

        // The new name appears in the mine tab, which shows the registration left a working login
        // behind.
        showMine();
        TestSupport.idleUntil(() -> name().equals("newfan01"));
    }

    /**
     * The name must come back whole, not cut at the ampersand on its way to the backend.
     */
    @Test
    public void registerKeepsAnAmpersandInTheName() {
        VestRegisterActivity a = register();
        fillIn(a, "rock&roll", "abcdef");
        TestSupport.idleUntil(a::isFinishing);
        showMine();
        TestSupport.idleUntil(() -> name().equals("rock&roll"));
    }

    @Test
    public void registerChecksAndDuplicateName() {
        VestRegisterActivity a = register();
        // Each row holds an account, a password and the expected toast. A 5-character password and
        // a 3-character account are rejected, as is a space in either field.
        String[][] cases = {
                {"newfan01", "12345", "密码不正确"},
                {"newfan01", "abc def", "密码中含有空格"},
                {"abc", "abcdef", "账户名不少于4个字符"},
                {"new fan", "abcdef", "账户名中含有空格"},
        };
        // These checks toast synchronously, so no idling is needed between rows, and all rows
        // reuse one activity.
        for (String[] c : cases) {
            fillIn(a, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // This name also appears in the quiz ranking as an existing user, so registering it must
        // give the duplicate-name toast. The screen stays open and no login happens.
        fillIn(a, "qiumi2018", "abcdef");
        TestSupport.idleUntil(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(Utils.isLogin(app));
    }

    @Test
    public void qqAgreementAndBack() {
        // Both config values are set before register(), because the screen reads them when it is
        // created.
        Utils.setSP(app, "service_qq", "10000", "config");
        Utils.setSP(app, "register_agreement_id", "30", "config");
        VestRegisterActivity a = register();
        TextView qq = a.findViewById(R.id.to_qq_tv);
        assertEquals("10000", qq.getText().toString());
        qq.performClick();
        // no QQ under Robolectric, yet startActivity does not throw: the intent goes out, no toast
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000&version=1", chat.getDataString());
        // Robolectric resets toasts between tests, so null here means this tap raised no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.user_agreement).performClick();
        Intent agreement = shadowOf(a).getNextStartedActivity();
        // The agreement link opens WrapActivity with tag 1 and the article id from config.
        assertEquals(WrapActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(1, agreement.getIntExtra("tag", 0));
        assertEquals("30", agreement.getStringExtra("article_id"));

        a.findViewById(R.id.back_rl).performClick();
        assertTrue(a.isFinishing());
    }
}
