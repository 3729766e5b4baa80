/*
 * Lists the authors the user follows, with their total count in a header, paged ten at a time
 * under a pull-to-refresh layout. The first load, pull-down, pull-up and the reload button each
 * check connectivity first and then call my_concern_author; the first load, pull-down and reload
 * also call concern_num for the count. The fields isRefresh, mPage and tag carry state from a
 * gesture to the response handler and its onFinish: isRefresh decides whether received rows
 * replace or extend lists, and tag records whether the last list request failed, so onFinish can
 * roll back mPage and close the right indicator. An EventBus subscription, registered in onCreate
 * and dropped in onDestroy, sends the user to login on code 1014.
 */
package com.ixreren.zcfoul.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.adapter.MyAttentionAdapter;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.BaseBean;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.model.HomeListInfo;
import com.ixreren.zcfoul.model.UserInfo;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.NetUtils;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述：我关注的作者
 */
public class MyConcernActivity extends BaseActivity implements View.OnClickListener {
    private AsyncHttpClient client = Utils.getClient();
    /**
     * Set by the list request's callbacks, 0 after a failure and 1 after any reply, and read in
     * onFinish to choose how the refresh layout finishes.
     */
    private int tag = 0;
    private ListView mLv;
    private LinearLayout home_nodata_ll;
    private TextView reload;
    private TextView expert_num, no_data_tv;
    private int mPage = 1;
    /**
     * Holds only the rows of the latest successful page and is replaced by each such reply;
     * onFinish checks its size to decide whether more pages exist.
     */
    private List<HomeListInfo> list = new ArrayList<HomeListInfo>();
    /**
     * All rows shown. The adapter is given this list and item clicks index into it.
     */
    private List<HomeListInfo> lists = new ArrayList<HomeListInfo>();
    private MyAttentionAdapter adapter;
    private Context mContext;
    /**
     * Set to true by pull-down and reload and to false by pull-up. A successful reply that finds
     * it true replaces lists instead of appending to it.
     */
    private boolean isRefresh = false;
    private ImageView no_data_img;
    private RefreshLayout refreshLayout;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent eventBusEvent) {
        // Any other event code is ignored here.
        if (eventBusEvent.getCode() == 1014) {
            startActivity(new Intent(MyConcernActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Paired with the unregister in onDestroy.
        EventBusUtils.register(this);
        // The loading view goes up before the layout is set. It is hidden by the onFinish of
        // my_concern_author, or directly by initView when there is no connection.
        showLoadingView(mContext);//显示加载页面
        setContentView(R.layout.activity_my_concern);
    }

    @Override
    public void initView() {

        no_data_tv = (TextView) findView(R.id.no_data_tv);
        reload = (TextView) findView(R.id.reload);
        no_data_img = (ImageView) findView(R.id.no_data_img);
        findViewById(R.id.back_i).setOnClickListener(this);
        home_nodata_ll = (LinearLayout) findView(R.id.home_nodata_ll);
        expert_num = (TextView) findView(R.id.expert_num);
        mLv = (ListView) findView(R.id.attention_expert_list1);
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadmore(false);
        adapter = new MyAttentionAdapter(mContext);
        // With no connection no request is made, so no onFinish will run. The no-network view with
        // its reload button is shown and the loading view is hidden here instead.
        if (NetUtils.isConnected(mContext)) {
            concern_num();
            my_concern_author(mPage);
        } else {
            toastShort("网络无连接，请重新连接网络");
            home_nodata_ll.setVisibility(View.VISIBLE);
            reload.setVisibility(View.VISIBLE);
            no_data_tv.setText("网络不太顺畅哦");
            no_data_img.setImageResource(R.mipmap.no_network);
            mLv.setVisibility(View.GONE);
            hide();
        }

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                if (NetUtils.isConnected(mContext)) {
                    isRefresh = true;
                    // mPage goes back to 1 only when the first page arrives, so a failed refresh
                    // keeps the page of the rows still shown.
                    concern_num();
                    my_concern_author(1);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    // Closes the pull-down indicator as failed, since no request was sent.
                    refreshLayout.finishRefresh(false);//刷新失败
                }
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                if (NetUtils.isConnected(mContext)) {
                    isRefresh = false;
                    // Raised before the request and lowered in onFinish if the request fails. With
                    // no rows held it falls back to 1, so pulling up on an empty list asks for the
                    // first page; for example mPage goes from 1 to 2 and back to 1.
                    mPage++;
                    if (lists.size() == 0 ) {
                        mPage = 1;
                    }
                    my_concern_author(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishLoadmore(false);//刷新失败
                }
            }
        });
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lists, the same list the adapter was given.
                startActivity(new Intent(mContext, ExpertDetailsActivity.class)
                        .putExtra("author_id", lists.get(position).getAuthor_id()));
            }
        });
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtils.isConnected(mContext)) {
                    // Reload shows the loading view again and acts as a refresh from page 1, so a
                    // successful reply replaces any rows held.
                    showLoadingView(mContext);//显示加载页面
                    isRefresh = true;
                    mPage = 1;
                    concern_num();
                    my_concern_author(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    // Without a connection it closes the refresh indicator as failed, the same as
                    // a pull-down would.
                    refreshLayout.finishRefresh(false);//刷新失败
                }
            }
        });
    }

    private void concern_num() {
        String url = HTTPURL.concern_num + Utils.getPublicParameter(mContext);
        TLog("666", "我关注的作者的总人数==" + url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                toastShort(getResources().getString(R.string.network_anomaly));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                UserInfo bean = JSON.parseObject(responseString, UserInfo.class);
                // Only status 0 updates the count. Status 3 shows the offline dialog and status 6
                // logs the user out and opens the login screen.
                if (bean.getStatus() == 0) {
                    expert_num.setText("" + bean.getData().getCount());
                } else if (bean.getStatus() == 3) {
                    showOfflineDialog(mContext,bean.getLast_login_time(),bean.getDevice_name());
                } else if (bean.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(mContext);
                    startActivity(new Intent(MyConcernActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(bean.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 加载我关注的作者列表
     */
    private void my_concern_author(final int page) {
        // The page size is fixed at ten; for example, page 2 ends the URL with &page=2&page_num=10
        // after the common parameters.
        String url = HTTPURL.my_concern_author + Utils.getPublicParameter(mContext)
                + "&page=" + page + "&page_num=" + "10";
        TLog("666", "我关注的作者==" + url);

        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                tag = 0;
                toastShort(getResources().getString(R.string.network_anomaly));
                // The no-network view replaces the list only when a first page fails with no rows
                // shown; otherwise the rows already held stay visible.
                if (page == 1 && lists.size() == 0) {
                    home_nodata_ll.setVisibility(View.VISIBLE);
                    reload.setVisibility(View.VISIBLE);
                    no_data_tv.setText("网络不太顺畅哦");
                    no_data_img.setImageResource(R.mipmap.no_network);
                    mLv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Set on any reply, whatever its status, because it records only that the request
                // got an answer.
                tag = 1;
                BaseBean bean = JSON.parseObject(responseString, BaseBean.class);

                if (bean.getStatus() == 0) {
                    // Rows are cleared only once a page arrives, so a failed or refused refresh
                    // leaves the old rows in place.
                    if (isRefresh) {
                        lists.clear();
                        mPage = 1;
                    }
                    // list keeps this page alone, so onFinish can tell an empty page apart from
                    // the running total in lists.
                    list = bean.getData();
                    if (list.size() != 0) {
                        mLv.setVisibility(View.VISIBLE);
                        home_nodata_ll.setVisibility(View.GONE);
                        lists.addAll(list);
                        adapter.setList(lists);
                        // The adapter is bound on the first page. Later pages reuse it and only
                        // need notifyDataSetChanged.
                        if (page == 1)
                            mLv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty later page leaves the shown rows as they are, and onFinish
                        // marks that no more data exists.
                        if (page == 1) {
                            home_nodata_ll.setVisibility(View.VISIBLE);
                            // The reload button is hidden because an empty list here is a real
                            // answer, not a network failure.
                            reload.setVisibility(View.GONE);
                            no_data_tv.setText("暂无关注");
                            no_data_img.setImageResource(R.mipmap.expert_nodata);
                            mLv.setVisibility(View.GONE);
                        }
                    }
                } else if (bean.getStatus() == 3) {
                    showOfflineDialog(mContext,bean.getLast_login_time(),bean.getDevice_name());
                } else if (bean.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(mContext);
                    startActivity(new Intent(MyConcernActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(bean.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Hidden on every finish, whatever the request, because onCreate and reload may
                // have shown it.
                hide();//隐藏加载页面

                // A failed first page closes both indicators as failed. A failed later page undoes
                // the raise made in onLoadmore; for example, a failed page 3 leaves mPage at 2.
                if (tag == 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);//刷新失败
                        refreshLayout.finishLoadmore(false);//上拉加载失败
                    } else {
                        mPage--;
                        refreshLayout.finishLoadmore(false);//刷新失败
                    }
                } else if (tag == 1) {
                    // After a first page, resetNoMoreData re-enables pull-up. An empty first page
                    // then sets no-more-data at once, so pull-up is not offered for an empty list.
                    if (page == 1) {
                        refreshLayout.finishRefresh();//下拉刷新完成
                        refreshLayout.resetNoMoreData();
                        if (list.size() == 0) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadmore();//上拉加载完成
                        }
                    } else {
                        // An empty later page ends paging; otherwise the pull-up indicator simply
                        // closes.
                        if (list.size() == 0 ) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadmore();//上拉加载完成
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_i:
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the bus stops delivering events to this activity
        // once it is destroyed.
        EventBusUtils.unregister(this);
    }
}
