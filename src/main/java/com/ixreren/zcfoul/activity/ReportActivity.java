/*
 * Lets the user report a comment. The comment_id comes from the launching intent, six reason
 * labels act as a single-choice group, and submit sends the chosen label's text with the comment
 * id to the report endpoint. chooseReason keeps content in step with the highlighted label.
 * reportComment reads the status code of the reply to close the screen, show the offline dialog,
 * sign out a banned account, or show the server message.
 */
package com.ixreren.zcfoul.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.RegisterInfo;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

//举报评论
public class ReportActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView toolBarTitle, reasonTextView1, reasonTextView2, reasonTextView3, reasonTextView4, reasonTextView5, reasonTextView6,submitTextView;
    private List<TextView> textViewList = new ArrayList<>();
    /**
     * Reason sent if submit is tapped before any label is chosen. chooseReason overwrites it with
     * the picked label's text.
     */
    private String content = "广告垃圾信息";
    private AsyncHttpClient client= Utils.getClient();
    /**
     * Replaced in onCreate by the intent extra, which is null when the launching intent has no
     * comment_id.
     */
    private String comment_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_report);
        comment_id=getIntent().getStringExtra("comment_id");
    }

    @Override
    public void initView() {
        toolBarTitle = (TextView) findViewById(R.id.tool_bar_title_tv);
        toolBarTitle.setText("举报");
        findViewById(R.id.back_iv).setOnClickListener(this);
        reasonTextView1 = (TextView) findViewById(R.id.report_reason_tv1);
        reasonTextView2 = (TextView) findViewById(R.id.report_reason_tv2);
        reasonTextView3 = (TextView) findViewById(R.id.report_reason_tv3);
        reasonTextView4 = (TextView) findViewById(R.id.report_reason_tv4);
        reasonTextView5 = (TextView) findViewById(R.id.report_reason_tv5);
        reasonTextView6 = (TextView) findViewById(R.id.report_reason_tv6);
        submitTextView= (TextView) findViewById(R.id.submit_tv);
        submitTextView.setOnClickListener(this);
        reasonTextView1.setOnClickListener(this);
        reasonTextView2.setOnClickListener(this);
        reasonTextView3.setOnClickListener(this);
        reasonTextView4.setOnClickListener(this);
        reasonTextView5.setOnClickListener(this);
        reasonTextView6.setOnClickListener(this);
        // The order of this list is the index order onClick uses: report_reason_tv1 is index 0 and
        // report_reason_tv6 is index 5.
        textViewList.add(reasonTextView1);
        textViewList.add(reasonTextView2);
        textViewList.add(reasonTextView3);
        textViewList.add(reasonTextView4);
        textViewList.add(reasonTextView5);
        textViewList.add(reasonTextView6);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_tv:
                // content starts non-empty and is only ever replaced by a label's text, so this
                // check skips the request only when a chosen label's text is empty.
                if (!content.equals("")) {
                    reportComment(comment_id,content);
                }
                break;
            case R.id.back_iv:
                finish();
                break;
            case R.id.report_reason_tv1:
                chooseReason(0);
                break;
            case R.id.report_reason_tv2:
                chooseReason(1);
                break;
            case R.id.report_reason_tv3:
                chooseReason(2);
                break;
            case R.id.report_reason_tv4:
                chooseReason(3);
                break;
            case R.id.report_reason_tv5:
                chooseReason(4);
                break;
            case R.id.report_reason_tv6:
                chooseReason(5);
                break;
            default:
                break;
        }
    }

    /**
     * Walks all six labels. The one at pos gets the red border and text colour and supplies
     * content, and every other label is reset to the grey style, so exactly one stays highlighted.
     * For example, chooseReason(2) highlights report_reason_tv3 and greys the other five.
     */
    private void chooseReason(int pos) {
        for (int i = 0; i < textViewList.size(); i++) {
            if (pos == i) {
                textViewList.get(i).setBackgroundResource(R.drawable.red_border_white_inner__bcg);
                textViewList.get(i).setTextColor(Color.parseColor("#e02d28"));
                content = textViewList.get(i).getText().toString();
            } else {
                textViewList.get(i).setBackgroundResource(R.drawable.gray_border_white_inner__bcg);
                textViewList.get(i).setTextColor(Color.parseColor("#2d2d2d"));
            }
        }
    }


    //举报评论
    private void reportComment(String comment_id,String content) {
        // The reason text is appended to the query string as it stands, after comment_id.
        String HTTP_URL=HTTPURL.comment_report+Utils.getPublicParameter(context)+"&comment_id="+comment_id+"&content="+content;
        Log.e("666","举报评论--HTTPURL=="+HTTP_URL);
        client.get(HTTP_URL, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RegisterInfo registerInfo= JSON.parseObject(responseString,RegisterInfo.class);
                // Status 0 closes the screen after the success toast, and 3 opens the offline
                // dialog. Status 6 clears the login, opens the login screen and closes this one.
                // Any other status shows the server message and leaves the form open for another
                // try.
                if (registerInfo.getStatus()==0){
                    Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else if (registerInfo.getStatus()==3){
                    showOfflineDialog(context,registerInfo.getLast_login_time(),registerInfo.getDevice_name());
                }else if (registerInfo.getStatus()==6){
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(ReportActivity.this, LoginActivity.class));
                    finish();
                }else {
                    Toast.makeText(context,registerInfo.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
