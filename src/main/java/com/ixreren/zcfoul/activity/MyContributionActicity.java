/*
 * Lists contributions fetched from the server ten at a time in a pull-to-refresh ListView, and
 * offers buttons to write a new one or open drafts. onResume, pull-to-refresh and EventBus code
 * 1003 reload page 1 through getData, while load-more raises the page field first. getData's
 * callbacks lower that field again on failure, or reset it when a first page arrives. Replies with
 * status 3 or 6, and event code 1015, lead away from the list to the offline dialog or the login
 * screen. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.ixreren.zcfoul.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.adapter.MyContributionAdapter;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.db.DBHelper;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.model.MyContributionList;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.NetUtils;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * des:投稿
 */
public class MyContributionActicity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView toolbarTitleTextView;

    private LinearLayout dataLL;
    private ListView listView;
    private MyContributionAdapter adapter;
    private RelativeLayout nodataRL;
    /**
     * The page loaded last. It goes back to 1 when a full reload's first page arrives, and the page
     * size is always 10.
     */
    private int page = 1;
    private AsyncHttpClient client = Utils.getClient();
    /**
     * Rows from every page loaded so far. getData appends to it, and clears it when page 1 arrives.
     */
    private List<MyContributionList.DataBean> list = new ArrayList<>();
    private RefreshLayout refreshLayout;

    /**
     * Runs on the main thread, so it may touch views and start activities directly. Code 1003
     * reloads the first page when a network is up; code 1015 opens the login screen and closes
     * this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        if (event.getCode() == 1003) {
            if (NetUtils.isConnected(context)) {
                getData(1, 10);
            } else {
                toastShort("网络无连接，请重新连接网络");
            }
        } else if (event.getCode() == 1015) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_my_contribution_acticity);
        EventBusUtils.register(this);

    }

    @Override
    public void initView() {

        toolbarTitleTextView = findViewById(R.id.tool_bar_title_tv);
        toolbarTitleTextView.setText("我的投稿");
        dataLL = findViewById(R.id.data_ll);
        findViewById(R.id.diliver_tv).setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);
        nodataRL = findViewById(R.id.nodata_rl);
        listView = findViewById(R.id.list_view);
        adapter = new MyContributionAdapter(context);
        findViewById(R.id.draft_tv).setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Load-more runs only when the user pulls up, not on reaching the end of the list.
        refreshLayout.setEnableAutoLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull to refresh starts over: page 1, whose rows replace the accumulated ones.
                getData(1, 10);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The field is raised before the request and onFailure lowers it again, so after
                // pages 1 and 2 a failed pull for page 3 leaves page at 2.
                page += 1;
                getData(page, 10);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, including coming back from the contribute or draft screens,
        // reloads page 1 and replaces the rows shown.
        if (NetUtils.isConnected(context)) {
            getData(1, 10);
        } else {
            toastShort("网络无连接，请重新连接网络");
            nodataRL.setVisibility(View.VISIBLE);
            dataLL.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page of pageNum rows and merges it into list. The parameter page shadows the
     * field, so the callbacks read the requested page, while MyContributionActicity.this.page is
     * the field shared with load-more. Only a page-1 request shows the loading view, and only its
     * onFinish hides it.
     */
    private void getData(final int page, int pageNum) {
        if (page == 1) {
            showLoadingView(context);
        }

        String url = HTTPURL.author_contribute_list + Utils.getPublicParameter(context) + "&page=" + page + "&page_num=" + pageNum;
        TLog("666", "--我的投稿列表---HTTPURL==" + url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                // A failed later page is asked for again on the next pull.
                if (page != 1) {
                    MyContributionActicity.this.page--;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyContributionList data = JSON.parseObject(responseString, MyContributionList.class);

                // Status 0 carries rows; 3 opens the offline dialog with the last login time and
                // device name; 6 signs out and opens login; any other status shows the server's
                // message.
                if (data.getStatus() == 0) {
                    // The rows shown stay until a first page arrives to replace them.
                    if (page == 1) {
                        MyContributionActicity.this.page = 1;
                        list.clear();
                    }

                    // An empty page 1 shows the no-data view; an empty later page means the end,
                    // so load-more is marked as having no more data.
                    if (data.getData().size() != 0) {
                        list.addAll(data.getData());
                        // The adapter is attached only for a first page; later pages just notify
                        // it about the longer list.
                        if (page == 1) {
                            listView.setAdapter(adapter);
                            nodataRL.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }

                        adapter.setList(list);
                        adapter.notifyDataSetChanged();

                    } else {
                        if (page == 1) {
                            nodataRL.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            toastShort("已无更多数据");
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }
                    }
                } else if (data.getStatus() == 3) {
                    showOfflineDialog(context, data.getLast_login_time(), data.getDevice_name());
                } else if (data.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(MyContributionActicity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(data.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both finish calls run after every reply, success or failure, so whichever
                // gesture started the request stops its spinner.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // Only a page-1 request clears the no-more-data mark, so a fresh reload lets
                // load-more run again after the end was reached.
                if (page == 1) {
                    hide();
                    refreshLayout.resetNoMoreData();
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.draft_tv:
                //跳转草稿箱
                DBHelper dbHelper = new DBHelper(this);

                // Draft rows are looked up by the user_id stored in the user_info preferences.
                Cursor cursor = dbHelper.query(Utils.getSPString(context, "user_info", "user_id"));
                // The loop body returns on the first row: if the user has any saved row, the draft
                // tap opens ContributeActivity with tag 2, like the contribute button; with no
                // rows it opens MyDraftActivity. Both paths close the cursor and the helper before
                // leaving.
                while (cursor.moveToNext()) {
                    cursor.close();
                    dbHelper.close();
                    startActivity(new Intent(context, ContributeActivity.class)
                            .putExtra("tag", 2));
                    return;
                }
                cursor.close();
                dbHelper.close();
                startActivity(new Intent(context, MyDraftActivity.class));

                break;
            case R.id.diliver_tv:
                //去投稿
                startActivity(new Intent(context, ContributeActivity.class)
                        .putExtra("tag", 2));
                break;
            case R.id.back_iv:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a closed screen no longer receives events.
        EventBusUtils.unregister(this);
    }
}
