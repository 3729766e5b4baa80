/*
 * Resets a password with an SMS code: the user requests a code, then submits phone, code and new
 * password. getCode asks the server to send a code and, on a status-0 reply, startTime runs a
 * one-second countdown on the code button. A Timer thread sends one message per second to a
 * main-thread Handler, which updates the label and re-enables the button at zero. findPassword()
 * validates the three fields in order and passes them to the overloaded findPassword, which posts
 * them and returns result 101 on success. A contact link dials the stored service number once the
 * CALL_PHONE permission is granted.
 */
package com.ixreren.zcfoul.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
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

/**
 * 找回密码页面
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEditText;//电话
    private EditText passWordEditText;//密码
    private EditText codeEditText;//验证码
    private TextView submitTextView;//提交按钮
    private TextView getCodeTextView;//获取验证码
    private AsyncHttpClient client = Utils.getClient();
    private boolean canClickable1 = false;
    /**
     * These three fields keep the most recently read input values between onClick, findPassword()
     * and getCode.
     */
    private String phone_num = "";
    private String code = "";
    private String password = "";
    private ImageView backImageView;
    /**
     * Seconds left in the code countdown. startTime resets it and the Handler decrements it once
     * per tick.
     */
    private int countdown = MyData.GET_CODE_TIME;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_find_password);
    }

    @Override
    public void initView() {
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.contact_server_tv).setOnClickListener(this);
        passWordEditText = (EditText) findViewById(R.id.password_edt);
        phoneEditText = (EditText) findViewById(R.id.phone_edt);
        codeEditText = (EditText) findViewById(R.id.message_code_edt);
        submitTextView = (TextView) findViewById(R.id.submit_tv);
        getCodeTextView = (TextView) findViewById(R.id.get_code_tv);
        backImageView = (ImageView) findViewById(R.id.back_iv);
        submitTextView.setOnClickListener(this);
        getCodeTextView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
    }


    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast appears. The
     * phone and password are trimmed but the code is not, so a code with spaces fails the length
     * test.
     */
    private void findPassword() {
        phone_num = phoneEditText.getText().toString().trim();
        password = passWordEditText.getText().toString().trim();
        code = codeEditText.getText().toString();

        if (phone_num.equals("")) {
            toastShort(getResources().getString(R.string.phone_empty));
            return;
        }
        // Both conditions apply: the number must be exactly 11 characters and also pass
        // Utils.isPhone.
        if (phone_num.length() != 11 || !Utils.isPhone(phone_num)) {
            toastShort(getResources().getString(R.string.phone_not_correct));
            return;
        }
        if (code.equals("")) {
            toastShort(getResources().getString(R.string.code_empty));
            return;
        }
        // The code must be exactly 6 characters; 5 or 7 are both rejected.
        if (code.length() != 6) {
            toastShort(getResources().getString(R.string.code_not_enough));
            return;
        }
        if (password.equals("")) {
            toastShort(getResources().getString(R.string.password_empty));
            return;
        }
        if (password.length() < 6) {
            toastShort(getResources().getString(R.string.password_lendth_not_enough));
            return;
        }
        // The password goes through Utils.refusePercent before it is sent; phone and code are sent
        // as entered.
        findPassword(phone_num, Utils.refusePercent(password), code);
    }


    /**
     * Disabling the button first blocks repeated taps while the request is in flight. The phone
     * and type values are concatenated into the query string.
     */
    private void getCode(String num, int type) {
        getCodeTextView.setClickable(false);
        String url = HTTPURL.get_validate_code + Utils.getPublicParameter(context) + "&phone=" + num + "&type=" + type;
        TLog("666", "用户找回密码--获取验证码--HTTPURL==" + url);
        showLoadingView(context, "验证码获取中");

        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(FindPasswordActivity.this,
                        "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                RegisterInfo info = JSON.parseObject(responseBody, RegisterInfo.class);
                if (info.getStatus() == 0) {
                    toastShort("验证码获取成功！");
                    // The countdown starts only on status 0. Failures leave the button for
                    // onFinish to re-enable.
                    startTime();
                } else if (info.getStatus() == 3) {
                    showOfflineDialog(FindPasswordActivity.this, info.getLast_login_time(), info.getDevice_name());
                } else if (info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(FindPasswordActivity.this.context);
                    startActivity(new Intent(FindPasswordActivity.this,LoginActivity.class));
                    finish();
                } else {
                    toastLong(info.getMessage());
                    getCodeTextView.setClickable(true);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                hide();
                // Re-enables the button after every outcome. During a countdown, each tick turns
                // it off again.
                getCodeTextView.setClickable(true);
            }
        });
    }
    /**
     * Stays null until the first successful code request, which is why both startTime and
     * onDestroy check for null.
     */
    private Timer timer = null;
    /**
     * Created while the activity is being constructed, so messages are handled on the main thread
     * where the TextView can be touched. Each tick shows the current value and then decrements it.
     * For example, starting from 3, the ticks show "3s", "2s" and "1s", then at 0 the label resets
     * and the timer is cancelled.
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

    private void startTime() {
        getCodeTextView.setClickable(false);
        // Cancels any countdown already running, so two timers never decrement countdown at once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        //设置初始时间
        countdown = MyData.GET_CODE_TIME;
        //設置間隔是1秒
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's background thread, so UI changes must be
                // posted back to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCodeTextView.setClickable(false);
                    }
                });
                handler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    private void findPassword(String phone, String password, String code) {
        // Blocks double submission; onFinish turns it back on whether the post succeeds or fails.
        submitTextView.setClickable(false);
        String url = HTTPURL.find_password + Utils.getPublicParameter(context);
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("password", password);
        params.put("code", code);
        // 日志中不输出密码
        TLog("666", "用户找回密码---HTTPURL==" + url);
        showLoadingView(context, "数据提交中");

        // Sent as POST, so the new password travels in the request body rather than in the logged
        // URL.
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(FindPasswordActivity.this,
                        "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                RegisterInfo info = JSON.parseObject(responseBody, RegisterInfo.class);
                if (info.getStatus() == 0) {
                    // Result code 101 tells the activity that opened this screen that the reset
                    // succeeded.
                    setResult(101);
                    toastShort("密码找回成功！");
                    finish();
                } else if (info.getStatus() == 3) {
                    showOfflineDialog(FindPasswordActivity.this, info.getLast_login_time(), info.getDevice_name());
                } else if (info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(FindPasswordActivity.this.context);
                    startActivity(new Intent(FindPasswordActivity.this,LoginActivity.class));
                    finish();
                } else {
                    toastLong(info.getMessage());
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                hide();
                submitTextView.setClickable(true);

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_tv:
                // Only the phone is needed to request a code. Unlike the submit check, the
                // 11-character length test is not applied here.
                phone_num = phoneEditText.getText().toString().trim();
                if (phone_num.equals("")) {
                    toastShort(getResources().getString(R.string.phone_empty));
                    return;
                }
                if (Utils.isPhone(phone_num)) {
                    getCode(phone_num, 2);
                } else {
                    toastShort(getResources().getString(R.string.phone_not_correct));
                }
                break;
            case R.id.submit_tv:
                findPassword();//找回密码
                break;
            case R.id.back_iv:
                finish();
                break;
            case R.id.contact_server_tv:
                requestPermission();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from reaching the Handler after the screen is gone.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is what onRequestPermissionsResult matches on to continue with the
            // call.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    1);
        } else {
            // The number is read from the "config" store under "service_phone" through
            // Utils.getSPString.
            call(Utils.getSPString(context, "config", "service_phone"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty grantResults, which happens when the request is interrupted, counts as
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call(Utils.getSPString(context, "config", "service_phone"));
                } else {
                    Toast.makeText(this, "电话权限被拒绝了", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void call(String phone_num) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_num));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
