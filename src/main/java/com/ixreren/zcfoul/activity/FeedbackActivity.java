/*
 * Collects a feedback text and an optional contact, then sends both to the feedback endpoint. The
 * submit button is enabled only while the content box holds non-blank text. On click, the contact
 * is checked as a phone number, or as an email if it contains "@", and the network must be up
 * before submit_feedback runs. submit_feedback shows a loading view, sends the request, and acts
 * on the status code in the server's JSON reply. The loading view is hidden once the request
 * finishes.
 */
package com.ixreren.zcfoul.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.RegisterInfo;
import com.ixreren.zcfoul.utils.NetUtils;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity {


    private EditText contents;
    private EditText phone;
    private Button bto;
    /**
     * Obtained from Utils.getClient() when the activity is constructed; it carries the feedback
     * request.
     */
    private AsyncHttpClient client = Utils.getClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initView() {

        // The back icon closes the screen without sending anything.
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contents = (EditText) findView(R.id.content_edt);
        phone = (EditText) findView(R.id.edit_phone);
        bto = (Button) findView(R.id.opinion_commit);

        // Only afterTextChanged does any work; the other two callbacks are required by TextWatcher
        // and left empty.
        contents.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Content is trimmed before the check, so spaces or newlines alone keep the button
                // disabled and grey. Any other character enables it and switches to the red
                // background.
                if (contents.getText().toString().trim().equals("")) {
                    bto.setEnabled(false);
                    bto.setBackgroundResource(R.drawable.opinion_corners_no_bcg);
                } else {
                    bto.setEnabled(true);
                    bto.setBackgroundResource(R.drawable.red_corners_bcg);
                }
            }
        });
        bto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty contact skips validation and submits directly. A non-empty one must
                // pass one of the two format checks.
                if (!phone.getText().toString().equals("")) {
                    if (Utils.isPhone(phone.getText().toString())) {
                        if (NetUtils.isConnected(FeedbackActivity.this)) {
                            submit_feedback(contents.getText().toString(),
                                    phone.getText().toString());
                        } else {
                            toastShort("网络无连接，请重新连接网络");
                        }
                    } else {
                        if (phone.getText().toString().contains("@")) {
                            if (Utils.isEmail(phone.getText().toString())) {
                                if (NetUtils.isConnected(FeedbackActivity.this)) {
                                    submit_feedback(contents.getText().toString(),
                                            phone.getText().toString());
                                } else {
                                    toastShort("网络无连接，请重新连接网络");
                                }
                            } else {
                                toastShort("邮箱格式有误,请重新输入");
                            }
                        } else {
                            toastShort("手机号格式有误,请重新输入");
                        }
                    }
                } else {

                    // With no contact given, only the network check stands between the click and
                    // the request.
                    if (NetUtils.isConnected(FeedbackActivity.this)) {
                        submit_feedback(contents.getText().toString(),
                                phone.getText().toString());
                    } else {
                        toastShort("网络无连接，请重新连接网络");
                    }
                }

            }
        });
    }

    /**
     * 提交反馈
     */
    private void submit_feedback(String content, String phone) {
        // The loading view shown here is hidden in onFinish, whatever the outcome.
        showLoadingView(this, "提交中...");
        // Utils.getPublicParameter supplies the common query string appended to the feedback
        // endpoint.
        String url = HTTPURL.submit_feedback + Utils.getPublicParameter(FeedbackActivity.this);
        // The user's text goes in RequestParams, which the client encodes after it has decoded
        // and re-encoded the URL itself.
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("contact_info", phone);
        TLog("666", "提交反馈==" + url);
        // Sent as GET, so content and contact_info end up in the query string.
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                toastShort("提交失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Status 0 means success, 3 opens the offline dialog, and 6 means the account is
                // banned. Any other status shows the server's message and keeps the screen open
                // for another try.
                RegisterInfo info = JSON.parseObject(responseString, RegisterInfo.class);
                if (info.getStatus() == 0) {
                    toastShort("感谢您的反馈");
                    finish();
                } else if (info.getStatus() == 3) {
                    // The dialog receives the last login time and device name taken from the
                    // reply.
                    showOfflineDialog(FeedbackActivity.this, info.getLast_login_time(), info.getDevice_name());
                } else if (info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    // A banned account is logged out, the login screen is opened, and this screen
                    // is closed.
                    Utils.exitLogin(FeedbackActivity.this);
                    startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(info.getMessage());
                }

            }

            @Override
            public void onFinish() {
                // Runs after either onSuccess or onFailure, so the loading view never stays up.
                super.onFinish();
                hide();
            }
        });

    }
}
