/*
 * Registers a new account by phone number, SMS code and password. Tapping the code button checks
 * the phone and fetches a code of type 1; on success, startTime runs a one-second Timer whose
 * ticks reach the main-thread handler, which counts the button label down and re-enables it at
 * zero. Tapping register checks every field in a fixed order and posts them with device details
 * from the phone_info preferences. On status 0 it stores the login flag, user id and token in
 * user_info, returns result 201 and finishes. The timer and countdown fields are shared by
 * startTime, the handler and onDestroy.
 */
package com.ixreren.zcfoul.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ixreren.zcfoul.model.RegisterInfo;
import com.ixreren.zcfoul.utils.MyData;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

//注册
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Starts true, so the agreement counts as accepted until the checkbox image is tapped.
     * register() refuses to post while it is false.
     */
    private boolean isAgreement = true;
    private EditText passWordEditText, phoneEditText, codeEditText;
    private TextView agreementTextView, registerTextView, getCodeTextView;
    private ImageView backImageView,checked;
    private AsyncHttpClient client = Utils.getClient();
    /**
     * These three are filled from the input fields on each tap and then handed to register(String,
     * String, String) as arguments.
     */
    private String phone_num = "";
    private String code = "";
    private String password = "";
    /**
     * Seconds left in the code countdown. startTime resets it and each handler message decrements
     * it, so it ends at -1 after the label is restored.
     */
    private int countdown = MyData.GET_CODE_TIME;
    private Timer timer = null;
    /**
     * Built with the default constructor during activity construction, so it is bound to the main
     * thread and may touch views. Each message shows the current count and then decrements it.
     * Traced with a start value N: ticks show Ns, N-1s and so on down to 1s. The next tick shows
     * 0s, replaces it at once with the original label, re-enables the button and cancels the
     * timer, so the button returns about N+1 seconds after the code arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            getCodeTextView.setText(countdown + "s");
            if (countdown == 0) {
                getCodeTextView.setText("获取验证码");
                getCodeTextView.setClickable(true);
                timer.cancel();
            } else {
                getCodeTextView.setClickable(false);
            }
            countdown--;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initView() {
        passWordEditText = (EditText) findViewById(R.id.password_edt);
        phoneEditText = (EditText) findViewById(R.id.phone_edt);
        codeEditText = (EditText) findViewById(R.id.message_code_edt);
        agreementTextView = (TextView) findViewById(R.id.aggrement_tv);
        registerTextView = (TextView) findViewById(R.id.register_tv);
        getCodeTextView = (TextView) findViewById(R.id.get_code_tv);
        backImageView = (ImageView) findViewById(R.id.back_iv);
        checked= (ImageView) findViewById(R.id.checked_img);
        agreementTextView.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
        getCodeTextView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        checked.setOnClickListener(this);
    }

    //用户注册
    private void register(String phone_num, String password, String code) {
        // Stays disabled until onFinish turns it back on, so a second tap cannot post again while
        // a registration is running.
        registerTextView.setClickable(false);
        String url = HTTPURL.register+ Utils.getPublicParameter(this);
        RequestParams params = new RequestParams();
        params.put("phone", phone_num);
        params.put("password", password);
        params.put("code", code);
        // Device name, token and channel are read from the phone_info preference file and sent
        // together with the form fields.
        params.put("device_name", Utils.getSPString(context,"phone_info","phone_name"));
        params.put("device_token", Utils.getSPString(context,"phone_info","device_token"));
        params.put("channel", Utils.getSPString(context,"phone_info","channel_name"));
        TLog("666", "用户注册--HTTPURL==" + url);
        showLoadingView(context, "正在注册");

        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RegisterInfo registerInfo = JSON.parseObject(responseString, RegisterInfo.class);
                if (registerInfo.getStatus() == 0) {
                    // Result 201 tells the launching screen that registration succeeded. It is set
                    // before finish() so the caller receives it.
                    setResult(201);
                    //设置为已登录
                    Utils.setBoolean(context,"isLogin", true,"user_info");
                    // The user id and token go into the same user_info file as the isLogin flag,
                    // so the new account counts as logged in without a separate login step.
                    Utils.setSP(context, "user_id", registerInfo.getData().getUser_id(),"user_info");
                    Utils.setSP(context,"token",registerInfo.getData().getToken(),"user_info");
                    Toast.makeText(RegisterActivity.this, "注册并登录成功", Toast.LENGTH_SHORT).show();
                    // finish() only schedules the close, so the keyboard-hiding code below still
                    // runs against this window.
                    finish();
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                } else if (registerInfo.getStatus() == 3) {
                    showOfflineDialog(RegisterActivity.this,registerInfo.getLast_login_time(),registerInfo.getDevice_name());
                } else {
                    toastLong(registerInfo.getMessage());
                }
            }


            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure alike, so the register button and the
                // loading view are restored either way.
                registerTextView.setClickable(true);
                hide();
            }
        });
    }

    //获取验证码
    private void getCode(String phone_num, int type) {
        // Disabled while the request runs. onFinish turns it back on, and on success the timer
        // ticks disable it again.
        getCodeTextView.setClickable(false);
        // The phone number, code type and device details travel in the query string rather than in
        // a form body.
        String url = HTTPURL.get_validate_code+Utils.getPublicParameter(this)+"&phone="+phone_num+"&type="+type
                +"&device_name="+Utils.getSPString(context,"phone_info","phone_name")
                +"&device_token="+Utils.getSPString(context,"phone_info","device_token");
        TLog("666", "用户注册--获取验证码--HTTPURL==" + url);
        showLoadingView(context);

        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RegisterInfo registerInfo = JSON.parseObject(responseString, RegisterInfo.class);
                if (registerInfo.getStatus() == 0) {
                    toastShort("验证码获取成功！");
                    startTime();
                } else if (registerInfo.getStatus() == 3) {
                    showOfflineDialog(RegisterActivity.this,registerInfo.getLast_login_time(),registerInfo.getDevice_name());
                } else if (registerInfo.getStatus() == 6){
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                } else {
                    toastLong(registerInfo.getMessage());
                }
            }


            @Override
            public void onFinish() {
                super.onFinish();
                hide();
                getCodeTextView.setClickable(true);
            }
        });
    }


    private void startTime() {
        getCodeTextView.setClickable(false);
        // Cancelling any earlier timer first stops a second successful request from running two
        // countdowns against the same counter.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        countdown = MyData.GET_CODE_TIME;
        // The first tick comes after one second, then one follows every second. The TimerTask runs
        // on the timer's own thread, so view changes go through runOnUiThread or the handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-applied on each tick because getCode's onFinish re-enables the button
                        // after startTime has disabled it.
                        getCodeTextView.setClickable(false);
                    }
                });
                handler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    //注册
    private void register() {
        phone_num = phoneEditText.getText().toString().trim();
        password = passWordEditText.getText().toString().trim();
        // Unlike the phone and password, the code is not trimmed, so surrounding spaces count
        // toward its six characters.
        code = codeEditText.getText().toString();
        // Checks run in this order and only the first failure is reported. For example, a valid
        // 11-digit phone with the five-digit code 12345 shows only the code-length message, even
        // when the password is empty.
        if (phone_num.equals("")) {
            toastShort(getResources().getString(R.string.phone_empty));
        } else if (phone_num.length() != 11 || !Utils.isPhone(phone_num)){
            toastShort(getResources().getString(R.string.phone_not_correct));
        }  else if (code.equals("")) {
            toastShort(getResources().getString(R.string.code_empty));
        } else if (code.length() != 6) {
            toastShort(getResources().getString(R.string.code_not_enough));
        } else if (password.equals("")) {
            toastShort(getResources().getString(R.string.password_empty));
        } else if (password.length() < 6) {
            toastShort(getResources().getString(R.string.password_lendth_not_enough));
        } else if (!isAgreement) {
            toastShort(getResources().getString(R.string.agreement_not_check));
        } else {
            // The password goes through Utils.refusePercent before posting, while the password
            // field keeps the text as typed.
            register(phone_num, Utils.refusePercent(password), code);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_tv:        //获取验证码
                phone_num = phoneEditText.getText().toString().trim();
                if (phone_num.equals("")) {
                    toastShort(getResources().getString(R.string.phone_empty));
                } else if (Utils.isPhone(phone_num)) {
                    // Type 1 is the code type this screen asks for.
                    getCode(phone_num, 1);
                } else {
                    toastShort(getResources().getString(R.string.phone_not_correct));
                }
                break;
            case R.id.checked_img:
                // Flips the agreement flag and swaps the checkbox image to match it.
                if (isAgreement){
                    checked.setImageResource(R.mipmap.checked_no);
                    isAgreement=false;
                }else {
                    checked.setImageResource(R.mipmap.checked_yes);
                    isAgreement=true;
                }
                break;
            case R.id.aggrement_tv:
                // Opens WrapActivity with tag 1 and the agreement article id, which is read from
                // the config preferences under register_agreement_id.
                startActivity(new Intent(this, WrapActivity.class).putExtra("tag", 1)
                        .putExtra("article_id", Utils.getSPString(context, "config", "register_agreement_id")));
                break;
            case R.id.back_iv:
                finish();
                break;
            case R.id.register_tv:
                register();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so timer ticks stop posting to the handler once the screen is gone.
        if (timer != null)
            timer.cancel();
    }
}
