package com.ixreren.zcfoul.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.UserInfo;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

/**
 * 我的简介 (opened with no extras): the logged-in user's nickname and introduction from user_info;
 * logged out, login instead.
 */
public class MyIntroduceActivity extends BaseActivity {

    private Context context;
    private AsyncHttpClient client = Utils.getClient();
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (!Utils.isLogin(context)) {
            startActivity(new Intent(context, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_my_introduce);
    }

    @Override
    public void initView() {
        findView(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        content = (TextView) findView(R.id.content_tv);
        user_info();
    }

    //我的信息
    private void user_info() {
        String HTTP_URL = HTTPURL.user_info + Utils.getPublicParameter(context) + "&other_id=" + Utils.getSelfUserId(context);
        TLog("666", "我的简介==" + HTTP_URL);
        client.get(HTTP_URL, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                toastShort("网络异常");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                UserInfo userInfo = JSON.parseObject(s, UserInfo.class);
                if (userInfo.getStatus() == 0) {
                    String description = userInfo.getData().getDescription();
                    content.setText(userInfo.getData().getNick_name() + "\n\n"
                            + (description == null || description.equals("") ? "主人很懒,什么都没有留下" : description));
                } else if (userInfo.getStatus() == 3) {
                    showOfflineDialog(context, userInfo.getLast_login_time(), userInfo.getDevice_name());
                } else if (userInfo.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(MyIntroduceActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(userInfo.getMessage());
                }
            }
        });
    }
}
