/*
 * Runs the login screen for phone-and-password login and for third-party login through the UMeng
 * social SDK with WeChat, QQ and Sina Weibo. onClick dispatches every tap: the login button
 * validates input and then posts the credentials, while each platform icon sets platformTag and
 * starts authorization, whose listener stores openId and token and calls thirdLogin. A successful
 * server reply stores the login flag, user id and token in the "user_info" preferences, sends
 * event 1009 (and 1011 when tag is 1), sets result 201 and finishes. Register and bind-phone
 * screens are opened with request code 200, and onActivityResult turns their result 201 into this
 * screen's own 201 and closes.
 */
package com.ixreren.zcfoul.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.model.RegisterInfo;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.Utils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and used for preference access and the loading view.
     */
    private Context context;
    //显示隐藏密码
    private ImageView isShowPassword;
    //密码是否可见
    private boolean isShow = true;

    //账号输入框
    private EditText countEditText;
    //密码输入框
    private EditText passWordEditText;
    //手机号和密码
    private String phoneNum, passWord;
    //登录
    private TextView loginTextView;
    //忘记密码
    private TextView forgetPasswordTextView;
    //立即注册
    private TextView registerTextView;
    //立即关闭
    private TextView closeTextView;
    //返回按钮
    private ImageView backImageView;
    //网络请求
    private AsyncHttpClient client = Utils.getClient();
    //第三方微信，QQ，新浪
    private ImageView wxImageView, qqImageView, sinaImageView;
    //UM
    private UMShareAPI mShareAPI;
    //平台
    private int platformTag = 0;
    //Openid和token
    private String openId = "", token = "";
    //打开Activity的类型
    private int tag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_login);
        // The platform icons call this instance, so authorization depends on onCreate having run
        // first.
        mShareAPI = UMShareAPI.get(this);
        // Defaults to 0 when the caller passes no "tag" extra.
        tag = getIntent().getIntExtra("tag", 0);
        TLog("666", "login---tag===" + tag);
    }

    @Override
    public void initView() {
        // Looks up the views and registers this activity as their click listener, so every tap is
        // handled by onClick.
        isShowPassword = (ImageView) findViewById(R.id.is_show_password_img);
        passWordEditText = (EditText) findViewById(R.id.password_edt);
        countEditText = (EditText) findViewById(R.id.count_edt);
        isShowPassword.setOnClickListener(this);

        loginTextView = (TextView) findViewById(R.id.login_tv);
        forgetPasswordTextView = (TextView) findViewById(R.id.forget_password_tv);
        registerTextView = (TextView) findViewById(R.id.register_tv);
        closeTextView = (TextView) findViewById(R.id.close_tv);
        backImageView = (ImageView) findViewById(R.id.back_iv);

        loginTextView.setOnClickListener(this);
        forgetPasswordTextView.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
        closeTextView.setOnClickListener(this);
        backImageView.setOnClickListener(this);

        wxImageView = (ImageView) findViewById(R.id.iv_wx);
        wxImageView.setOnClickListener(this);
        qqImageView = (ImageView) findViewById(R.id.iv_qq);
        qqImageView.setOnClickListener(this);
        sinaImageView = (ImageView) findViewById(R.id.iv_sina);
        sinaImageView.setOnClickListener(this);
    }

    private void setFocusableListener(final EditText e) {
        e.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //获得焦点
                } else {
                    //失去焦点
                    if (e.getText().toString().length() == 0) {
                        //不做操作
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.is_show_password_img:
                // Switches between plain and masked text and swaps the icon; setSelection puts the
                // cursor back at the end of the text after the transformation changes.
                if (isShow) {
                    isShowPassword.setImageDrawable(getResources().getDrawable(R.mipmap.open_eye));
                    passWordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passWordEditText.setSelection(passWordEditText.getText().toString().length());
                    isShow = !isShow;
                } else {
                    isShowPassword.setImageDrawable(getResources().getDrawable(R.mipmap.close_eye));
                    passWordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passWordEditText.setSelection(passWordEditText.getText().toString().length());
                    isShow = !isShow;
                }
                break;
            case R.id.forget_password_tv:     //忘记密码
                startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
                break;
            case R.id.login_tv:
                login();
                break;
            case R.id.iv_wx:
                // platformTag is set before authorization so the callback and thirdLogin send the
                // right type; the icon is disabled to block repeat taps until authListener
                // re-enables it.
                platformTag = 4;
                mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                wxImageView.setClickable(false);
                break;
            case R.id.iv_qq:
                platformTag = 5;
                mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
                qqImageView.setClickable(false);
                break;
            case R.id.iv_sina:
                platformTag = 3;
                mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, authListener);
                sinaImageView.setClickable(false);
                break;
            case R.id.register_tv:  //立即注册
                Intent intent = new Intent(this, RegisterActivity.class);
                // Request code 200 matches the check in onActivityResult, where result 201 means
                // the user ended up logged in.
                startActivityForResult(intent, 200);
                break;
            case R.id.close_tv:
                finish();
                break;
        }

    }

    /**
     * Shared by all three platforms; each of onComplete, onError and onCancel re-enables all three
     * icons.
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Sina returns the user id under "id" and the others under "openid"; String.valueOf
            // turns a missing key into the text "null" instead of null.
            if (data != null) {
                if (platform == SHARE_MEDIA.SINA) {
                    openId = String.valueOf(data.get("id"));
                } else {
                    openId = String.valueOf(data.get("openid"));
                }
                token = String.valueOf(data.get("access_token"));
                TLog("666", "platformTag===" + platformTag + "====openId=======" + openId);
                thirdLogin(openId, token);
            }
            // Reached whether or not data was null, so the icons become usable again either way.
            wxImageView.setClickable(true);
            sinaImageView.setClickable(true);
            qqImageView.setClickable(true);
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LoginActivity.this, "获取授权失败！", Toast.LENGTH_LONG).show();
            TLog("666", "---action==" + action + "***Throwable==" + t);
            wxImageView.setClickable(true);
            sinaImageView.setClickable(true);
            qqImageView.setClickable(true);
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LoginActivity.this, "登录取消！", Toast.LENGTH_LONG).show();
            wxImageView.setClickable(true);
            sinaImageView.setClickable(true);
            qqImageView.setClickable(true);
        }
    };

    /**
     * 清除授权
     */
    private void deleteOauth() {
        // Revokes authorization on all three platforms, with results reported through the same
        // authListener.
        UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
        UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
        UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, SHARE_MEDIA.SINA, authListener);
    }

    /**
     * 登录
     */
    private void login() {
        // Both values are trimmed, so surrounding spaces never count toward the length checks.
        phoneNum = countEditText.getText().toString().trim();
        passWord = passWordEditText.getText().toString().trim();
        if (phoneNum.equals("")) {
            toastShort(getResources().getString(R.string.phone_empty));
        } else if (!(phoneNum.length() == 11) || !Utils.isPhone(phoneNum)) {
            toastShort(getResources().getString(R.string.phone_not_correct));
        } else if (passWord.equals("")) {
            toastShort(getResources().getString(R.string.password_empty));
        } else if (passWord.length() < 6) {
            toastShort(getResources().getString(R.string.password_lendth_not_enough));
        } else {
            // Only input that passed every check gets here; the password goes through
            // Utils.refusePercent before it is sent.
            login(phoneNum, Utils.refusePercent(passWord));
        }
    }

    /**
     * @desc 登录
     */
    private void login(String phone, String password) {
        // The button stays disabled until onFinish, which runs after both success and failure,
        // re-enables it.
        loginTextView.setClickable(false);
        // Shared parameters ride in the URL query, while phone, password and device fields travel
        // in the POST body.
        String url = HTTPURL.user_login + Utils.getPublicParameter(this);
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("password", password);
        // Device name and token are read from the "phone_info" preferences.
        params.put("device_name", Utils.getSPString(context, "phone_info", "phone_name"));
        params.put("device_token", Utils.getSPString(context, "phone_info", "device_token"));
        TLog("666", "用户登录--HTTPURL==" + HTTPURL.user_login);
        showLoadingView(context, "正在登录");
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The reply is parsed as RegisterInfo: status 0 is success, 3 shows the offline
                // dialog with the last login time and device name, and any other status shows the
                // server's message.
                RegisterInfo login = JSON.parseObject(responseString, RegisterInfo.class);
                if (login.getStatus() == 0) {
                    // Login flag, user id and token are all stored in the "user_info" preferences.
                    Utils.setBoolean(context, "isLogin", true, "user_info");
                    Utils.setSP(context, "user_id", login.getData().getUser_id(), "user_info");
                    Utils.setSP(context, "token", login.getData().getToken(), "user_info");
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    // Event 1009 goes out on every successful login; 1011 follows only when the
                    // screen was opened with tag 1.
                    EventBusUtils.sendEvent(new EventBusEvent(1009));
                    if (tag == 1) {
                        EventBusUtils.sendEvent(new EventBusEvent(1011));
                    }
                    // Result 201 tells a caller that used startActivityForResult that login
                    // succeeded, the same code this screen expects from its own children.
                    setResult(201);
                    finish();
                    //========隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                    //==========================
                } else if (login.getStatus() == 3) {
                    showOfflineDialog(LoginActivity.this, login.getLast_login_time(), login.getDevice_name());
                } else {
                    toastLong(login.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loginTextView.setClickable(true);
                hide();
            }
        });
    }

    /**
     * @desc 第三方登录
     */
    private void thirdLogin(String openId, String token) {
        // All values, including the access token, are appended to the query string of a GET
        // request.
        String url = HTTPURL.third_login + Utils.getPublicParameter(this) +
                "&open_id=" + openId + "&access_token=" + token +
                "&device_name=" + Utils.getSPString(context, "phone_info", "phone_name") + "&device_token=" + Utils.getSPString(context, "phone_info", "device_token") +
                "&type=" + platformTag + "&channel=" + Utils.getSPString(context, "phone_info", "channel_name");
        showLoadingView(context, "正在登录");
        TLog("666", "用户第三方登录--HTTPURL==" + HTTPURL.third_login);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                toastShort("第三方登录失败，请稍后重试！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Same status scheme as password login; within status 0, user_type "1" logs in
                // directly and "2" sends the user to bind a phone, while any other value does
                // nothing.
                RegisterInfo login = JSON.parseObject(responseString, RegisterInfo.class);
                if (login.getStatus() == 0) {
                    if (login.getData().getUser_type().equals("1")) {
                        Utils.setBoolean(context, "isLogin", true, "user_info");
                        Utils.setSP(context, "user_id", login.getData().getUser_id(), "user_info");
                        Utils.setSP(context, "token", login.getData().getToken(), "user_info");
                        toastShort("登录成功");
                        EventBusUtils.sendEvent(new EventBusEvent(1009));
                        if (tag == 1) {
                            EventBusUtils.sendEvent(new EventBusEvent(1011));
                        }
                        setResult(201);
                        finish();
                        //========隐藏键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                        //==========================
                    } else if (login.getData().getUser_type().equals("2")) {
                        // Passes the open id, token and platform type on, with request code 200 so
                        // a successful binding closes this screen through onActivityResult.
                        startActivityForResult(new Intent(LoginActivity.this, BindPhoneActivity.class).putExtra("open_id", LoginActivity.this.openId).putExtra("token", token).putExtra("platform", platformTag), 200);
                    }


                } else if (login.getStatus() == 3) {
                    showOfflineDialog(LoginActivity.this, login.getLast_login_time(), login.getDevice_name());
                } else {
                    toastShort(login.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hide();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs the activity result forwarded so a third-party authorization can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // A 201 from the register or bind-phone screen means login finished there, so this screen
        // passes 201 up and closes.
        if (requestCode == 200 && resultCode == 201) {
            setResult(201);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the UMShareAPI instance tied to this activity.
        UMShareAPI.get(this).release();
    }
}
