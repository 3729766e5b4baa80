/*
 * Shows the result of a test together with either the ranking list or the user's own score list.
 * onCreate reads the "type", "num" and "delay" extras, and init shows num correct answers and a
 * score of num * 10 before choosing a list. Type 1 loads the ranking from cg_rank_list; any other
 * type loads the user's scores from cg_my_integral, after a one-second wait unless delay is 101.
 * Both loaders share the same status handling and switch between their list and the no-data panel,
 * and each tab label reloads its list on every tap.
 */
package com.ixreren.zcfoul.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.adapter.MyScoreAdapter;
import com.ixreren.zcfoul.adapter.TotalScoreAdapter;
import com.ixreren.zcfoul.base.BaseAppCompatActivity;
import com.ixreren.zcfoul.http.URL;
import com.ixreren.zcfoul.model.MyScore;
import com.ixreren.zcfoul.model.TotalScore;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class VestTotalDataActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private TextView totalScoreTextView, myScoreTextView, tag1, tag2, rightNum, score;
    private ListView listView1, listView2;
    private AsyncHttpClient client = Utils.getClient();
    private TotalScoreAdapter adapter1;
    private MyScoreAdapter adapter2;
    private List<TotalScore.DataBean> list1;
    private List<MyScore.DataBean> list2;
    /**
     * All default to 0 when the extra is missing; VestTestActivity passes type 2 and no delay, so
     * it gets the user's own list after the one-second wait.
     */
    private int type = 0, num, delay = 0;
    private RelativeLayout noDataRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_data);
        context = this;
        type = getIntent().getIntExtra("type", 0);
        num = getIntent().getIntExtra("num", 0);
        delay = getIntent().getIntExtra("delay", 0);
        init();

    }

    private void init() {
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rightNum = (TextView) findViewById(R.id.right_num_tv);
        score = (TextView) findViewById(R.id.score_tv);

        // E.g. num 3 shows "3" and "30", the same pos * 10 the test uploads.
        rightNum.setText(num + "");
        score.setText(num * 10 + "");
        totalScoreTextView = (TextView) findViewById(R.id.total_score_tv);
        myScoreTextView = (TextView) findViewById(R.id.my_score_tv);
        totalScoreTextView.setOnClickListener(this);
        myScoreTextView.setOnClickListener(this);
        tag1 = (TextView) findViewById(R.id.tv1);
        tag2 = (TextView) findViewById(R.id.tv2);
        listView1 = (ListView) findViewById(R.id.listview1);
        listView2 = (ListView) findViewById(R.id.listview2);
        adapter1 = new TotalScoreAdapter(this);
        adapter2 = new MyScoreAdapter(this);
        noDataRL = (RelativeLayout) findViewById(R.id.no_data_rl);
        // Stays hidden until a loader finds an empty list.
        noDataRL.setVisibility(View.INVISIBLE);

        // Type 1 opens on the ranking; all other values open on the user's own scores.
        if (type == 1) {
            listView1.setVisibility(View.VISIBLE);
            listView2.setVisibility(View.INVISIBLE);
            tag1.setVisibility(View.VISIBLE);
            tag2.setVisibility(View.INVISIBLE);
            getData();
        } else {
            tag1.setVisibility(View.INVISIBLE);
            tag2.setVisibility(View.VISIBLE);
            listView1.setVisibility(View.INVISIBLE);
            listView2.setVisibility(View.VISIBLE);
            // Unless asked for immediately, wait a second before loading the user's scores
            if (delay==101){
                getMyData();
            }else{
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMyData();
                    }
                },1000);
            }

        }
    }

    /**
     * On status 0 a non-empty list fills listView1 and hides the no-data panel, while an empty
     * list shows the panel instead; status 3 shows the offline dialog, and any other status shows
     * the server message.
     */
    private void getData() {
        String params = Utils.getVestPublicParameter(this);
        String url = URL.cg_rank_list + params;
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showMessage("网络异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TotalScore totalScore = JSON.parseObject(responseString, TotalScore.class);
                if (totalScore.getStatus() == 0) {
                    if (totalScore.getData().size() != 0) {
                        noDataRL.setVisibility(View.INVISIBLE);
                        listView1.setVisibility(View.VISIBLE);
                        list1 = totalScore.getData();
                        adapter1.setList(list1);
                        // adapter1 is created once in init and only refilled, so setting it again
                        // on each load is harmless.
                        listView1.setAdapter(adapter1);
                        adapter1.notifyDataSetChanged();
                    }else{
                        noDataRL.setVisibility(View.VISIBLE);
                        listView1.setVisibility(View.INVISIBLE);
                    }
                } else if (totalScore.getStatus() == 3) {
                    showOfflineDialog(VestTotalDataActivity.this, totalScore.getLast_login_time(), totalScore.getDevice_name());
                } else {
                    showMessage(totalScore.getMessage());
                }
            }
        });
    }
    /**
     * Same handling as getData, but for the user's own scores in listView2 through adapter2.
     */
    private void getMyData(){
        String params = Utils.getVestPublicParameter(this);
        String url = URL.cg_my_integral + params;
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showMessage("网络异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyScore myScore = JSON.parseObject(responseString, MyScore.class);
                if (myScore.getStatus() == 0) {
                    if (myScore.getData().size() != 0) {
                        noDataRL.setVisibility(View.INVISIBLE);
                        listView2.setVisibility(View.VISIBLE);
                        list2 = myScore.getData();
                        adapter2.setList(list2);
                        listView2.setAdapter(adapter2);
                        adapter2.notifyDataSetChanged();
                    }else{
                        noDataRL.setVisibility(View.VISIBLE);
                        listView2.setVisibility(View.INVISIBLE);
                    }
                } else if (myScore.getStatus() == 3) {
                    showOfflineDialog(VestTotalDataActivity.this, myScore.getLast_login_time(), myScore.getDevice_name());
                } else {
                    showMessage(myScore.getMessage());
                }
            }
        });
    }

    /**
     * The lists and labels switch at once and the data is fetched again on every tap; the no-data
     * panel keeps its previous state until the response arrives.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.total_score_tv:
                listView1.setVisibility(View.VISIBLE);
                listView2.setVisibility(View.INVISIBLE);
                tag1.setVisibility(View.VISIBLE);
                tag2.setVisibility(View.INVISIBLE);
                getData();
                break;
            case R.id.my_score_tv:
                listView1.setVisibility(View.INVISIBLE);
                listView2.setVisibility(View.VISIBLE);
                tag1.setVisibility(View.INVISIBLE);
                tag2.setVisibility(View.VISIBLE);
                getMyData();
                break;
        }
    }
}
