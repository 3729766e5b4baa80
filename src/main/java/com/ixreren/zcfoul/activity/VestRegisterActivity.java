/*
 * Registration screen: it collects an account name and password, checks them locally, then posts
 * them with device details from shared preferences to the register endpoint. On success it stores
 * the returned user id and token, sets login flags and finishes with result code 2. The register
 * button is disabled while a request is in flight, and the response callbacks enable it again.
 */
package com.ixreren.zcfoul.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseAppCompatActivity;
import com.ixreren.zcfoul.http.URL;
import com.ixreren.zcfoul.model.RegisterInfo;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

/**
 * 注册界面
 */
public class VestRegisterActivity extends BaseAppCompatActivity {

	private AsyncHttpClient client = Utils.getClient();
	private TextView toQQ, userAgreement;
	private EditText account, pass_word;
	private Button register;

	/**
	 * Hold the trimmed values from the last register tap, which are then passed to registerInfo.
	 */
	private String phone_num = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vest_register);
		context = this;
		init();
	}

	private void init() {
		toQQ = (TextView) findViewById(R.id.to_qq_tv);
		toQQ.setText(Utils.getSPString(context, "config", "service_qq"));
		toQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Builds a chat deep link from the service contact id stored under "config".
					// If no installed app handles the link, startActivity throws and the catch
					// shows the install prompt.
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + Utils.getSPString(context, "config", "service_qq") + "&version=1";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					showMessage("您还没有安装QQ，请安装QQ再与我们联系");
				}
			}
		});

		findViewById(R.id.back_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		account = (EditText) findViewById(R.id.account_tv);
		pass_word = (EditText) findViewById(R.id.password_tv);

		Utils.setEditTextInhibitInputSpeChat(account);
		Utils.setEditTextInhibitInputSpeChat(pass_word);
		// Length filters cap input at 16 characters for the account and 20 for the password; extra
		// typed characters are dropped.
		account.setFilters(new InputFilter[]{this, new InputFilter.LengthFilter(16)});
		pass_word.setFilters(new InputFilter[]{this, new InputFilter.LengthFilter(20)});//设置密码长度为20
		userAgreement = (TextView) findViewById(R.id.user_agreement);
		userAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, WrapActivity.class).putExtra("tag", 1)
						.putExtra("article_id", Utils.getSPString(context, "config", "register_agreement_id")));
			}
		});
		userAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		userAgreement.getPaint().setAntiAlias(true);//抗锯齿
		userAgreement.setText(Html.fromHtml("用户协议"));
		register = (Button) findViewById(R.id.register_button);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				phone_num = account.getText().toString().trim();
				password = pass_word.getText().toString().trim();
				// Checks run in order and only the first failure is shown, so account "ab" with
				// password "123" reports only the password error. Because the values are trimmed
				// first, the space checks catch only inner spaces: " abc d " becomes "abc d" and
				// is rejected.
				if (!(password.length() >= 6)) {
					showMessage("密码不正确");
				} else if (password.contains(" ")) {
					showMessage("密码中含有空格");
				} else if (!(phone_num.length() >= 4)) {
					showMessage("账户名不少于4个字符");
				} else if (phone_num.contains(" ")) {
					showMessage("账户名中含有空格");
				} else {
					// The account name is sent as user_name, while phone and code go out empty.
					registerInfo("", phone_num, password, "");
					// Disabling the button blocks repeat submits until the request finishes.
					register.setClickable(false);
				}
			}
		});
	}


	//开始注册
	private void registerInfo(String phone, String user_name, String password, String code) {
		// Shared public parameters are appended to the register URL; the form fields go in the
		// POST body.
		String url = URL.register + Utils.getVestPublicParameter(context);
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("user_name", user_name);
		params.put("password", password);
		params.put("code", code);
		params.put("device_name", Utils.getSPString(context, "phone_info", "phone_name"));
		params.put("device_token", Utils.getSPString(context, "phone_info", "device_token"));
		params.put("channel", Utils.getSPString(context, "phone_info", "channel_name"));
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showMessage("网络异常");
				register.setClickable(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				RegisterInfo info = JSON.parseObject(responseString, RegisterInfo.class);
				// Status 0 with a non-null token counts as success. Status 3 opens the offline
				// dialog with the last login time and device name, and any other status shows the
				// server's message.
				if (info.getStatus() == 0 && info.getData().getToken() != null) {
					Utils.setSP(context, "user_id", info.getData().getUser_id(), "user_info");
					Utils.setSP(context, "token", info.getData().getToken(), "user_info");

					Utils.setBoolean(context, "isLogin", true, "user_info");
					Utils.setBoolean(context, "isBind", true, "");
					showMessage("注册成功");
					// Result code 2 tells the calling screen that registration succeeded and the
					// user is now logged in.
					setResult(2);
					finish();
				} else if (info.getStatus() == 3) {
					showOfflineDialog(VestRegisterActivity.this, info.getLast_login_time(), info.getDevice_name());
				} else {
					showMessage(info.getMessage());
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the button is re-enabled
				// whatever the outcome, even when onFailure has already done so.
				register.setClickable(true);
			}
		});
	}
}
