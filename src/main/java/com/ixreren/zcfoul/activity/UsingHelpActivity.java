/*
 * Shows a help article list with a feedback link. onCreate requests article type "3", page "1" and
 * MyData.USING_HELP_PAGE_NUM items; a status 0 reply with items fills UsingHelpListAdapter and
 * attaches it to the list view. Status 3 opens the offline dialog, status 6 clears the login and
 * moves to LoginActivity, and other statuses show the server message. The feedback link opens
 * FeedbackActivity for a logged-in user and LoginActivity otherwise.
 */
package com.ixreren.zcfoul.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.adapter.UsingHelpListAdapter;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.ArticleList;
import com.ixreren.zcfoul.utils.MyData;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 使用帮助
 */

public class UsingHelpActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    /*********** 回退 ***********/
    private ImageView backImageView;

    /*********** 标题 ***********/
    private TextView toolBarTitle;

    private ListView listView;
    private UsingHelpListAdapter adapter;
    /**
     * Replaced as a whole by the reply's list, not appended to.
     */
    private List<ArticleList.DataBean> list = new ArrayList<>();
    private AsyncHttpClient client = Utils.getClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_using_help);

        // Only the first page is loaded here.
        getData("3", "1", MyData.USING_HELP_PAGE_NUM);
    }

    @Override
    public void initView() {
        // onSuccess uses listView and adapter, so this setup must have run before the reply
        // arrives.
        toolBarTitle = (TextView) findViewById(R.id.tool_bar_title_tv);
        toolBarTitle.setText("使用帮助");
        backImageView = (ImageView) findViewById(R.id.back_iv);
        backImageView.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new UsingHelpListAdapter(context);

        findViewById(R.id.feed_back_tv).setOnClickListener(this);
    }

    /**
     * Builds article_list + public parameters + "&type=3&page=1&page_num=" plus the page size for
     * the call in onCreate.
     */
    private void getData(String type, String page, int pageNum) {
        String url = HTTPURL.article_list + Utils.getPublicParameter(context) + "&type="
                + type + "&page=" + page + "&page_num=" + pageNum;
        TLog("666", "使用帮助---HTTPURL==" + url);
        // The loading view shown here is closed by hide() in onFinish, which runs after both
        // success and failure.
        showLoadingView(context);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ArticleList data = JSON.parseObject(responseString, ArticleList.class);
                if (data.getStatus() == 0) {
                    // An empty list keeps the previous data; on a first load it leaves the list
                    // view without an adapter.
                    if (data.getData().size() != 0) {
                        list = data.getData();
                        adapter.setListData(list);
                        listView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                } else if (data.getStatus() == 3) {
                    // Status 3 shows the offline dialog with the last login time and device name
                    // from the reply.
                    showOfflineDialog(context, data.getLast_login_time(), data.getDevice_name());
                } else if (data.getStatus() == 6) {
                    // Status 6 clears the local login, opens LoginActivity and closes this screen.
                    toastLong("账户被封停，无法使用，请联系客服。");
                    /*********** 后台封停，清空本地登录信息 ***********/
                    Utils.exitLogin(context);
                    startActivity(new Intent(UsingHelpActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(data.getMessage());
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
    public void onClick(View v) {
        switch (v.getId()) {
            /*********** 回退 ***********/
            case R.id.back_iv:
                finish();
                break;
            case R.id.feed_back_tv:
                // Feedback needs a logged-in user; otherwise the login screen opens instead.
                if (Utils.isLogin(context)) {
                    startActivity(new Intent(this, FeedbackActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }
}
