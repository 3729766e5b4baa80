/*
 * Exercises the contribution editor end to end. Each test opens ContributeActivity through open()
 * and types into its title and body fields. Picker, camera and cropper results are played by hand
 * through pickAndCrop, submit() sends the contribution, and mine() reads back what the backend
 * stored. setUp logs a user in and grants camera and storage permissions before any screen opens,
 * so every screen starts logged in with both granted unless a test changes that first. Drafts
 * outlive a screen within one test, and several tests open a second screen to read what the first
 * one saved.
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.db.DBHelper;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.Utils;

import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ContributeActivityTest {
    /**
     * Longer than fifty characters, the length the body needs before submit turns clickable;
     * titleAndBodyRuleEnableSubmit shows a 50-character prefix is still refused.
     */
    private static final String BODY = "正文内容足够长，超过五十个字才能提交。这是一篇关于足球战术的投稿，讨论高位逼抢与快速反击的结合方式。全文完。";
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by open(), in order, so tearDown can reach screens a test left
     * running.
     */
    private final List<ActivityController<ContributeActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // The login must come before any screen opens, because the draft and mine() are both keyed
        // to the logged-in user, whose id is 101.
        backend = TestSupport.backend();
        TestSupport.login("13800138000", "123456");
        // With both permissions granted, the camera button goes straight to the capture intent;
        // deniedCameraOpensNoCamera revokes CAMERA before opening its screen so the check sees the
        // denial.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** back_iv only finishes: onDestroy, which stops the autosave Timer, runs here. */
    @After
    public void tearDown() {
        // Screens that already finished through their own destroy are skipped; the rest are driven
        // through the lifecycle in order.
        for (ActivityController<ContributeActivity> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    /**
     * Callers pass only extras; the component is set here. setup() runs create through resume, so
     * the returned screen is laid out and whatever onCreate loads has already started.
     */
    private ContributeActivity open(Intent extras) {
        ActivityController<ContributeActivity> c = Robolectric.buildActivity(ContributeActivity.class,
                extras.setClass(app, ContributeActivity.class));
        screens.add(c);
        return c.setup().get();
    }

    private static EditText edit(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Clicks a view by id inside the newest AlertDialog. It is used for both the confirm (sure_tv)
     * and cancel (cancle_tv) buttons, and it throws if no AlertDialog has been shown.
     */
    private static void sure(int id) {
        ((ShadowAlertDialog.getLatestAlertDialog()).findViewById(id)).performClick();
    }

    /** Plays the picker or camera, then the cropper: writes a small PNG where the crop intent says. */
    private static void pickAndCrop(ContributeActivity a, int requestCode, Intent result) throws Exception {
        // Request code 2 is the album pick and 1 the camera, as the tests call it. The screen
        // answers either one by starting the crop intent read back below.
        a.onActivityResult(requestCode, Activity.RESULT_OK, result);
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(12, crop.getIntExtra("aspectX", 0));
        // The crop's output extra is a file Uri. The PNG written there is the only copy of the
        // picture the screen gets.
        writePng(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        // Request code 3 is the crop result; the data intent is null, so the screen has to find
        // the picture at that output file.
        a.onActivityResult(3, Activity.RESULT_OK, null);
    }

    private static void writePng(File f) throws Exception {
        // The output directory may not exist yet, and FileOutputStream throws
        // FileNotFoundException when the parent is missing.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(24, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff2a7a2a);
        try (OutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /**
     * Precondition: submit must already be clickable, with a title and a body over fifty
     * characters; otherwise no dialog opens and sure() throws. The wait ends only when the screen
     * finishes, which failedUploadTokenEndsTheSpinner shows does not happen on failure.
     */
    private static void submit(ContributeActivity a) {
        a.findViewById(R.id.submit_tv).performClick();
        sure(R.id.sure_tv);
        TestSupport.idleUntil(a::isFinishing);
    }

    /** The newest of my contributions as the stand-in lists them. */
    private JSONObject mine() {
        // Asks for page 1 with one item for user 101, using the token saved in the user_info
        // preferences at login. data[0] is read unchecked, so at least one contribution must
        // exist.
        return TestSupport.get("/cms/i1/author_contribute_list?page=1&page_num=1&user_id=101&token="
                + Utils.getSPString(app, "user_info", "token")).getJSONArray("data").getJSONObject(0);
    }

    public static class Codes {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void on(EventBusEvent e) {
            codes.add(e.getCode());
        }
    }

    @Test
    public void titleAndBodyRuleEnableSubmit() {
        // Tag 2 is the mode every fresh-contribution test here opens with; tag 1 with an
        // article_id is the re-edit mode.
        ContributeActivity a = open(new Intent().putExtra("tag", 2));
        TextView submit = a.findViewById(R.id.submit_tv);
        assertFalse(submit.isClickable());
        edit(a, R.id.title_edt).setText("战术分析");
        // Exactly fifty characters is still too short: the body must be longer than fifty.
        edit(a, R.id.content_edt).setText(BODY.substring(0, 50));
        assertFalse(submit.isClickable());
        assertEquals("50", ((TextView) a.findViewById(R.id.num_tv)).getText().toString());
        edit(a, R.id.content_edt).setText(BODY);
        assertTrue(submit.isClickable());
        edit(a, R.id.title_edt).setText("");
        assertFalse(submit.isClickable());
        // The typed title has 22 characters and only 20 are kept, so the field caps the title at
        // 20.
        edit(a, R.id.title_edt).setText("一二三四五六七八九十一二三四五六七八九十多出");
        assertEquals(20, edit(a, R.id.title_edt).length());
    }

    @Test
    public void albumPictureCroppedUploadedAndSubmitted() throws Exception {
        ContributeActivity a = open(new Intent().putExtra("tag", 2));
        edit(a, R.id.title_edt).setText("高位逼抢");
        edit(a, R.id.content_edt).setText(BODY);
        a.findViewById(R.id.upload_pic_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_photo).performClick();
        // The album button starts ACTION_PICK. Its result is delivered by hand below with the
        // picked file as the data Uri.
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
        File picked = new File(a.getFilesDir(), "picked.png");
        writePng(picked);
        pickAndCrop(a, 2, new Intent().setData(Uri.fromFile(picked)));
        // Once the crop lands, the preview replaces the upload area.
        assertEquals(View.VISIBLE, a.findViewById(R.id.upload_iv).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.upload_pic_rl).getVisibility());

        submit(a);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject c = mine();
        assertEquals("高位逼抢", c.getString("title"));
        String key = c.getString("cover_url");
        // The last path segment of cover_url is the upload key: 20 characters and present among
        // the backend's files, so the picture was uploaded before the contribution was stored.
        key = key.substring(key.lastIndexOf('/') + 1);
        assertEquals(20, key.length());
        assertNotNull(backend.file(key));
        // The screen finishes with result code 602 after a successful submit.
        assertEquals(602, shadowOf(a).getResultCode());
    }

    @Test
    public void cameraPictureAutoSavedWithDraftAndResumed() throws Exception {
        ContributeActivity a = open(new Intent().putExtra("tag", 2));
        a.findViewById(R.id.upload_pic_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data intent; the screen goes on to the crop from the photo
        // it asked the camera to write.
        pickAndCrop(a, 1, null);
        edit(a, R.id.title_edt).setText("相机封面");
        // A one-character body is enough for the autosave: saving a draft does not need the submit
        // rules.
        edit(a, R.id.content_edt).setText("短");
        // the countdown saves on the tick that finds it at 0
        ReflectionHelpers.setField(a, "countdown", 0);
        // With countdown forced to 0, the next timer tick saves, so the test does not wait out the
        // full interval.
        TestSupport.idleUntil(() -> "草稿已保存至草稿箱".equals(ShadowToast.getTextOfLatestToast()));
        // The save time is shown as digits for month, day, hour and minute.
        assertTrue(((TextView) a.findViewById(R.id.save_time_tv)).getText().toString().matches("\\d+月\\d+日\\d+时\\d+分"));
        // With a title and body typed, back asks before leaving, and confirming finishes the
        // screen.
        a.findViewById(R.id.back_iv).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        sure(R.id.sure_tv);
        assertTrue(a.isFinishing());

        // A second screen for the same user restores the saved title, body and picture, and its
        // save button is clickable at once because there is text.
        ContributeActivity b = open(new Intent().putExtra("tag", 2));
        assertEquals("相机封面", edit(b, R.id.title_edt).getText().toString());
        assertEquals("短", edit(b, R.id.content_edt).getText().toString());
        assertEquals(View.VISIBLE, b.findViewById(R.id.upload_iv).getVisibility());
        assertTrue(b.findViewById(R.id.refuse_reason_tv).isClickable());
        edit(b, R.id.content_edt).setText(BODY);
        submit(b);
        // The picture restored from the draft is uploaded at submit like a freshly cropped one.
        assertNotNull(backend.file(mine().getString("cover_url").replaceAll(".*/", "")));
        // the draft went with the submission
        assertEquals("", edit(open(new Intent().putExtra("tag", 2)), R.id.title_edt).getText().toString());
    }

    @Test
    public void draftKeptPerUserSavedByHandAndSubmittedWithoutPicture() {
        ContributeActivity a = open(new Intent().putExtra("tag", 2));
        // On a fresh contribution this view is the save button; in the re-edit mode the same id
        // shows the rejection reason.
        TextView save = a.findViewById(R.id.refuse_reason_tv);
        assertEquals("保存", save.getText().toString());
        // Save stays unclickable while both fields are empty, and a body alone is enough to enable
        // it.
        assertFalse(save.isClickable());
        edit(a, R.id.content_edt).setText("只写了正文");
        assertTrue(save.isClickable());
        save.performClick();
        assertEquals("草稿已保存至草稿箱", ShadowToast.getTextOfLatestToast());

        // Drafts are kept per user: another account opens an empty editor, and switching back
        // restores the draft.
        TestSupport.login("13800138001", "123456");
        assertEquals("", edit(open(new Intent().putExtra("tag", 2)), R.id.content_edt).getText().toString());
        TestSupport.login("13800138000", "123456");
        ContributeActivity b = open(new Intent().putExtra("tag", 2));
        assertEquals("只写了正文", edit(b, R.id.content_edt).getText().toString());
        edit(b, R.id.title_edt).setText("无图投稿");
        edit(b, R.id.content_edt).setText(BODY);
        submit(b);
        // Submitted without a picture, the stored cover_url is the empty string.
        assertEquals("", mine().getString("cover_url"));
    }

    @Test
    public void rejectedArticleReEditedWithItsReason() {
        // Tag 1 with article_id 13 loads that article from the backend. The title arrives
        // asynchronously, hence the wait.
        ContributeActivity a = open(new Intent().putExtra("tag", 1).putExtra("article_id", "13"));
        TestSupport.idleUntil(() -> edit(a, R.id.title_edt).length() > 0);
        assertEquals("我的周末", edit(a, R.id.title_edt).getText().toString());
        // The reason dialog opens by itself on load, and its text arrives after the dialog is
        // shown.
        TextView reason = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.refuse_reason_tv);
        TestSupport.idleUntil(() -> reason.length() > 0);
        assertEquals("内容与足球无关，请修改后再投稿", reason.getText().toString());
        // In re-edit mode the autosave time stays INVISIBLE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.save_time_tv).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_tv).performClick();
        // Clicking the reason view opens the reason dialog again, and it loads its text once more.
        a.findViewById(R.id.refuse_reason_tv).performClick();
        TextView again = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.refuse_reason_tv);
        TestSupport.idleUntil(() -> again.length() > 0);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        edit(a, R.id.content_edt).setText(BODY);
        submit(a);
        // The resubmission updates article 13 instead of creating a new one; its article_state
        // reads "1".
        assertEquals("1", mine().getString("article_state"));
        assertEquals("13", mine().getString("article_id"));
    }

    @Test
    public void deniedCameraOpensNoCamera() {
        // Denied before the screen opens, so the camera button has to ask for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ContributeActivity a = open(new Intent().putExtra("tag", 2));
        a.findViewById(R.id.upload_pic_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_camera).performClick();
        // The camera permission is requested with request code 4.
        assertEquals(4, shadowOf(a).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity; draining it here lets
        // the null check below see only what follows the denial.
        shadowOf(a).getNextStartedActivity(); // the permission request
        // The denial is delivered by hand, since no permission dialog runs under Robolectric.
        a.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial no camera intent starts, and a toast reports the refusal.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("权限被拒绝了", ShadowToast.getTextOfLatestToast());
    }

    /** On a Redmi the cropper writes the camera photo back to the camera's own uri. */
    @Test
    public void redmiCameraPictureReadBackAfterTheCrop() throws Exception {
        // The phone_name preference must be set before the screen opens, so the camera flow takes
        // its device-specific branch.
        Utils.setSP(app, "phone_name", "Redmi Note 5", "phone_info");
        ContributeActivity a = open(new Intent().putExtra("tag", 2));
        a.findViewById(R.id.upload_pic_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_camera).performClick();
        // The camera is told to write its photo to this Uri.
        Uri photo = shadowOf(a).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        a.onActivityResult(1, Activity.RESULT_OK, null);
        // On this branch the crop output is the camera's own Uri rather than a separate crop file.
        assertEquals(photo, shadowOf(a).getNextStartedActivity().getParcelableExtra("output"));
        // The private field file is the camera photo file. Writing the PNG there plays the cropper
        // overwriting the photo in place.
        writePng((File) ReflectionHelpers.getField(a, "file"));
        a.onActivityResult(3, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.upload_iv).getVisibility());
    }

    /** A draft saved while re-editing keeps the article's picture as its address: the submission sends its key. */
    @Test
    public void draftWithARemotePictureSubmitsItsKey() {
        // A draft row written straight into the database for user 101. content3 holds a picture
        // that is already a backend URL rather than a local file.
        ContentValues draft = new ContentValues();
        draft.put("user_id", "101");
        draft.put("title", "旧图草稿");
        draft.put("content", BODY);
        draft.put("content3", backend.url() + "/files/cover1.png");
        new DBHelper(app).insert(draft);
        ContributeActivity a = open(new Intent().putExtra("tag", 2));
        // The draft's title and body already meet the submit rules, so the screen can submit
        // without any typing.
        submit(a);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The stored cover is the draft's URL unchanged.
        assertEquals(backend.url() + "/files/cover1.png", mine().getString("cover_url"));
    }

    @Test
    public void failedUploadTokenEndsTheSpinner() throws Exception {
        ContributeActivity a = open(new Intent().putExtra("tag", 2));
        edit(a, R.id.title_edt).setText("高位逼抢");
        edit(a, R.id.content_edt).setText(BODY);
        File picked = new File(a.getFilesDir(), "picked.png");
        writePng(picked);
        pickAndCrop(a, 2, new Intent().setData(Uri.fromFile(picked)));
        // The outage starts only after the picture is ready, so the failure hits during submit and
        // not during the crop.
        backend.outage(true);
        a.findViewById(R.id.submit_tv).performClick();
        sure(R.id.sure_tv);
        TestSupport.idleUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog is dismissed and the screen stays open after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void leavingAsksOnlyWithTextAndSendsHomeAfterLogin() {
        // Registered before the screen opens so the code posted on leaving is caught.
        Codes listener = new Codes();
        EventBusUtils.register(listener);
        // login_tag 1 is what makes the screen post code 1012 on leaving.
        ContributeActivity a = open(new Intent().putExtra("tag", 2).putExtra("login_tag", 1));
        edit(a, R.id.content_edt).setText("短");
        // With only a one-character body, back finishes at once with no dialog and posts 1012.
        a.findViewById(R.id.back_iv).performClick();
        assertTrue(a.isFinishing());
        assertTrue(listener.codes.contains(1012));

        ContributeActivity b = open(new Intent().putExtra("tag", 2));
        edit(b, R.id.title_edt).setText("标题");
        // With a title typed, back asks first; choosing cancel keeps the screen open.
        b.findViewById(R.id.back_iv).performClick();
        sure(R.id.cancle_tv);
        assertFalse(b.isFinishing());
        // Unregistered so the listener does not collect events in later tests.
        EventBusUtils.unregister(listener);
    }
}
