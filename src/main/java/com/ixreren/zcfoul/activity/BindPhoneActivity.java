/*
 * Binds a phone number to a third-party login: the user requests an SMS code, then submits the
 * phone number and code, which are sent with the platform type, open id and access token taken
 * from the launching Intent. A successful code request starts a one-second Timer whose ticks go
 * through the Handler to count down on the get-code button. A successful bind stores the login
 * flag, user id and token in the "user_info" preferences, posts events, sets result 201 and closes
 * the screen. Both requests branch on the response status (0 success, 3 offline dialog, 6 banned
 * account, otherwise the server message).
 */
package com.ixreren.zcfoul.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.model.RegisterInfo;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.MyData;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机界面
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView toolbarTitle;
    private EditText phoneEditText;
    private EditText codeEditText;
    private TextView getCodeTextView;
    private TextView submitTextView;

    private AsyncHttpClient client = Utils.getClient();
    private String phone_num = "";
    private String code = "";

    /**
     * Seconds left on the get-code countdown; startTime resets it and the handler decrements it
     * once per tick.
     */
    private int countdown = MyData.GET_CODE_TIME;
    private Timer timer = null;
    /**
     * Created on the main thread, so handleMessage runs there and may touch views. For example,
     * with GET_CODE_TIME 60 the first tick shows "60s"; the tick that sees 0 restores the label,
     * re-enables the button and cancels the timer, so a countdown lasts GET_CODE_TIME + 1 ticks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getCodeTextView.setText(countdown + "s");
            if (countdown == 0) {
                getCodeTextView.setText("获取验证码");
                getCodeTextView.setClickable(true);
                // The countdown is decremented after this check, so it ends at -1 until startTime
                // resets it.
                timer.cancel();
                timer = null;
            } else {
                getCodeTextView.setClickable(false);
            }
            countdown--;
        }
    };

    /**
     * Read from the "platform" extra, defaulting to 0, and sent as the type parameter; value 1
     * also triggers event 1011 after a successful bind.
     */
    private int tag = 0; //第三方绑定类型
    private String openId = "";
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        context = this;
        // The extras must be read here, before any click can call bindPhoneNum, because open_id
        // and token are sent verbatim; a missing extra leaves the field null.
        this.tag = getIntent().getIntExtra("platform", 0);
        this.openId = getIntent().getStringExtra("open_id");
        this.token = getIntent().getStringExtra("token");
    }

    @Override
    public void initView() {
        toolbarTitle = (TextView) findViewById(R.id.tool_bar_title_tv);
        toolbarTitle.setText("绑定手机");
        findViewById(R.id.back_iv).setOnClickListener(this);
        phoneEditText = (EditText) findViewById(R.id.phone_edt);
        codeEditText = (EditText) findViewById(R.id.message_code_edt);
        getCodeTextView = (TextView) findViewById(R.id.get_code_tv);
        submitTextView = (TextView) findViewById(R.id.submit_tv);

        submitTextView.setOnClickListener(this);
        getCodeTextView.setOnClickListener(this);
    }

    /**
     * 第三方平台手机号码绑定
     */
    private void bindPhoneNum(String phone_num, String code, int tag, String openId, String token) {
        // Submit stays disabled until onFinish, which stops a second bind request while one is in
        // flight.
        submitTextView.setClickable(false);
        // Parameters are joined into a GET query string as they are, without encoding, after the
        // shared public parameters; device name, device token and channel come from the
        // "phone_info" preferences.
        String url = HTTPURL.third_bind_user + Utils.getPublicParameter(context)
                + "&phone=" + phone_num + "&code=" + code + "&device_name=" + Utils.getSPString(context, "phone_info", "phone_name")
                + "&device_token=" + Utils.getSPString(context, "phone_info", "device_token") + "&type=" + tag
                + "&channel=" + Utils.getSPString(context, "phone_info", "channel_name") + "&open_id=" + openId
                + "&access_token=" + token;
        TLog("666", "第三方绑定手机号--HTTPURL==" + HTTPURL.third_bind_user);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Any status other than 0, 3 or 6 falls through to showing the server's message.
                RegisterInfo info = JSON.parseObject(responseString, RegisterInfo.class);
                if (info.getStatus() == 0) {
                    // Login state goes to "user_info" before the events are posted, so listeners
                    // that read the preferences see the new user id and token.
                    Utils.setBoolean(context, "isLogin", true, "user_info");
                    Utils.setSP(context, "user_id", info.getData().getUser_id(), "user_info");
                    Utils.setSP(context, "token", info.getData().getToken(), "user_info");
                    toastShort("绑定成功");
                    EventBusUtils.sendEvent(new EventBusEvent<>(1009));
                    if (tag == 1) {
                        EventBusUtils.sendEvent(new EventBusEvent<>(1011));
                    }
                    // Result code 201 tells the caller the bind succeeded.
                    setResult(201);
                    BindPhoneActivity.this.finish();
                } else if (info.getStatus() == 3) {
                    showOfflineDialog(BindPhoneActivity.this, info.getLast_login_time(), info.getDevice_name());
                } else if (info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    // For a banned account the stored login is cleared before the login screen
                    // opens, and this screen closes.
                    Utils.exitLogin(context);
                    startActivity(new Intent(BindPhoneActivity.this, LoginActivity.class));
                    BindPhoneActivity.this.finish();
                } else {
                    toastLong(info.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                submitTextView.setClickable(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_code_tv:
                // Only the trimmed phone is checked here, first for being empty and then with
                // Utils.isPhone; getCode sends 3 as the code type.
                phone_num = phoneEditText.getText().toString().trim();
                if (phone_num.equals("")) {
                    toastShort(getResources().getString(R.string.phone_empty));
                } else {
                    if (Utils.isPhone(phone_num))
                        getCode(phone_num, 3);
                    else
                        toastShort(getResources().getString(R.string.phone_not_correct));
                }
                break;
            case R.id.submit_tv:
                submit();
                break;
            case R.id.back_iv:
                finish();
                break;
        }
    }

    /**
     * Called only after the server reports a successful code request.
     */
    private void startTime() {
        getCodeTextView.setClickable(false);
        // A running timer is cancelled before the new one starts, so two timers never decrement
        // the same countdown.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        countdown = MyData.GET_CODE_TIME;
        // The first tick comes after one second and then every second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick re-disables the button on the UI thread, so a click enabled elsewhere
                // cannot restart the request mid-countdown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCodeTextView.setClickable(false);
                    }
                });
                // TimerTask runs on the timer's own thread, so the view update goes through the
                // handler.
                handler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    private void submit() {
        // The phone is trimmed but the code is not, so spaces in the code count toward its length.
        phone_num = phoneEditText.getText().toString().trim();
        code = codeEditText.getText().toString();
        if (phone_num.equals("")) {
            toastShort(getResources().getString(R.string.phone_empty));
        } else if (phone_num.length() != 11 || !Utils.isPhone(phone_num)) {
            toastShort(getResources().getString(R.string.phone_not_correct));
        } else if (code.equals("")) {
            toastShort(getResources().getString(R.string.code_empty));
        } else if (code.length() != 6) {
            toastShort(getResources().getString(R.string.code_not_enough));
        } else {
            bindPhoneNum(phone_num, code, tag, openId, token);
        }
    }

    private void getCode(String phone, int type) {
        // The button is disabled for the request; onFinish re-enables it, and the countdown ticks
        // disable it again.
        getCodeTextView.setClickable(false);
        // Phone and type are appended to the query string without encoding.
        String url = HTTPURL.get_validate_code + Utils.getPublicParameter(context) + "&phone=" + phone + "&type=" + type;
        TLog("666", "绑定手机--获取验证码--HTTPURL==" + url);
        showLoadingView(context);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RegisterInfo info = JSON.parseObject(responseString, RegisterInfo.class);
                if (info.getStatus() == 0) {
                    toastShort("验证码获取成功！");
                    // The countdown starts only on status 0, so a failed request leaves the button
                    // usable.
                    startTime();
                } else if (info.getStatus() == 3) {
                    showOfflineDialog(context, info.getLast_login_time(), info.getDevice_name());
                } else if (info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    startActivity(new Intent(BindPhoneActivity.this, LoginActivity.class));
                    BindPhoneActivity.this.finish();
                } else {
                    toastLong(info.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hide();
                // Runs after both success and failure, hiding the loading view from the start of
                // the request.
                getCodeTextView.setClickable(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the ticks after the screen is destroyed.
        if (timer != null)
            timer.cancel();
    }
}
