/*
 * Shows a logged-in user a paged list of articles fetched over HTTP, with pull-to-refresh,
 * load-more and one shared panel for the empty, no-network and not-logged-in states. The first
 * view, a refresh, load-more, the reload button, an EventBus event with code 1002 and a successful
 * login result each set isRefresh and mPage and then call my_concern_author_article. Its response
 * handler appends each page to lists, which backs the adapter and item clicks. It also records the
 * outcome in tag, so onFinish can close the refresh layout and step the page back after a failure.
 * Network callbacks return early once the fragment is no longer added.
 */
package com.ixreren.zcfoul.fragment;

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
import com.ixreren.zcfoul.activity.ArticleDetailsActivity;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.activity.MyConcernActivity;
import com.ixreren.zcfoul.adapter.HomeListAdapter;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.BaseBean;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.model.HomeListInfo;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.NetUtils;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttentionFragment extends BaseFragment {
    private ListView mLv;
    private List<HomeListInfo> list = new ArrayList<>();
    /**
     * lists holds every loaded page in order and is what the adapter shows and item clicks index.
     * list holds only the latest page, and onFinish checks its size to decide whether more data
     * remains.
     */
    private List<HomeListInfo> lists = new ArrayList<>();
    private AsyncHttpClient client = Utils.getClient();
    /**
     * Page last requested: it starts at 1, load-more raises it, and onFinish lowers it again when
     * a later page fails.
     */
    private int mPage = 1;
    private Context mContext;
    private RefreshLayout refreshLayout;
    /**
     * When true, the next reply clears lists before new items are appended, so page 1 replaces the
     * shown items instead of extending them.
     */
    private boolean isRefresh = false;
    private HomeListAdapter adapter;
    /**
     * Set by the response handler before onFinish runs: 0 after a failure or a non-zero status, 1
     * after a status-0 reply. onFinish uses it to choose how the refresh layout is closed.
     */
    private int tag = 0;
    private LinearLayout home_nodata_ll;
    private TextView nodata_tv;
    private ImageView no_data_img;
    private TextView to_login_tv, reload;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attention;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so EventBus stops delivering events to a
        // destroyed fragment.
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        // Only code 1002 is handled. When logged in, it reloads from page 1 behind the loading
        // view; otherwise it shows the login prompt.
        if (event.getCode() == 1002) {
            if (!Utils.isLogin(mContext)) {
                home_nodata_ll.setVisibility(View.VISIBLE);
                nodata_tv.setText("您还没有登录犯规APP");
                to_login_tv.setVisibility(View.VISIBLE);
                reload.setVisibility(View.GONE);
                no_data_img.setImageResource(R.mipmap.expert_nodata);
            } else {

                if (NetUtils.isConnected(mContext)) {
                    showLoadingView(getActivity());
                    isRefresh = true;
                    mPage = 1;
                    my_concern_author_article(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                }
            }
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mContext = getActivity();
        EventBusUtils.register(this);
        no_data_img = view.findViewById(R.id.no_data_img);
        reload = view.findViewById(R.id.reload);
        home_nodata_ll = view.findViewById(R.id.home_nodata_ll);
        nodata_tv = view.findViewById(R.id.nodata_tv);
        to_login_tv = view.findViewById(R.id.to_login_tv);
        mLv = view.findViewById(R.id.attention_lv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // With auto load-more off, pages after the first are fetched only through the load-more
        // listener below.
        refreshLayout.setEnableAutoLoadmore(false);
        adapter = new HomeListAdapter(mContext);
        view.findViewById(R.id.my_concern_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isLogin(mContext)) {
                    startActivity(new Intent(getActivity(), MyConcernActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        view.findViewById(R.id.to_login_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1001 is matched in onActivityResult, which reloads the list when
                // this screen returns result 201.
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1001);
            }
        });
        // The first state depends on login and network. Logged in and connected loads page 1
        // (isRefresh stays false, but lists is still empty). Logged in but offline shows the
        // no-network panel with the reload button. Not logged in shows the login prompt.
        if (Utils.isLogin(mContext)) {
            to_login_tv.setVisibility(View.GONE);
            if (NetUtils.isConnected(mContext)) {
                showLoadingView(getActivity());
                my_concern_author_article(mPage);
            } else {
                toastShort("网络无连接，请重新连接网络");
                home_nodata_ll.setVisibility(View.VISIBLE);
                nodata_tv.setText("网络不太顺畅哦");
                reload.setVisibility(View.VISIBLE);
                to_login_tv.setVisibility(View.GONE);
                no_data_img.setImageResource(R.mipmap.no_network);
                mLv.setVisibility(View.GONE);
            }
        } else {
            home_nodata_ll.setVisibility(View.VISIBLE);
            nodata_tv.setText("您还没有登录犯规APP");
            to_login_tv.setVisibility(View.VISIBLE);
            reload.setVisibility(View.GONE);
            no_data_img.setImageResource(R.mipmap.expert_nodata);
        }

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (Utils.isLogin(mContext)) {
                    if (NetUtils.isConnected(mContext)) {
                        isRefresh = true;
                        mPage = 1;
                        my_concern_author_article(mPage);
                    } else {
                        toastShort("网络无连接，请重新连接网络");
                        // Finishing with false ends the header animation even though no request
                        // was sent.
                        refreshLayout.finishRefresh(false);
                    }
                } else {
                    refreshLayout.finishRefresh(false);
                }
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (Utils.isLogin(mContext)) {
                    if (NetUtils.isConnected(mContext)) {
                        isRefresh = false;
                        mPage += 1;
                        // With nothing loaded yet, load-more asks for page 1 instead. For example,
                        // with lists empty and mPage 1, the step gives 2 and this resets it to 1.
                        if (lists.size() == 0) {
                            mPage = 1;
                        }
                        my_concern_author_article(mPage);
                    } else {
                        toastShort("网络无连接，请重新连接网络");
                        refreshLayout.finishLoadmore(false);
                    }
                } else {
                    refreshLayout.finishLoadmore(false);
                }
            }
        });

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes lists, the list handed to the adapter on each load that
                // returns items.
                startActivity(new Intent(mContext, ArticleDetailsActivity.class)
                        .putExtra("article_id", lists.get(i).getArticle_id())
                        .putExtra("author_id", lists.get(i).getAuthor_id()));
            }
        });
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetUtils.isConnected(mContext)) {
                    showLoadingView(getActivity());
                    isRefresh = true;
                    mPage = 1;
                    my_concern_author_article(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishRefresh(false);
                }
            }
        });
    }

    private void my_concern_author_article(final int page) {
        // The query is the public parameters from Utils, then an empty page_num and page set to
        // the requested number.
        String url = HTTPURL.my_concern_author_article + Utils.getPublicParameter(mContext) + "&page_num=&page=" + page;
        TLog("666", "我关注的作者文章==" + url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Marks the request as failed for onFinish.
                tag = 0;
                // The screen may be gone by now; a detached fragment has no resources.
                if (!isAdded()) return;
                toastShort(getResources().getString(R.string.network_anomaly));
                // Only a failed first page with nothing shown is replaced by the no-network panel;
                // a failed later page keeps the items already loaded.
                if (page == 1 && lists.size() == 0) {
                    home_nodata_ll.setVisibility(View.VISIBLE);
                    nodata_tv.setText("网络不太顺畅哦");
                    reload.setVisibility(View.VISIBLE);
                    to_login_tv.setVisibility(View.GONE);
                    no_data_img.setImageResource(R.mipmap.no_network);
                    mLv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                tag = 1;
                if (!isAdded()) return;
                // On a refresh, old items are cleared as soon as a reply arrives, before its
                // status is checked.
                if (isRefresh) {
                    lists.clear();
                    adapter.notifyDataSetChanged();
                }
                BaseBean baseBean = JSON.parseObject(responseString, BaseBean.class);
                // A non-zero status counts as a failure in onFinish, so a later page number is
                // stepped back just as after a network error.
                if (baseBean.getStatus() != 0) tag = 0;
                if (baseBean.getStatus() == 0) {
                    list = baseBean.getData();
                    if (list.size() != 0) {
                        mLv.setVisibility(View.VISIBLE);
                        home_nodata_ll.setVisibility(View.GONE);
                        lists.addAll(list);
                        adapter.setList(lists);
                        // The adapter is attached to the ListView only for page 1; later pages
                        // reuse it and only notify.
                        if (page == 1) {
                            mLv.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty later page leaves the shown items as they are; onFinish then
                        // marks that there is no more data.
                        if (page == 1) {
                            home_nodata_ll.setVisibility(View.VISIBLE);
                            reload.setVisibility(View.GONE);
                            to_login_tv.setVisibility(View.GONE);
                            nodata_tv.setText("暂无关注");
                            no_data_img.setImageResource(R.mipmap.expert_nodata);
                            mLv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Status 3 opens the offline dialog with the last login time and device name.
                    // Status 6 logs out and opens the login screen. Any other non-zero status
                    // shows the server's message.
                    if (baseBean.getStatus() == 3) {
                        showOfflineDialog(mContext, baseBean.getLast_login_time(), baseBean.getDevice_name());
                    } else if (baseBean.getStatus() == 6) {
                        toastLong("账户被封停，无法使用，请联系客服。");
                        Utils.exitLogin(mContext);
                        startActivity(new Intent(mContext, LoginActivity.class));
                    } else {
                        toastLong(baseBean.getMessage());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!isAdded()) return;
                hide();
                // After a failure on page 1, both header and footer close unsuccessfully. On a
                // later page, mPage goes back by one so the next load-more retries it: page 3
                // fails, mPage becomes 2, and the next load-more asks for 3 again.
                if (tag == 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadmore(false);
                    } else {
                        //回退到上一页
                        mPage -= 1;
                        refreshLayout.finishLoadmore(false);
                    }
                } else if (tag == 1) {
                    // On page 1, the no-more-data state left by earlier loads is reset, then set
                    // again if this page came back empty. On a later page, an empty reply alone
                    // marks no more data.
                    if (page == 1) {
                        //完成刷新
                        refreshLayout.finishRefresh();
                        //重置没有数据状态
                        refreshLayout.resetNoMoreData();
                        if (list.size() == 0) {
                            //设置为无数据状态
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        } else {
                            //完成加载更多
                            refreshLayout.finishLoadmore();
                        }
                    } else {
                        if (list.size() == 0) {
                            //设置为无数据状态
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        } else {
                            //完成加载更多
                            refreshLayout.finishLoadmore();
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 201 for request 1001 reloads from page 1. Any other result or request code
        // shows the login prompt.
        if (requestCode == 1001 && resultCode == 201) {
            to_login_tv.setVisibility(View.GONE);
            if (NetUtils.isConnected(mContext)) {
                showLoadingView(mContext);
                // Loads from page 1, as a refresh does.
                isRefresh = true;
                mPage = 1;
                my_concern_author_article(mPage);
            } else {
                toastShort("网络无连接，请重新连接网络");
                home_nodata_ll.setVisibility(View.VISIBLE);
                mLv.setVisibility(View.GONE);
            }
        } else {
            home_nodata_ll.setVisibility(View.VISIBLE);
            nodata_tv.setText("您还没有登录犯规APP");
            to_login_tv.setVisibility(View.VISIBLE);
            no_data_img.setImageResource(R.mipmap.expert_nodata);
        }
    }
}
