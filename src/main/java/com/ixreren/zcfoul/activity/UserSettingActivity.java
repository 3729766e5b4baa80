/*
 * Drives the personal settings screen: it loads the profile and third-party binding state from the
 * server, lets the user edit the nickname and introduction in place, and replaces the avatar. The
 * profile is fetched again on every onResume, and each server reply is dispatched on its status
 * field: 0 updates the views, 3 calls showOfflineDialog, 6 calls Utils.exitLogin, opens
 * LoginActivity and finishes, and any other value toasts the message. Editing swaps a TextView for
 * an EditText, and a layout-change listener commits the editor named by exchange_tag when the soft
 * keyboard closes. The avatar path runs dialog, permission, camera or gallery, system crop,
 * decode, token fetch, byte upload and key report, with cameraTag, uri and bitmap carrying state
 * across these asynchronous callbacks.
 */
package com.ixreren.zcfoul.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.QiNiuInfo;
import com.ixreren.zcfoul.model.RegisterInfo;
import com.ixreren.zcfoul.model.ThirdBindStatus;
import com.ixreren.zcfoul.model.UserInfo;
import com.ixreren.zcfoul.model.UserSetting;
import com.ixreren.zcfoul.utils.FileUtil;
import com.ixreren.zcfoul.utils.GlideCircleTransform;
import com.ixreren.zcfoul.utils.KeyBoardUtils;
import com.ixreren.zcfoul.utils.SystemUtils;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置界面
 */

public class UserSettingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set to this activity in onCreate; the permission helpers cast it back to Activity, so it
     * must stay an Activity instance.
     */
    private Context context;
    private TextView toolBarTitle;
    private TextView exitTextView;
    private RelativeLayout changePasswordRL;
    private RelativeLayout nickNameRL;
    private TextView isQQBind;
    private TextView isWXBind;
    private TextView isSinaBind;
    private TextView phoneTextView;
    private TextView introduceTextView;
    private RelativeLayout introduceRL;
    private TextView reviewTextView;
    private ImageView headImageView;
    /**
     * Last profile reply stored by getUserInfo; it stays null until the first successful reply,
     * which is why onClick checks it before seeding the introduction editor.
     */
    private UserSetting info;
    private EditText nickNameEditText;
    private TextView nickNameTextView;
    private RelativeLayout headRL;
    /**
     * Avatar chooser built anew by each showHeadDialog call; startCamera, useCamera, openAlbum and
     * the close button dismiss it once a choice is made.
     */
    private Dialog dialog;

    private EditText introduceEditText;

    //相机、相册返回、截图返回
    private final int PHOTO_REQUEST_CAMERA = 1;
    private final int PHOTO_REQUEST_GALLERY = 2;
    private final int PHOTO_REQUEST_CUT = 3;
    /**
     * Used as a permission request code for the camera on API 23+, not as an activity result code;
     * applyCameraPermission sends it and onRequestPermissionsResult matches it.
     */
    private final int HEIGH_CAMERA = 4;
    /**
     * File name in the external storage root where startCamera asks the camera to write;
     * onActivityResult rebuilds the same path when cameraTag is 0, so both places must use this
     * constant.
     */
    private final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Assigned only on the cameraTag 0 camera path in onActivityResult and deleted after a crop
     * result.
     */
    private File tempFile;
    /**
     * Timestamped target under a "test" folder in external storage created by useCamera; its
     * FileProvider Uri is kept in uri.
     */
    private File file;
    /**
     * Crop output used on Redmi devices when cameraTag is 0; onActivityResult decodes this Uri for
     * Redmi devices after PHOTO_REQUEST_CUT.
     */
    private Uri uritempFile;
    private AlertDialog.Builder builder;

    /**
     * Filled by getQiNiuToken from the token reply and passed straight to uploadImage in the same
     * callback.
     */
    private String uploadToken = "";
    private UploadManager uploadManager;
    /**
     * One shared asynchronous client for every request on this screen; the response handlers
     * update views from their callbacks.
     */
    private AsyncHttpClient client = Utils.getClient();
    /**
     * Cropped avatar decoded in onActivityResult; getQiNiuToken reads it when the token arrives,
     * so it must be assigned before that call, and a null value means the token is stored but
     * nothing is uploaded.
     */
    private Bitmap bitmap;

    private LinearLayout parent;
    /**
     * Built once in onCreate through createExitDialog and shown from the exit text when the user
     * is logged in.
     */
    private AlertDialog exitDialog;

    //判断编辑界面
    private int exchange_tag;
    /**
     * These track the focus of the introduction editor and of the nickname editor. onClick reads
     * them to avoid resetting an editor that is already active.
     */
    private boolean introduceHasFocus = false;
    private boolean nickNameHasFocus = false;
    /**
     * Nickname last shown from the server, set only when the nickname is not under review; the
     * keyboard-close handler skips a commit when the editor text equals it and restores the label
     * to it.
     */
    private String oldname = "";
    /**
     * Holds the server description, or the grey placeholder text when the description is empty;
     * labels are restored from it, but the editor is seeded from info instead.
     */
    private String oldintroduce = "";

    //判断当前activity的可见高度
    private int screenHeight = 0; //屏幕高度
    /**
     * One third of the display height; for a 1920 px display this is 640, so a layout bottom that
     * moves by more than 640 px counts as the keyboard opening or closing.
     */
    private int keyHeight = 0; //判定软键盘弹起的高度阈值

    /**
     * FileProvider Uri created by useCamera for the API 23+ camera path; cameraTag 1 crops from
     * it, and on Redmi devices the crop also writes back to it.
     */
    private Uri uri = null;
    /**
     * 0 selects the pre-23 path (startCamera, fixed file Uri) and 1 the API 23+ path (useCamera,
     * FileProvider Uri); onActivityResult and crop branch on it.
     */
    private int cameraTag = 0;
    /**
     * Fixed crop output file for devices that are not Redmi; crop writes here with return-data
     * false, and onActivityResult decodes it through decodeUriAsBitmap.
     */
    private Uri imageUri = Uri.parse("file:///"
            + Environment.getExternalStorageDirectory().getPath()
            + "/location2.jpg");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_setting);
        // The exit dialog is built here so it exists before any tap on the exit text reaches
        // onClick.
        createExitDialog();
    }

    @Override
    public void initView() {
        // Both editors release the keyboard before finishing so it does not stay open over the
        // previous screen.
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeybord(nickNameEditText,context);
                KeyBoardUtils.closeKeybord(introduceEditText,context);
                finish();
            }
        });
        toolBarTitle = findViewById(R.id.tool_bar_title_tv);
        toolBarTitle.setText("个人设置");
        exitTextView = findViewById(R.id.exit_tv);
        exitTextView.setOnClickListener(this);

        changePasswordRL = findViewById(R.id.exchange_password_rl);
        changePasswordRL.setOnClickListener(this);

        isQQBind = findViewById(R.id.qq_bind_tv);
        isWXBind = findViewById(R.id.wx_bind_tv);
        isSinaBind = findViewById(R.id.sina_bind_tv);

        phoneTextView = findViewById(R.id.phone_num_tv);

        introduceEditText = findViewById(R.id.introduce_edt);
        introduceTextView = findViewById(R.id.introduce_tv);
        introduceRL = findViewById(R.id.introduce_rl);
        reviewTextView = findViewById(R.id.review_tv);

        headImageView = findViewById(R.id.user_setting_head_img);

        nickNameRL = findViewById(R.id.nick_name_rl);
        nickNameRL.setOnClickListener(this);

        introduceRL.setOnClickListener(this);

        headRL = findViewById(R.id.head_img_rl);

        nickNameEditText = findViewById(R.id.head_name_etv);
        nickNameTextView = findViewById(R.id.head_name_tv);

        parent = findViewById(R.id.parent_ll);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Threshold for the layout listener below; smaller jumps, such as a suggestion bar
        // appearing, are not treated as a keyboard change.
        keyHeight = screenHeight / 3;

        // Soft-keyboard detection: a drop in the root layout's bottom edge larger than keyHeight
        // means the keyboard opened, a rise larger than keyHeight means it closed, and only the
        // closing case acts, committing the editor chosen by exchange_tag.
        parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The zero checks skip the first layout pass, where oldBottom is still 0; for
                // example oldBottom 1200 and bottom 1900 give a rise of 700, which exceeds 640 and
                // is handled as a close.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                    // 软键盘弹起
                }else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                    // 软键盘收起时提交修改
                    if(exchange_tag==1) {
                        // A nickname is sent only when it is non-empty and differs from oldname;
                        // typing the same name back, or clearing it, returns the row to its label
                        // without a request.
                        if (!nickNameEditText.getText().toString().equals("") && !nickNameEditText.getText().toString().equals(oldname)) {
                            String str = nickNameEditText.getText().toString();
                            // The text is passed through Utils.refusePercent before being appended
                            // to the request URL in commitNickname.
                            str = Utils.refusePercent(str);
                            commitNickname(str);
                            // The editor stays visible here; commitNickname hides it only when the
                            // server accepts the change with status 0.
                            KeyBoardUtils.closeKeybord(nickNameEditText, context);
                        } else {
                            // Reverting restores the last server nickname rather than the edited
                            // text, discarding the edit.
                            nickNameTextView.setText(oldname);
                            nickNameTextView.setVisibility(View.VISIBLE);
                            nickNameEditText.setVisibility(View.GONE);
                        }
                    }else if(exchange_tag==2){
                        // Same rule as the nickname: empty or unchanged introductions are reverted
                        // to oldintroduce instead of being sent.
                        if (!introduceEditText.getText().toString().equals("") && !introduceEditText.getText().toString().equals(oldintroduce)) {
                            String str = introduceEditText.getText().toString();
                            str = Utils.refusePercent(str);
                            // On acceptance, commitIntroduce swaps the editor back to the
                            // under-review label.
                            commitIntroduce(str);
                            KeyBoardUtils.closeKeybord(introduceEditText, context);
                        } else {
                            introduceTextView.setText(oldintroduce);
                            introduceTextView.setVisibility(View.VISIBLE);
                            introduceEditText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // These listeners keep introduceHasFocus and nickNameHasFocus in step with the editors.
        introduceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                introduceHasFocus = hasFocus;
            }
        });

        nickNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nickNameHasFocus = hasFocus;
            }
        });

        //构造上传配置
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分块上传时，每块的大小
                .putThreshhold(512 * 1024)  // 启用分块上传门限值
                .connectTimeout(10) // 链接超时，单位秒
                .responseTimeout(60) // 服务器响应超时，单位秒
                .recorder(null)  // 不记录上传进度
                .zone(Utils.qiniuZone())  // 上传地址取自设置 zcfoul.qiniu_host
                .build();
        // 重用uploadManager。一般地，只需要创建一个uploadManager对象

        uploadManager = new UploadManager(config);
        //检测第三方绑定的状态
        thirdBindStatus();
    }

    @Override
    public void onResume() {
        // Reloading on every resume refreshes review labels and the avatar after returning from
        // the camera, crop, album or password screens.
        super.onResume();
        getUserInfo();
    }

    /**
     * 第三方绑定状态查询
     */
    private void thirdBindStatus() {

        // The public parameters from Utils are appended to the endpoint to form the full query.
        String url = HTTPURL.third_bind_status+ Utils.getPublicParameter(context);

        TLog("666","第三方绑定状态查询--HTTPURL==="+url);

        // A failed request changes nothing on screen, so the binding labels keep their layout
        // values.
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                ThirdBindStatus info = JSON.parseObject(responseString, ThirdBindStatus.class);

                // Status 0 updates the three binding labels; the other branches follow the status
                // handling shared by every request on this screen.
                if (info.getStatus() == 0) {
                    int size = info.getData().size();
                    for (int j = 0; j < size; j++) {
                        // Type and is_bind are compared as strings through concatenation, so a
                        // number or a string from the parser both match; type "3" drives the Sina
                        // label, "4" WeChat and "5" QQ, and other types are ignored.
                        if (("" + info.getData().get(j).getType()).equals("3")){
                            // is_bind "1" shows the bound text in dark grey; any other value shows
                            // the unbound text in light grey.
                            if(("" + info.getData().get(j).getIs_bind()).equals("1"))
                            {
                                isSinaBind.setText("已绑定");
                                isSinaBind.setTextColor(Color.parseColor("#2d2d2d"));
                            }
                            else
                            {
                                isSinaBind.setText("未绑定");
                                isSinaBind.setTextColor(Color.parseColor("#999999"));
                            }
                        }
                        else if (("" + info.getData().get(j).getType()).equals("4")){
                            if(("" + info.getData().get(j).getIs_bind()).equals("1"))
                            {
                                isWXBind.setText("已绑定");
                                isWXBind.setTextColor(Color.parseColor("#2d2d2d"));
                            }
                            else
                            {
                                isWXBind.setText("未绑定");
                                isWXBind.setTextColor(Color.parseColor("#999999"));
                            }
                        }
                        else if (("" + info.getData().get(j).getType()).equals("5")){
                            if(("" + info.getData().get(j).getIs_bind()).equals("1"))
                            {
                                isQQBind.setText("已绑定");
                                isQQBind.setTextColor(Color.parseColor("#2d2d2d"));
                            }
                            else
                            {
                                isQQBind.setText("未绑定");
                                isQQBind.setTextColor(Color.parseColor("#999999"));
                            }
                        }
                    }
                }else if(info.getStatus() == 6) {
                    // The account-blocked case clears the login, opens LoginActivity and closes
                    // this screen.
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(UserSettingActivity.this,LoginActivity.class));
                    finish();
                }else if(info.getStatus() == 3){
                    showOfflineDialog(context,info.getLast_login_time(),info.getDevice_name());
                }else{
                    toastShort(info.getMessage());
                }
            }
        });
    }

    /**
     * 用户设置界面加载个人信息
     */
    private void getUserInfo() {

        // Profile request; its reply fills info and the avatar, nickname, introduction and phone
        // views.
        String url = HTTPURL.user_set+ Utils.getPublicParameter(context);

        TLog("666","个人设置----HTTPURL=="+url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A reply that comes after the screen closed reaches no view.
                if (isDestroyed()) return;
                info = JSON.parseObject(responseString, UserSetting.class);

                if (info.getStatus() == 0) {
                    // Glide is only started on the main thread; the avatar is cropped to a circle,
                    // with placeholder and error images, and a 500 ms fade.
                    if (Util.isOnMainThread()){
                        Glide.with(UserSettingActivity.this).load(info.getData().getUrl_head()).bitmapTransform(new GlideCircleTransform(UserSettingActivity.this)).placeholder(R.mipmap.default_head).error(R.mipmap.default_head_img).crossFade(500).into(headImageView);
                    }

                    // Head state "1" shows the review label and replaces the avatar row's click
                    // handler with a toast; otherwise the click opens the chooser, and the handler
                    // is replaced on every reload.
                    if(("" + info.getData().getHead_state()).equals("1")){
                        reviewTextView.setVisibility(View.VISIBLE);
                        headRL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toastLong("头像正在审核中！");
                            }
                        });
                    }else{
                        reviewTextView.setVisibility(View.INVISIBLE);
                        headRL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showHeadDialog();
                            }
                        });
                    }

                    // Under review, the label shows the review text in red and oldname keeps its
                    // previous value, so onClick refuses to edit it.
                    if(("" + info.getData().getNick_name_state()).equals("1")){
                        nickNameTextView.setText("审核中");
                        nickNameTextView.setTextColor(Color.parseColor("#e02d28"));
                    }else{
                        nickNameTextView.setText(info.getData().getNick_name());
                        oldname = info.getData().getNick_name();
                        nickNameTextView.setTextColor(Color.parseColor("#2d2d2d"));
                    }

                    if(("" + info.getData().getDescription_state()).equals("1")){
                        introduceTextView.setText("审核中");
                        introduceTextView.setTextColor(Color.parseColor("#e02d28"));
                    }else{
                        oldintroduce = info.getData().getDescription();
                        // An empty description is shown as the placeholder in light grey, and
                        // oldintroduce takes the placeholder so later reverts show the same text.
                        if(oldintroduce.equals("")){
                            oldintroduce = "主人很懒,什么都没有留下";
                            introduceTextView.setText(oldintroduce);
                            introduceTextView.setTextColor(Color.parseColor("#cccccc"));
                        }else {
                            oldintroduce = info.getData().getDescription();
                            introduceTextView.setTextColor(Color.parseColor("#2d2d2d"));
                            introduceTextView.setText(oldintroduce);
                        }
                    }

                    // Concatenation with "" turns the phone value into text whatever type the
                    // model returns.
                    phoneTextView.setText("" + info.getData().getPhone());

                } else if (info.getStatus() == 3) {
                    showOfflineDialog(UserSettingActivity.this,info.getLast_login_time(),info.getDevice_name());
                } else if (info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(UserSettingActivity.this,LoginActivity.class));
                    finish();
                }else {
                    toastLong(info.getMessage());
                }
            }
        });
    }

    /**
     * 个人简介内容上传
     * @param str
     */
    private void commitIntroduce(String str) {
        // The description is appended to the query string as given, after the public parameters.
        String url = HTTPURL.user_description_update+ Utils.getPublicParameter(context)+"&description="+str;
        TLog("666","提交--简介--HTTPURL=="+url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                UserSetting info = JSON.parseObject(responseString,UserSetting.class);

                // On acceptance the label shows the red review text and the editor hides;
                // oldintroduce is left as before.
                if(info.getStatus() == 0){
                    toastLong("个人简介已提交，等待审核中");
                    introduceTextView.setVisibility(View.VISIBLE);
                    introduceTextView.setText("审核中");
                    introduceTextView.setTextColor(Color.parseColor("#e02d28"));
                    introduceEditText.setVisibility(View.GONE);
                }else if(info.getStatus() == 3){
                    showOfflineDialog(UserSettingActivity.this,info.getLast_login_time(),info.getDevice_name());
                }else if(info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(UserSettingActivity.this,LoginActivity.class));
                    finish();
                }
                else {
                    toastLong(info.getMessage());
                }
            }
        });
    }

    /**
     * 个人昵称上传
     * @param str
     */
    private void commitNickname(String str) {

        // The nickname is appended to the query string after the public parameters, mirroring
        // commitIntroduce.
        String url = HTTPURL.user_info_update+Utils.getPublicParameter(context)+"&nickname="+str;

        TLog("666","提交用户昵称--HTTPURL=="+url);

        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                UserInfo info = JSON.parseObject(responseString, UserInfo.class);

                // On acceptance the nickname label shows the red review text and the editor hides.
                if (info.getStatus() == 0) {
                    toastLong("昵称已提交，等待审核中");
                    nickNameTextView.setVisibility(View.VISIBLE);
                    nickNameTextView.setText("审核中");
                    nickNameTextView.setTextColor(Color.parseColor("#e02d28"));
                    nickNameEditText.setVisibility(View.GONE);
                }else if(info.getStatus() == 3){
                    showOfflineDialog(UserSettingActivity.this,info.getLast_login_time(),info.getDevice_name());
                }
                else if(info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(UserSettingActivity.this,LoginActivity.class));
                    finish();
                }
                else {
                    toastLong(info.getMessage());
                }
            }
        });
    }

    /**
     * 更换头像弹窗
     */
    private void showHeadDialog() {
        // A new Dialog is created on each call; its buttons send clicks to this activity's
        // onClick.
        dialog = new Dialog(UserSettingActivity.this,R.style.mask_dialog);
        View view = View.inflate(UserSettingActivity.this,R.layout.head_dialog_layout,null);

        RelativeLayout rl = view.findViewById(R.id.rl);
        // The chooser's root layout, photo, camera and close buttons all share the activity's
        // onClick switch.
        rl.setOnClickListener(this);
        Button bt_photo = view.findViewById(R.id.bt_photo);
        Button bt_camera = view.findViewById(R.id.bt_camera);
        Button bt_close = view.findViewById(R.id.bt_close);
        bt_photo.setOnClickListener(this);
        bt_camera.setOnClickListener(this);
        bt_close.setOnClickListener(this);
        Window window = dialog.getWindow();
        //设置窗口背景为透明色
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(view);

        WindowManager.LayoutParams params = window
                .getAttributes();

        //设置对话框的显示位置,这里的参数为相对坐标系
        params.x = 0;
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The y offset is set to the full display height, read fresh on each call.
        params.y = screenHeight ;

        //设置对话框布局的宽和高
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置对话框动画
        window.setWindowAnimations(R.style.head_dialog_animation);

        // Showing is skipped when the dialog is already visible.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Starts the system crop activity for a 1:1, 170 x 170 JPEG and returns with
     * PHOTO_REQUEST_CUT; the read and write grants let the crop app open FileProvider Uris.
     */
    private void crop(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 170);
        intent.putExtra("outputY", 170);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", "JPEG");// 返回格式
        intent.putExtra("noFaceDetection", true);

        // The device name is read from shared preferences; Redmi devices get a per-path output
        // Uri, others get the fixed imageUri.
        if(SystemUtils.isRedmi(Utils.getSPString(this,"phone_info","phone_name"))) {
            // cameraTag 0 writes to small.jpg in the external root, cameraTag 1 writes back into
            // the FileProvider Uri from useCamera.
            if(cameraTag==0){
                uritempFile = Uri.parse("file:///" +
                        Environment.getExternalStorageDirectory().getPath() + "/small.jpg");

                intent.putExtra("output", uritempFile);
            }else{
                intent.putExtra("output", uri);
            }
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        }else{
            // With return-data false the image comes back through the output file, not inside the
            // result Intent.
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("output", imageUri);
        }

        startActivityForResult(intent, PHOTO_REQUEST_CUT);

    }

    /**
     * Decodes the image at the Uri through the content resolver; a missing file yields null, and
     * BitmapFactory also yields null for data it cannot decode.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * 上传用户头像
     * @param key
     */
    private void upLoad_img(String key) {

        // Reports the uploaded object key with type 1 through a POST whose parameters sit in the
        // URL; success reloads the profile so the avatar's review state shows.
        String url = HTTPURL.upload_img+Utils.getPublicParameter(context)+"&type=1&img_url="+key;
        TLog("666","图片上传---HTTPURL=="+url);
        // Network failures are ignored, so the user sees the upload success toast but no report
        // result.
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                RegisterInfo info = JSON.parseObject(responseString, RegisterInfo.class);

                if (info.getStatus() == 0) {

                    toastLong("提交成功");
                    getUserInfo();

                } else if (info.getStatus() == 3) {
                    showOfflineDialog(UserSettingActivity.this,info.getLast_login_time(),info.getDevice_name());
                }else if(info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(UserSettingActivity.this,LoginActivity.class));
                    finish();
                }else {

                    toastLong(info.getMessage());
                }
            }
        });
    }

    /**
     * A fresh upload token is requested for every avatar upload and stored in uploadToken before the
     * bitmap is sent.
     */
    private void getQiNiuToken() {

        String url = HTTPURL.qiniu_token+Utils.getPublicParameter(context);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                QiNiuInfo info = JSON.parseObject(responseString, QiNiuInfo.class);

                if (info.getStatus() == 0) {

                    // The token is stored even when bitmap is null, in which case no upload
                    // follows.
                    uploadToken = info.getData().getQiniu_token();
                    TLog("666", "七牛token已获取");


                    if (bitmap != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // The cropped bitmap is encoded as PNG; the quality value 100 has no
                        // effect for this lossless format.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                        }
                        // The buffer is read after close, which a ByteArrayOutputStream allows.
                        byte[] buffer = out.toByteArray();

                        // The key is a 17-digit millisecond timestamp followed by three random
                        // digits, 20 characters in all.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        String ms = sdf.format(new Date());
                        //生成随机数
                        String randomDigits = "";
                        for (int m = 0; m < 3; m++) {
                            double v = Math.random();
                            // Math.random is below 1, so each digit is 0 to 9; for example v =
                            // 0.73 gives 7.
                            int digit = (int) (v * 10);
                            randomDigits = randomDigits + digit;
                        }
                        String objectKey = ms+randomDigits;

                        TLog("666", "--buffer.length===" + buffer.length);
                        if (uploadToken != null) {
                            // Upload starts only after the token arrives, because both happen
                            // inside this callback.
                            uploadImage(buffer, objectKey, uploadToken);
                        }
                    }
                } else if (info.getStatus() == 3) {
                    showOfflineDialog(UserSettingActivity.this, info.getLast_login_time(),info.getDevice_name());
                }else if(info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(UserSettingActivity.this,LoginActivity.class));
                    finish();
                }
                else {
                    toastLong(info.getMessage());
                }
            }
        });
    }

    /**
     * On success, the key returned in the response body, not the local objectKey, is what gets
     * sent to the server.
     */
    private void uploadImage(byte[] byteArray, String objectKey, String token) {

        // The upload manager reuses the chunked configuration from initView; the final null means
        // no extra upload options.
        uploadManager.put(byteArray, objectKey, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // On success the key field of the response JSON is what gets reported, not
                // objectKey.
                if (info.isOK()) {
                    toastLong("上传成功");
                    String returnedKey = "";
                    try {
                        // If the response lacks a key field, the exception is printed and
                        // returnedKey keeps its initial value.
                        returnedKey = res.getString("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(returnedKey!=null) {

                        upLoad_img(returnedKey);
                    }
                } else {
                    Log.e("qiniu", "Upload Fail");
                }
                // Every completion is logged with the key, response info and body, whether it
                // succeeded or not.
                Log.e("qiniu", key + ",\r\n " + info + ",\r\n " + res);
            }
        }, null);
    }

    /**
     * Positive button clears the login through Utils.exitLogin and finishes the screen; the cancel
     * button has an empty handler, and the dialog closes itself.
     */
    private void  createExitDialog(){
        builder = new AlertDialog.Builder(UserSettingActivity.this);
        builder.setMessage("确定退出登录吗？");
        builder.setTitle("友情提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Utils.exitLogin(UserSettingActivity.this);
                finish();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        exitDialog = builder.create();
    }

    /**
     * Pre-23 camera path: with external storage present the camera writes to temp_photo.jpg
     * through a file Uri, which onActivityResult rebuilds for cameraTag 0.
     */
    public void startCamera() {
        Intent intentCamera = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (FileUtil.hasSDCard()) {
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                    .fromFile(new File(Environment
                            .getExternalStorageDirectory(), PHOTO_FILE_NAME)));
        }
        startActivityForResult(intentCamera, PHOTO_REQUEST_CAMERA);
        // The chooser is closed after the camera launches, since the result arrives in a later
        // callback.
        if (dialog!=null&&dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    //通过FileProvider获取拍照输出Uri
    private void useCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A millisecond timestamp gives each capture its own name; mkdirs creates the "test"
        // folder if it is absent.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test/" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();

        // The authority string must match the provider declared for this app, or getUriForFile
        // throws.
        uri = FileProvider.getUriForFile(this, "com.ixreren.zcfoul.fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The camera saves the full image to the FileProvider Uri, which onActivityResult crops
        // when cameraTag is 1.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

        if (dialog!=null&&dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Permission request codes map as follows. 11 is the camera permission on the pre-23 path,
     * which leads to startCamera. 4 is the camera permission on API 23+, which once granted asks for
     * storage through requestPermission() with code 12 and leads to useCamera. 13 is storage for
     * the album, which leads to openAlbum.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 acts without reading grantResults: Redmi devices go to
        // Utils.verifyStoragePermissions, others start the camera directly.
        if (requestCode == PHOTO_REQUEST_CAMERA) {

            if(SystemUtils.isRedmi(Utils.getSPString(this,"phone_info","phone_name"))){
                Utils.verifyStoragePermissions(this);

            }else {

                startCamera();
            }

        } else if (requestCode == 1001) {
            startCamera();
        } else if (requestCode == 11) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                Toast.makeText(UserSettingActivity.this, "权限被拒绝了", Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode==HEIGH_CAMERA){
            // An empty grantResults array, as when the request is interrupted, is treated like a
            // denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) { //用户拒绝
                Toast.makeText(UserSettingActivity.this, "权限被拒绝了", Toast.LENGTH_SHORT).show();
            }else if(SystemUtils.isRedmi(Utils.getSPString(this,"phone_info","phone_name"))){
                Utils.verifyStoragePermissions(this);
            }else{
                requestPermission();
            }

        }else if(requestCode==12){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户同意使用write
                useCamera();
            } else { //用户拒绝
                Toast.makeText(UserSettingActivity.this, "权限被拒绝了", Toast.LENGTH_SHORT).show();
            }
        } else if(requestCode==13){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户同意使用write
                openAlbum();
            } else { //用户拒绝
                Toast.makeText(UserSettingActivity.this, "权限被拒绝了", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancel is handled, including those that carry no data.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == PHOTO_REQUEST_GALLERY) {
                if (data != null) {

                    // The picked image's Uri goes straight to crop with no copy.
                    Uri uri = data.getData();

                    crop(uri);
                }

            } else if (requestCode == PHOTO_REQUEST_CAMERA) {
                // The source is chosen by cameraTag: 0 reads the fixed temp_photo.jpg, 1 uses the
                // FileProvider uri kept by useCamera.
                if (cameraTag==0){
                    if (FileUtil.hasSDCard()) {

                        tempFile = new File(Environment.getExternalStorageDirectory(),
                                PHOTO_FILE_NAME);
                        if(tempFile!=null) {
                            crop(Uri.fromFile(tempFile));
                        }

                    } else {
                        Toast.makeText(context,"内存卡不存在",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if(uri!=null)
                    {
                        crop(uri);
                    }
                }
            } else if(requestCode == PHOTO_REQUEST_CUT){

                try {

                    // Redmi devices read the crop from uritempFile, others decode imageUri,
                    // matching the outputs chosen in crop.
                    if(SystemUtils.isRedmi(Utils.getSPString(this,"phone_info","phone_name"))) {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uritempFile));
                    }else {

                        bitmap = decodeUriAsBitmap(imageUri);

                    }

                    // The token request is asynchronous; the callback reads the bitmap field set
                    // just above to build and send the upload.
                    getQiNiuToken();

                    // tempFile is set only on the cameraTag 0 camera path, so other paths end in
                    // the catch below.
                    tempFile.delete();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nick_name_rl:
                // exchange_tag 1 tells the keyboard-close listener to commit the nickname editor.
                exchange_tag = 1;
                // The row cannot be edited while its label shows the under-review text; a toast
                // explains instead.
                if(!nickNameTextView.getText().equals("审核中")) {

                    // nickNameHasFocus is true while the nickname editor already has focus. Tapping
                    // the row again then leaves the text being typed untouched.
                    if(!nickNameHasFocus) {
                        nickNameTextView.setVisibility(View.INVISIBLE);
                        nickNameEditText.setVisibility(View.VISIBLE);
                        // The editor is seeded with the label text and the cursor is placed at its
                        // end.
                        nickNameEditText.setText(nickNameTextView.getText());
                        nickNameEditText.setTextColor(Color.parseColor("#2d2d2d"));
                        nickNameEditText.setSelection(nickNameEditText.getText().length());
                    // Any open introduction edit is dropped: its keyboard closes and its label
                    // returns to oldintroduce.
                    KeyBoardUtils.closeKeybord(introduceEditText,context);
                    introduceTextView.setVisibility(View.VISIBLE);
                        introduceEditText.setVisibility(View.INVISIBLE);
                    introduceTextView.setText(oldintroduce);
                        // The keyboard is forced open because the editor has just become visible
                        // and may not trigger it itself.
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.showSoftInput(nickNameEditText, InputMethodManager.SHOW_FORCED);
                        im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }else{
                    Toast.makeText(this,"昵称正在审核中",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.introduce_rl:
                // exchange_tag 2 routes the next keyboard close to the introduction commit.
                exchange_tag = 2;
                if(!introduceTextView.getText().equals("审核中")) {

                    if(!introduceHasFocus) {
                        introduceTextView.setVisibility(View.INVISIBLE);
                        introduceEditText.setVisibility(View.VISIBLE);
                        // The editor is seeded from the server description, not from oldintroduce.
                        // This keeps the "主人很懒" placeholder out of the editable text when the
                        // description is empty; it starts empty while no profile has arrived.
                        introduceEditText.setText(info == null || info.getData() == null ? "" : info.getData().getDescription());
                        introduceEditText.setTextColor(Color.parseColor("#2d2d2d"));
                        introduceEditText.setSelection(introduceEditText.getText().length());
                        // Focus is requested so the focus listener sets introduceHasFocus, which
                        // stops a second tap from reseeding the text.
                        introduceEditText.setFocusable(true);
                        introduceEditText.setFocusableInTouchMode(true);
                        introduceEditText.requestFocus();
                        // Any open nickname edit is dropped: its label returns to oldname and its
                        // keyboard closes.
                        nickNameTextView.setVisibility(View.VISIBLE);
                        nickNameEditText.setVisibility(View.INVISIBLE);
                        nickNameTextView.setText(oldname);
                        KeyBoardUtils.closeKeybord(nickNameEditText, context);

                        InputMethodManager im2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        im2.showSoftInput(introduceEditText, InputMethodManager.SHOW_FORCED);
                        im2.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }else{
                    Toast.makeText(this,"个人简介正在审核中",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.exchange_password_rl:

                startActivity(new Intent(UserSettingActivity.this,ExchangePasswordActivity.class));

                break;
            case R.id.exit_tv:

                // The confirmation dialog appears only for a logged-in user; otherwise a toast
                // asks to log in first.
                if(Utils.isLogin(UserSettingActivity.this)){
                    exitDialog.show();

                }else {
                    toastLong("请先登录");
                }
                break;
            case R.id.bt_photo:

                // The album needs storage permission first; requestWritePermission opens it
                // directly or after code 13 is granted.
                requestWritePermission();//选择相册

                break;
            case R.id.bt_camera:

                // API 23+ uses runtime permission and the FileProvider path, tagged 1; older
                // versions use the file Uri path through request code 11, tagged 0.
                if(Build.VERSION.SDK_INT >= 23){

                    applyCameraPermission();
                    cameraTag = 1;

                }else
                {
                    requestPermission(context,"android.permission.CAMERA");
                    cameraTag = 0;
                }
                break;

            case R.id.bt_close:
                // Closing only dismisses the chooser; no state changes.
                if (dialog!=null&&dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * Without write permission a request with code 13 is made, and onRequestPermissionsResult
     * opens the album when it is granted.
     */
    private void requestWritePermission() { //sd卡读取权限申请

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //先判断有没有权限
            ActivityCompat.requestPermissions((Activity)context,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},13);
        } else {
            openAlbum();
        }
    }

    /**
     * Starts an image picker whose result comes back as PHOTO_REQUEST_GALLERY, then closes the
     * chooser.
     */
    private void openAlbum() {

        Intent it_photo = new Intent(Intent.ACTION_PICK);
        it_photo.setType("image/*");
        startActivityForResult(it_photo, PHOTO_REQUEST_GALLERY);
        if (dialog!=null&&dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void applyCameraPermission(){

        String[] permission = {Manifest.permission.CAMERA};
        //检查是否有了权限，有了权限返回PERMISSION_GRANTED，没有返回PERMISSION_DENIED
        int state1 = ContextCompat.checkSelfPermission(UserSettingActivity.this, permission[0]);
        if (state1 == PackageManager.PERMISSION_GRANTED) { //已经获取权限的逻辑
            useCamera();
        } else {
            if(Build.VERSION.SDK_INT>=23) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, HEIGH_CAMERA);
            }
        }
    }

    /**
     * Pre-23 camera check: a missing permission is requested with code 11, an existing one starts
     * the camera.
     */
    private void requestPermission(Context c, String permission) {

        if (ContextCompat.checkSelfPermission(c, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity)c,new String[]{permission},11);
        } else {
            startCamera();
        }
    }

    /**
     * Storage check before the FileProvider capture: a missing permission is requested with code
     * 12, which onRequestPermissionsResult turns into useCamera when granted.
     */
    private void requestPermission() {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //先判断有没有权限
            ActivityCompat.requestPermissions((Activity)context,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},12);
        } else {
            useCamera();
        }
    }

    @Override
    protected void onStop() {
        // Both editors release the keyboard when the screen leaves view, such as when the camera
        // or crop activity opens.
        super.onStop();
        KeyBoardUtils.closeKeybord(introduceEditText,context);
        KeyBoardUtils.closeKeybord(nickNameEditText,context);
    }
}
