/*
 * Shows the signed-in user's profile screen. On each resume it either loads the user's nick name,
 * head image and head review state from the server, or shows a sign-in placeholder. Its rows open
 * other screens, and signed-out users are sent to login for the rows that need an account. Tapping
 * the head image while the review state is "2" opens a bottom dialog and starts fetching an upload
 * token. The chosen gallery or camera image goes through the system crop screen; onActivityResult
 * then turns the cropped bitmap into PNG bytes, uploads them to Qiniu under a time-based key,
 * posts that key to the server and reloads the profile. The fields info, qiNiuToken, dialog,
 * tempFile and uritempFile carry state between these asynchronous steps.
 */
package com.ixreren.zcfoul.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.MyCollectionActivity;
import com.ixreren.zcfoul.activity.ContributeActivity;
import com.ixreren.zcfoul.activity.FeedbackActivity;
import com.ixreren.zcfoul.activity.ContactUsActivity;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.activity.UserSettingActivity;
import com.ixreren.zcfoul.activity.UsingHelpActivity;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.http.URL;
import com.ixreren.zcfoul.model.QiNiuInfo;
import com.ixreren.zcfoul.model.RegisterInfo;
import com.ixreren.zcfoul.model.UserInfo;
import com.ixreren.zcfoul.utils.FileUtil;
import com.ixreren.zcfoul.utils.SystemUtils;
import com.ixreren.zcfoul.utils.Utils;
import com.ixreren.zcfoul.view.ImageViewCricle;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the profile rows, the name, the head image and the head
 * dialog's buttons, so one onClick tells all of them apart by view id.
 */
public class VestMineFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout messageRL, feedbackRL, helpRL,linkRL,settingRL,deliverRL;
    private TextView userName,reviewTextView;
    private ImageViewCricle headImageView;
    /**
     * Every request below returns at once, and its result arrives later in the handler passed to
     * it.
     */
    private AsyncHttpClient client = Utils.getClient();
    /**
     * Stays empty until getQiNiuToken succeeds; while it is empty, onActivityResult encodes the
     * cropped image but never uploads it.
     */
    private String qiNiuToken = "";
    /**
     * Holds the last profile response. onClick reads its head state, and while it is still null
     * (no response yet) a tap on the head image does nothing.
     */
    private UserInfo info;
    private UploadManager uploadManager;
    private Bitmap bitmap;
    private Dialog dialog;
    /**
     * These request codes are how onActivityResult tells the gallery, camera and crop results
     * apart.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * startCamera asks the camera to write to this name in external storage, and the camera result
     * branch reads the same path back.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Set only in the camera result branch, then deleted after the crop result has been handled.
     */
    private File tempFile;
    /**
     * Crop output path used only on Redmi devices; crop sets it and the crop result branch reads
     * it back.
     */
    private Uri uritempFile;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vest_mine_fragment_layout, null);
        // context is assigned before init and is used later, for example by onResume and by the
        // toast in onActivityResult.
        context = getActivity();
        init(root);
        return root;
    }

    private void init(View v) {
        messageRL = (RelativeLayout) v.findViewById(R.id.my_message_rl);
        feedbackRL = (RelativeLayout) v.findViewById(R.id.feedback_rl);
        helpRL = (RelativeLayout) v.findViewById(R.id.help_rl);
        linkRL = (RelativeLayout) v.findViewById(R.id.link_rl);
        settingRL = (RelativeLayout) v.findViewById(R.id.setting_rl);
        deliverRL = (RelativeLayout) v.findViewById(R.id.deliver_rl);

        // Every row forwards to the same onClick.
        deliverRL.setOnClickListener(this);
        messageRL.setOnClickListener(this);
        feedbackRL.setOnClickListener(this);
        helpRL.setOnClickListener(this);
        linkRL.setOnClickListener(this);
        settingRL.setOnClickListener(this);

        userName = (TextView) v.findViewById(R.id.user_name_tv);
        reviewTextView = (TextView) v.findViewById(R.id.review_tv);
        headImageView = (ImageViewCricle) v.findViewById(R.id.head_img);
        userName.setOnClickListener(this);
        headImageView.setOnClickListener(this);

        //七牛
        Configuration config = new Configuration.Builder().chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时，秒
                .responseTimeout(60) // 服务器响应超时，秒
                .recorder(null)  // 分片上传时，已上传片记录器
                .zone(Utils.qiniuZone())  // 上传地址取自设置 zcfoul.qiniu_host
                .build();
        // Built once per view; uploadImage reuses it for every upload.
        uploadManager = new UploadManager(config);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from login, settings or an upload shows current data.
        // The login flag is read from the "user_info" preferences.
        if (Utils.getBoolean(context, "user_info", "isLogin")) {
            getUserInfo();
        } else {
            // Signed-out state: a sign-in prompt, the default head image and a hidden review
            // label.
            userName.setText("登录/注册");
            headImageView.setImageResource(R.mipmap.vest_default_img);
            reviewTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void getUserInfo() {
        String url = URL.user_info + Utils.getVestPublicParameter(getActivity());
        client.get(url, new TextHttpResponseHandler() {
            // A failed request is ignored, so the screen keeps whatever it showed before.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Kept in the field so that onClick can check the head state later.
                info = JSON.parseObject(responseString, UserInfo.class);
                if (info.getStatus() == 0) {
                    userName.setText(info.getData().getNick_name());
                    // A null or empty head URL leaves the current image in place.
                    if (info.getData().getUrl_head() != null && !info.getData().getUrl_head().equals("")) {
                        ImageLoader.getInstance().displayImage(info.getData().getUrl_head(), headImageView);
                    }
                    // State "1" shows the review label with its background at alpha 150 of 255
                    // (about 59% opaque). State "2" hides it, and any other value leaves the label
                    // as it was.
                    if (info.getData().getHead_state().equals("1")) {//头像正在审核中
                        reviewTextView.setVisibility(View.VISIBLE);
                        reviewTextView.getBackground().setAlpha(150);
                    } else if (info.getData().getHead_state().equals("2")) {
                        reviewTextView.setVisibility(View.INVISIBLE);
                    }
                }else if (info.getStatus() == 3) {
                    showOfflineDialog(getActivity(),info.getLast_login_time(),info.getDevice_name());
                }else {
                    showMessage(info.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_img:
                if (Utils.getBoolean(getActivity(), "user_info", "isLogin")) {
                    // Only state "2" opens the upload dialog, and state "1" only shows a message.
                    // Any exception from missing response data is caught and printed, so the tap
                    // does nothing.
                    try {
                        if (info != null) {
                            if (info.getData().getHead_state().equals("1")) {//头像正在审核中
                                showMessage("头像正在审核中！");
                            }
                            if (info.getData().getHead_state().equals("2")) {
                                showHeadDialog();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.user_name_tv:
                // Tapping the name only acts when signed out; when signed in it does nothing.
                if (!Utils.getBoolean(getActivity(), "user_info", "isLogin")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            // The message and setting rows need login; the feedback, help, contact and contribute
            // rows open for anyone.
            case R.id.my_message_rl:
                if (Utils.getBoolean(getActivity(), "user_info", "isLogin")) {
                    startActivity(new Intent(getActivity(),MyCollectionActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.feedback_rl:
                startActivity(new Intent(getActivity(),FeedbackActivity.class));
                break;

            case R.id.help_rl:
                startActivity(new Intent(getActivity(),UsingHelpActivity.class));
                break;

            case R.id.link_rl:
                startActivity(new Intent(getActivity(),ContactUsActivity.class));
                break;

            case R.id.setting_rl:
                if (Utils.getBoolean(getActivity(), "user_info", "isLogin")) {
                    startActivity(new Intent(getActivity(),UserSettingActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.deliver_rl:
                startActivity(new Intent(getActivity(),ContributeActivity.class).putExtra("tag", 2));
                break;

            case R.id.bt_photo:// 从相册获取的响应事件
                // Picks any image. The result returns as PHOTO_REQUEST_GALLERY with its Uri in
                // data and is then cropped; the dialog closes once the picker has been launched.
                Intent intent = new Intent(Intent.ACTION_PICK);

                intent.setType("image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case R.id.bt_camera:// 从相机获取的响应事件

                // The camera button goes through the permission check instead of opening the
                // camera directly.
                checkCameraPermission();

                break;
            case R.id.bt_close:

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                break;


        }
    }

    private void checkCameraPermission() {
        // Runtime permission checks only exist from API 23 on; below that, the permission is
        // granted at install, so the camera starts at once.
        if (Build.VERSION.SDK_INT >= 23) {

            int cameraPermission = ContextCompat.checkSelfPermission(
                    getActivity(), Manifest.permission.CAMERA);

            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {

                // Without the permission, this asks for it and returns without starting the
                // camera.
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        1);
                return;

            } else {

                startCamera();

            }

        } else {

            startCamera();
        }

    }

    public void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an SD card no output file is set, and the camera result branch then shows a
        // toast instead of cropping.
        if (FileUtil.hasSDCard()) {
            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME));

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showHeadDialog() {
        // The token fetch starts before the dialog shows, so it can finish while the user picks
        // and crops.
        getQiNiuToken();
        dialog = new Dialog(getActivity(), R.style.mask_dialog);
        View view = View.inflate(getActivity(), R.layout.head_dialog_layout, null);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
        rl.setOnClickListener(this);
        Button bt_photo = (Button) view.findViewById(R.id.bt_photo);
        Button bt_camera = (Button) view.findViewById(R.id.bt_camera);
        Button bt_close = (Button) view.findViewById(R.id.bt_close);

        bt_photo.setOnClickListener(this);
        bt_camera.setOnClickListener(this);
        bt_close.setOnClickListener(this);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // An empty ColorDrawable is transparent, so only the inflated layout shows at the bottom
        // of the screen.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(view);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置显示动画
        window.setWindowAnimations(R.style.head_dialog_animation);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void upLoad_img(String key) {
        // Registers the uploaded Qiniu key as the head image by appending type=1 and img_url=key
        // to the common parameters.
        String url = URL.upload_img + Utils.getVestPublicParameter(getActivity()) + "&type=" + 1 + "&img_url=" + key;
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RegisterInfo info = JSON.parseObject(responseString, RegisterInfo.class);
                if (info.getStatus() == 0) {
                    showMessage("上传成功");
                    // Reloading the profile shows the new image and its review state.
                    getUserInfo();
                } else if (info.getStatus() == 3) {
                    showOfflineDialog(getActivity(), info.getLast_login_time(), info.getDevice_name());
                } else {
                    showMessage(info.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismisses the progress dialog after success and after failure alike.
                Utils.dimissPD();
            }
        });
    }

    /**
     * 从后台获取七牛Token
     */
    private void getQiNiuToken() {
        String url = URL.qiniu_token + Utils.getVestPublicParameter(getActivity());
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request keeps the previous token, which is still empty if none was ever
                // received.
                showMessage("网络异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                QiNiuInfo info = JSON.parseObject(responseString, QiNiuInfo.class);
                if (info.getStatus() == 0) {
                    qiNiuToken = info.getData().getQiniu_token();
                } else if (info.getStatus() == 3) {
                    showOfflineDialog(getActivity(), info.getLast_login_time(), info.getDevice_name());
                } else {
                    showMessage(info.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 上传到七牛云
     */
    private void uploadImage(final byte[] imageBytes, String key, String token) {
        // Uploads the bytes under the given key with the token; the trailing null means no extra
        // upload options.
        uploadManager.put(imageBytes, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // Only a successful upload reads the stored key from Qiniu's response and passes
                // it to upLoad_img; failures are only logged.
                if (info.isOK()) {
                    String s = "";
                    try {
                        s = res.getString("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (s != null) {
                        upLoad_img(s);
                    }
                } else {
                    Log.e("qiniu", "Upload Fail");
                }
                Log.e("qiniu", key + ",\r\n " + info + ",\r\n " + res);
            }
        }, null);
    }

    /**
     * Sends the image to the system crop screen with a 1:1 aspect ratio and a 170 by 170 output,
     * and the result returns as PHOTO_REQUEST_CUT.
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 170);
        intent.putExtra("outputY", 170);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        // The Redmi check uses the stored phone name. Those devices write the crop to small.jpg in
        // external storage, while others return the bitmap in the "data" extra, so the crop result
        // branch must use this same check to know where to read it.
        if (SystemUtils.isRedmi(Utils.getSPString(getActivity(), "phone_info", "phone_name"))) {
            uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        } else {
            intent.putExtra("return-data", true);
        }
        startActivityForResult(intent, PHOTO_REQUEST_CUT);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 0 is Activity.RESULT_CANCELED, so a cancelled pick, photo or crop ends the chain here.
        if (resultCode == 0) {
            return;
        }
        // Gallery and camera results both lead to crop; only the crop result goes on to upload.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                Uri uri = data.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            if (FileUtil.hasSDCard()) {
                tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                if (tempFile != null)
                    crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(context, "内存卡不存在", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // Any failure while reading, encoding or deleting is caught and printed.
            try {
                if (SystemUtils.isRedmi(Utils.getSPString(getActivity(), "phone_info", "phone_name"))) {
                    InputStream in = getActivity().getContentResolver().openInputStream(uritempFile);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } else {
                    bitmap = data.getParcelableExtra("data");
                }
                if (bitmap != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality of 100 has no effect and the whole cropped
                    // image is encoded.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    byte[] imageBytes = out.toByteArray();
                    // The key is 17 timestamp digits followed by three random digits. For example,
                    // Math.random values of 0.47, 0.05 and 0.91 give the suffix "409".
                    String hm = new SimpleDateFormat("yyyyMMddHHmmssSSS")
                            .format(new Date());
                    String suiji = "";
                    for (int i = 0; i < 3; i++) {
                        suiji += (int) (Math.random() * 10) + "";
                    }
                    String key = hm + suiji;


                    // The token is whatever getQiNiuToken last stored. That request starts when
                    // the head dialog opens and runs while the user picks and crops; without a
                    // token nothing is uploaded.
                    if (qiNiuToken != null && !qiNiuToken.equals("")) {
                        uploadImage(imageBytes, key, qiNiuToken);
                    }
                }
                // Removes the camera's temp photo once the upload has been handed off.
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
