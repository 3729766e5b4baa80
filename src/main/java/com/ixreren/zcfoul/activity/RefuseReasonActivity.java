/*
 * Shows why a submitted article was rejected. The article_id from the launching intent is sent to
 * the rejection-reason endpoint, and the reason and time in the reply fill two text views. A
 * button opens ContributeActivity for the same article with request code 601. A 602 result from
 * that screen closes this one as well.
 */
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

//拒绝审核原因
public class RefuseReasonActivity extends BaseActivity {

    private Context context;
    private AsyncHttpClient client = Utils.getClient();
    private TextView contents,time;
    private String article_id;
    private TextView suggest_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        // This is read before the layout is set. If the extra is absent, article_id stays null,
        // and string concatenation then puts the text "null" into both the request URL and the
        // edit intent.
        article_id=getIntent().getStringExtra("article_id");
        setContentView(R.layout.activity_refuse_reason);
    }

    @Override
    public void initView() {
        findView(R.id.back_i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contents= (TextView) findView(R.id.reason_contents);
        time= (TextView) findView(R.id.reason_time);
        suggest_tv= (TextView) findView(R.id.xiugai_tv);
        //驳回原因
        reason_for_rejection();
        //修改后重新投稿
        suggest_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tag 1 and the same article_id are passed on to ContributeActivity. The request
                // code 601 is the one onActivityResult checks for.
                startActivityForResult(new Intent(context,ContributeActivity.class).putExtra("article_id",article_id).putExtra("tag",1),601);
            }
        });
    }

    //驳回原因
    private void reason_for_rejection() {
        // article_id is joined with & after the shared parameters returned by
        // Utils.getPublicParameter.
        String HTTP_URL=HTTPURL.reason_for_rejection+Utils.getPublicParameter(context)+"&article_id="+article_id;
        TLog("666","查看驳回原因=="+HTTP_URL);
        client.get(HTTP_URL, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a network failure only a toast appears, and the reason and time views keep
                // their layout text.
                toastShort("网络异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                UserInfo userInfo= JSON.parseObject(responseString,UserInfo.class);
                // Status 0 fills the two views, and 3 shows the offline dialog with the other
                // login's time and device. Status 6 means a banned account: the stored login is
                // cleared, the login screen opens and this one closes. Any other status shows the
                // server message.
                if (userInfo.getStatus()==0){
                    contents.setText(userInfo.getData().getReason());
                    time.setText(userInfo.getData().getTime());
                }else if (userInfo.getStatus()==3) {
                    showOfflineDialog(context,userInfo.getLast_login_time(),userInfo.getDevice_name());
                }else if (userInfo.getStatus()==6){
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(RefuseReasonActivity.this, LoginActivity.class));
                    finish();
                }else {
                    toastLong(userInfo.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 601 returning result 602 closes this screen. Any other result, including
        // backing out of the editor, comes back here with the old reason still shown.
        if (requestCode==601&&resultCode==602){
            finish();
        }
    }
}
