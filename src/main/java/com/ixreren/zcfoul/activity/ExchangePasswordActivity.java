/*
 * Changes the logged-in user's password. Save reads all three password fields, checks them in
 * order (old, new, confirmation: non-empty, at least six characters, confirmation equal to new)
 * and, if they pass, posts the old and new passwords through Utils.refusePercent to the
 * edit-password endpoint. The response status decides the outcome: 0 closes the screen, 3 shows
 * the offline dialog, 6 logs out and opens the login screen, any other status shows the server
 * message. "Forgot password" opens FindPasswordActivity for a result, and this screen closes when
 * that returns result 101.
 */
package com.ixreren.zcfoul.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

public class ExchangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private TextView toolBarTitle;
    private ImageView isShowPassword;
    private EditText origialPasswordEditText;
    private EditText newPasswordEditText;
    private EditText repeatPasswordEditText;
    private TextView forgetPasswordTextView;
    private TextView saveTextView;

    /**
     * True while the original password is masked, so the next tap on the eye icon reveals it; only
     * the original password field is toggled.
     */
    private boolean isShow = true;
    private String oldPass = "";
    private String newPass = "";
    private String repeatPass = "";

    private AsyncHttpClient client = Utils.getClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_exchange_password);

    }

    @Override
    public void initView() {
        toolBarTitle = (TextView) findViewById(R.id.tool_bar_title_tv);
        toolBarTitle.setText("修改密码");
        findViewById(R.id.back_iv).setOnClickListener(this);
        isShowPassword = (ImageView) findViewById(R.id.is_show_password_img);
        origialPasswordEditText = (EditText) findViewById(R.id.origial_password_edt);
        newPasswordEditText = (EditText) findViewById(R.id.new_password_edt);
        repeatPasswordEditText = (EditText) findViewById(R.id.resure_password_edt);
        saveTextView = (TextView) findViewById(R.id.save_tv);
        forgetPasswordTextView = (TextView) findViewById(R.id.forget_password_tv);

        saveTextView.setOnClickListener(this);
        forgetPasswordTextView.setOnClickListener(this);
        isShowPassword.setOnClickListener(this);

    }

    /**
     * Save stays disabled from here until onFinish, so repeated taps cannot send overlapping
     * requests.
     */
    private void exchangePassword(String oldPass, String newPass) {
        saveTextView.setClickable(false);
        // Only the public parameters go in the URL; the passwords travel as POST form parameters.
        String url = HTTPURL.edit_password + Utils.getPublicParameter(context);
        RequestParams params = new RequestParams();
        params.put("old_password", oldPass);
        params.put("new_password", newPass);
        TLog("666", "用户修改密码--HTTPURL==" + HTTPURL.edit_password);
        showLoadingView(context, "数据提交中");
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ExchangePasswordActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The status decides the branch; any code other than 0, 3 or 6 shows the server's
                // message.
                RegisterInfo info = JSON.parseObject(responseString, RegisterInfo.class);
                if (info.getStatus() == 0) {
                    toastShort("密码修改成功");
                    ExchangePasswordActivity.this.finish();
                } else if (info.getStatus() == 3) {
                    showOfflineDialog(ExchangePasswordActivity.this, info.getLast_login_time(), info.getDevice_name());
                } else if (info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    // For a banned account the stored login is cleared before the login screen
                    // opens.
                    Utils.exitLogin(context);
                    startActivity(new Intent(ExchangePasswordActivity.this, LoginActivity.class));
                    ExchangePasswordActivity.this.finish();
                } else {
                    toastLong(info.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the loading view always closes and
                // save is re-enabled.
                hide();
                saveTextView.setClickable(true);
            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failure is shown, e.g. an empty old password
     * is reported even if the new fields do not match.
     */
    private void exchangePassword() {
        // Passwords are not trimmed, so spaces count toward the six-character minimum.
        oldPass = origialPasswordEditText.getText().toString();
        newPass = newPasswordEditText.getText().toString();
        repeatPass = repeatPasswordEditText.getText().toString();
        if (oldPass.equals("")) {
            toastShort(getResources().getString(R.string.original_password_empty));
        } else if (oldPass.length() < 6) {
            toastShort(getResources().getString(R.string.password_lendth_not_enough));
        } else if (newPass.equals("")) {
            toastShort(getResources().getString(R.string.new_password_empty));
        } else if (newPass.length() < 6) {
            toastShort(getResources().getString(R.string.password_lendth_not_enough));
        } else if (repeatPass.equals("")) {
            toastShort(getResources().getString(R.string.sure_password_empty));
        } else if (repeatPass.length() < 6) {
            toastShort(getResources().getString(R.string.password_lendth_not_enough));
        } else if (repeatPass.equals(newPass)) {
            // Only old and new are sent, each passed through Utils.refusePercent first; the
            // confirmation is used only for the local match.
            exchangePassword(Utils.refusePercent(oldPass), Utils.refusePercent(newPass));
        } else {
            toastShort(getResources().getString(R.string.password_not_match));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                this.finish();
                break;
            case R.id.is_show_password_img:
                // Both branches move the cursor to the end, because changing the transformation
                // method would otherwise move it.
                if (isShow) {
                    isShowPassword.setImageDrawable(getResources().getDrawable(R.mipmap.open_eye));
                    origialPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    origialPasswordEditText.setSelection(origialPasswordEditText.getText().toString().length());
                    isShow = !isShow;
                } else {
                    isShowPassword.setImageDrawable(getResources().getDrawable(R.mipmap.close_eye));
                    origialPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    origialPasswordEditText.setSelection(origialPasswordEditText.getText().toString().length());
                    isShow = !isShow;
                }
                break;
            case R.id.save_tv:
                exchangePassword();
                break;
            case R.id.forget_password_tv:
                // Request code 100 pairs with the check in onActivityResult.
                startActivityForResult(new Intent(context, FindPasswordActivity.class), 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 101 from the forgot-password screen closes this one; other results leave it
        // open.
        if (requestCode == 100 && resultCode == 101) {
            this.finish();
        }
    }
}
