/*
 * Fetches one article by the article_id extra and shows its title in the toolbar and its HTML body
 * in a WebView. onCreate reads the id, and initView finds the views and then starts the request,
 * so the response handler always has both views assigned. A loading view covers the request and is
 * hidden in onFinish after success or failure. A non-zero status leads to the offline dialog, a
 * forced logout to LoginActivity, or the server's message.
 */
package com.ixreren.zcfoul.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.ArticleContent;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

/**
 * 单页文章 (extras tag 1 = the registration agreement, article_id): the article's title and its
 * HTML content from article_content.
 */
public class WrapActivity extends BaseActivity {

    private Context context;
    /**
     * Created when the activity object is constructed, before onCreate runs.
     */
    private AsyncHttpClient client = Utils.getClient();
    private TextView title;
    private WebView webView;
    /**
     * Comes from the intent. If the caller passed no id, this is null and the request URL ends in
     * "article_id=null".
     */
    private String article_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        article_id = getIntent().getStringExtra("article_id");
        setContentView(R.layout.activity_wrap);
    }

    @Override
    public void initView() {
        findView(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findView(R.id.tool_bar_title_tv);
        webView = (WebView) findView(R.id.web_view);
        article_content();
    }

    //文章内容
    private void article_content() {
        // The article id goes after the public parameters as one more query pair, for example
        // "&article_id=12".
        String HTTP_URL = HTTPURL.article_content + Utils.getPublicParameter(context) + "&article_id=" + article_id;
        TLog("666", "单页文章==" + HTTP_URL);
        showLoadingView(context);
        client.get(HTTP_URL, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                toastShort("网络异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ArticleContent content = JSON.parseObject(responseString, ArticleContent.class);
                // Status 0 fills the page. Status 3 shows the offline dialog with the last login
                // time and device name. Status 6 is a banned account. Any other status only toasts
                // the server's message and leaves the page empty.
                if (content.getStatus() == 0) {
                    title.setText(content.getData().getTitle());
                    // With a null base URL, relative links in the content have nothing to resolve
                    // against. The string is rendered as UTF-8 HTML.
                    webView.loadDataWithBaseURL(null, content.getData().getContent(), "text/html", "utf-8", null);
                } else if (content.getStatus() == 3) {
                    showOfflineDialog(context, content.getLast_login_time(), content.getDevice_name());
                } else if (content.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    // The login is cleared before LoginActivity starts, and finish() removes this
                    // page so back cannot return to it.
                    Utils.exitLogin(context);
                    startActivity(new Intent(WrapActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(content.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either callback, so the loading view never stays up after a network
                // failure.
                hide();
            }
        });
    }
}
