/*
 * Exercises UserSettingActivity for a logged-in account. Tests load the profile, edit the nickname
 * and introduction, pick an avatar from the album or camera through cropping and upload, refuse
 * denied permissions, and log out. start builds the activity and waits until the phone number from
 * the profile shows, so later checks see loaded data. Edits are committed by simulating the soft
 * keyboard closing with keyboardClosed, and what the screen submitted is read from the backend's
 * "profiles" inbox through pending. Activity results and permission answers are fed in by hand
 * through the activity and its Robolectric shadow.
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {
    private BackendServer backend;
    private Application app;
    /**
     * Set by start or by a test directly; text and keyboardClosed read views from it.
     */
    private UserSettingActivity a;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        TestSupport.login("13800138000", "123456");
    }

    private void start() {
        a = Robolectric.buildActivity(UserSettingActivity.class, new Intent()).setup().get();
        // The phone number appears only after the profile reply is applied, so it marks the screen
        // as loaded.
        TestSupport.idleUntil(() -> text(R.id.phone_num_tv).equals("13800138000"));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The root grows back by more than a third of the screen: the soft keyboard closed. */
    private void keyboardClosed() {
        // Squeezes the root to one pixel high, then restores its bounds, so the restore is the
        // growth the activity watches for.
        View p = a.findViewById(R.id.parent_ll);
        int l = p.getLeft(), t = p.getTop(), r = p.getRight(), b = p.getBottom();
        p.layout(l, t, r, t + 1);
        p.layout(l, t, r, b);
    }

    private JSONObject pending() {
        // The first profile update the screen sent, as the backend recorded it.
        return backend.inbox().getJSONArray("profiles").getJSONObject(0);
    }

    /** The settings close before the profile (with an avatar) comes: no crash. */
    @Test
    public void profileArrivingAfterTheScreenClosedIsDropped() {
        // Set before the activity is built, so its profile request is already affected when
        // closeWhileLoading closes the screen.
        backend.hold("");
        TestSupport.closeWhileLoading(Robolectric.buildActivity(UserSettingActivity.class, new Intent()).setup());
    }

    @Test
    public void showsSettingsAndReviewStates() {
        // Changes the nickname over HTTP first, so the loaded profile reports the nickname as
        // under review.
        TestSupport.get("/users/i1/user_info_update?user_id=101&token="
                + Utils.getSPString(app, "user_info", "token") + "&nickname=ABC");
        start();
        TestSupport.idleUntil(() -> text(R.id.qq_bind_tv).equals("未绑定"));
        assertEquals("未绑定", text(R.id.wx_bind_tv));
        assertEquals("十年老球迷，专注英超与欧冠。", text(R.id.introduce_tv));
        // The avatar is not under review, so its review label stays hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.review_tv).getVisibility());
        assertEquals("审核中", text(R.id.head_name_tv));
        a.findViewById(R.id.nick_name_rl).performClick();
        assertEquals("昵称正在审核中", ShadowToast.getTextOfLatestToast());
        // While the nickname is under review, tapping its row shows a toast and keeps the editor
        // hidden.
        assertEquals(View.GONE, a.findViewById(R.id.head_name_etv).getVisibility());
    }

    @Test
    public void changeNickname() {
        start();
        a.findViewById(R.id.nick_name_rl).performClick();
        EditText edit = a.findViewById(R.id.head_name_etv);
        // The editor opens filled with the current nickname.
        assertEquals("老王看球", edit.getText().toString());
        edit.setText("新昵称");
        keyboardClosed();
        TestSupport.idleUntil(() -> "昵称已提交，等待审核中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("审核中", text(R.id.head_name_tv));
        assertEquals("新昵称", pending().getString("nickname"));
    }

    @Test
    public void unchangedOrEmptyNicknameSendsNothing() {
        start();
        // Retyping the same nickname and clearing it both close the editor and leave the shown
        // name unchanged.
        for (String typed : new String[]{"老王看球", ""}) {
            a.findViewById(R.id.nick_name_rl).performClick();
            ((EditText) a.findViewById(R.id.head_name_etv)).setText(typed);
            keyboardClosed();
            assertEquals("老王看球", text(R.id.head_name_tv));
            assertEquals(View.GONE, a.findViewById(R.id.head_name_etv).getVisibility());
        }
        TestSupport.idleUntil(() -> true);
        // The empty list shows neither edit was sent to the backend.
        assertTrue(backend.inbox().getJSONArray("profiles").isEmpty());
    }

    @Test
    public void changeIntroduction() {
        start();
        a.findViewById(R.id.introduce_rl).performClick();
        EditText edit = a.findViewById(R.id.introduce_edt);
        assertEquals("十年老球迷，专注英超与欧冠。", edit.getText().toString());
        edit.setText("只看德甲");
        keyboardClosed();
        TestSupport.idleUntil(() -> "个人简介已提交，等待审核中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("审核中", text(R.id.introduce_tv));
        assertEquals("只看德甲", pending().getString("description"));
    }

    @Test
    public void avatarFromAlbumIsUploadedThroughQiniu() throws Exception {
        // Storage is granted up front, so the album choice opens the picker without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        a.findViewById(R.id.head_img_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_photo).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picked = new File(app.getFilesDir(), "picked.png");
        // A real PNG on disk, so the picked file can be opened like an image from the gallery.
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", picked);
        // Answers the picker as if it returned this file's URI.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop request asks for a 170-pixel-wide output.
        assertEquals(170, crop.getIntExtra("outputX", 0));
        // the cropper writes its 170x170 result where the screen asked for it
        ImageIO.write(new BufferedImage(170, 170, BufferedImage.TYPE_INT_RGB), "png",
                new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        // No result data is passed, so the screen must read the image from the output URI it gave
        // the cropper.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);

        // The review label showing marks that the upload and profile update went through.
        TestSupport.idleUntil(() -> a.findViewById(R.id.review_tv).getVisibility() == View.VISIBLE);
        String key = pending().getString("avatar");
        // The avatar key sent with the profile has 20 characters and names a file the backend
        // actually received.
        assertEquals(20, key.length());
        assertNotNull(backend.file(key));
        a.findViewById(R.id.head_img_rl).performClick();
        assertEquals("头像正在审核中！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoGoesToTheCropperAndDeniedStorageIsRefused() {
        start();
        a.findViewById(R.id.head_img_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_photo).performClick();
        // The storage request is answered as denied by calling the activity's callback directly.
        a.onRequestPermissionsResult(13, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝了", ShadowToast.getTextOfLatestToast());

        // With both permissions granted, the camera choice needs no prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.head_img_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_camera).performClick();
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo's output URI comes from the app's FileProvider authority.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ixreren.zcfoul.fileprovider", photo.getAuthority());
        // The camera returns no data; the photo is the file at the output URI.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropper receives that same output URI as its input.
        assertEquals(photo, crop.getData());
    }

    @Test
    public void deniedCameraOpensNoCamera() {
        start();
        // Storage is granted but the camera is not, so the camera choice must ask for the camera
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.head_img_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_camera).performClick();
        // The camera permission is requested with code 4, which is the code answered below.
        assertEquals(4, shadowOf(a).getLastRequestedPermission().requestCode);
        // Clears earlier intents, so the null check below shows that nothing was started after the
        // denial.
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝了", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void introductionRowWithoutAProfileOpensAnEmptyEditor() {
        // With the backend down the profile never loads, so this case runs without calling start.
        backend.outage(true);
        a = Robolectric.buildActivity(UserSettingActivity.class, new Intent()).setup().get();
        a.findViewById(R.id.introduce_rl).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.introduce_edt).getVisibility());
        // Without a loaded profile the introduction editor opens empty.
        assertEquals("", ((EditText) a.findViewById(R.id.introduce_edt)).getText().toString());
    }

    @Test
    public void changePasswordAndLogOut() {
        start();
        a.findViewById(R.id.exchange_password_rl).performClick();
        assertEquals(ExchangePasswordActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.exit_tv).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出登录吗？", shadowOf(d).getMessage().toString());
        // Confirming the dialog starts the logout; the login state clears later, so the test waits
        // for it.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> !Utils.isLogin(app));
        assertTrue(a.isFinishing());
    }
}
