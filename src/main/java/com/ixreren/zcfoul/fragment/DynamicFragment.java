/*
 * Shows a paged list of dynamic messages for a logged-in user, fetched over HTTP and shown through
 * a MessageAdapter inside a pull-to-refresh layout. Each load path (first view, event code 1007,
 * the fragment becoming visible, pull to refresh, load more, the reload button and a return from
 * the login screen) sets mPage and isRefresh and then calls message_dynamic. The request callbacks
 * share state with the fragment: onSuccess adds the new page to lists, keeps that page alone in
 * list and records the outcome in tag. onFinish then reads tag and list to close the refresh or
 * load-more indicator and to step the page back after a failure. When no one is logged in, or the
 * first page fails or comes back empty, an empty-state panel replaces the list.
 */
package com.ixreren.zcfoul.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.adapter.MessageAdapter;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.model.MessageBean;
import com.ixreren.zcfoul.model.MessageInfo;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.MyData;
import com.ixreren.zcfoul.utils.NetUtils;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicFragment extends BaseFragment {
    /**
     * The client used for the message request and the reminder checks; onDestroy cancels all
     * requests on it.
     */
    private AsyncHttpClient client = Utils.getClient();
    private Context mContext;
    /**
     * Set by the request callbacks: 0 after a failure or a non-zero status, 1 after a status-0
     * reply. onFinish reads it to decide how to close the refresh and load-more indicators.
     */
    private int tag = 0;
    /**
     * Page last requested, starting at 1. Load more advances it before the call, and onFinish
     * steps it back when that page fails, so 3 becomes 4 and then returns to 3.
     */
    private int mPage = 1;
    /**
     * True for page-1 loads, so onSuccess empties the accumulated rows before adding the reply;
     * load more sets it false so the reply is appended instead.
     */
    private boolean isRefresh = false;
    private RefreshLayout refreshLayout;
    private ListView mLv;
    private TextView nodata_tv;
    private TextView reload;
    private TextView to_login_tv;
    private ImageView no_data_img;
    private LinearLayout home_nodata_ll;
    private MessageAdapter adapter;
    /**
     * Every row loaded so far across pages; the adapter is given this list.
     */
    private List<MessageInfo> lists = new ArrayList<>();
    /**
     * Only the page most recently received. onFinish uses its size to decide whether more data
     * remains, and a failed request leaves it unchanged.
     */
    private List<MessageInfo> list = new ArrayList<>();
    /**
     * Becomes 1 on event code 1007 and 0 on event code 1008. While it is 1, onHiddenChanged does
     * not reload when the fragment is shown.
     */
    private int code = 0;

    /**
     * Runs on the main thread because it changes views. Code 1007 reloads page 1, or shows the
     * login prompt when no one is logged in; 1006 calls MessageFragment.ifShowDynamic; 1008 only
     * clears code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        if (event.getCode() == 1007) {
            code = 1;
            if (Utils.isLogin(mContext)) {
                if (NetUtils.isConnected(mContext)) {
                    showLoadingView(getActivity());
                    isRefresh = true;
                    mPage = 1;
                    message_dynamic(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                }
            } else {
                home_nodata_ll.setVisibility(View.VISIBLE);
                nodata_tv.setText("您还没有登录犯规APP");
                to_login_tv.setVisibility(View.VISIBLE);
                reload.setVisibility(View.GONE);
                no_data_img.setImageResource(R.mipmap.expert_nodata);
            }
        } else if (event.getCode() == 1006) {
            MessageFragment.ifShowDynamic();
        } else if (event.getCode() == 1008) {
            code = 0;
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Registered together with the view setup and unregistered in onDestroy.
        EventBusUtils.register(this);
        mContext = getActivity();
        nodata_tv = (TextView) view.findViewById(R.id.nodata_tv);
        to_login_tv = (TextView) view.findViewById(R.id.to_login_tv);
        reload = (TextView) view.findViewById(R.id.reload);
        no_data_img = (ImageView) view.findViewById(R.id.no_data_img);
        home_nodata_ll = (LinearLayout) view.findViewById(R.id.home_nodata_ll);
        mLv = (ListView) view.findViewById(R.id.dynamic_lv);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadmore(false);//是否启用列表惯性滑动到底部时自动加载更多 (默认启用)
        // Created here, but it is set on the ListView only when page 1 succeeds with data.
        adapter = new MessageAdapter(mContext);

        view.findViewById(R.id.to_login_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onActivityResult handles this request code 2001 and loads page 1 only when the
                // result code is 201.
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 2001);
            }
        });

        // First load: a logged-in user with a network gets page 1, and otherwise the empty panel
        // shows either the offline prompt or the login prompt.
        if (Utils.isLogin(mContext)) {
            to_login_tv.setVisibility(View.GONE);
            if (NetUtils.isConnected(mContext)) {
                showLoadingView(getActivity());
                message_dynamic(mPage);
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
                if (NetUtils.isConnected(mContext)) {
                    isRefresh = true;
                    mPage = 1;
                    message_dynamic(mPage);
                    Utils.isHaveNewRemind(client, mContext);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    // No request is sent, so onFinish will not run; the pull indicator has to be
                    // closed as failed here.
                    refreshLayout.finishRefresh(false);
                }
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (NetUtils.isConnected(mContext)) {
                    isRefresh = false;
                    // If nothing has loaded yet there is no page to follow, so the request falls
                    // back to page 1 instead of 2.
                    mPage++;
                    if (lists.size() == 0) {
                        mPage = 1;
                    }
                    message_dynamic(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    // Same reason as the refresh branch: with no request, the footer must be
                    // closed here.
                    refreshLayout.finishLoadmore(false);
                }
            }
        });

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetUtils.isConnected(mContext)) {
                    showLoadingView(getActivity());
                    isRefresh = true;
                    mPage = 1;
                    message_dynamic(mPage);
                    Utils.isHaveNewRemind(client, mContext);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishRefresh(false);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dynamic_fragment_layout;
    }

    private void message_dynamic(final int page) {
        // Builds the GET URL from the message endpoint, the common parameters from Utils and the
        // page number.
        String dynamic_url = HTTPURL.message_dynamic + Utils.getPublicParameter(mContext) + "&page=" + page + "&page_num=";
        Log.e("666", "动态消息==" + dynamic_url);
        client.get(mContext, dynamic_url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                tag = 0;
                // The screen may be gone by now; a detached fragment has no resources.
                if (!isAdded()) return;
                toastShort(getResources().getString(R.string.network_anomaly));
                // Only a failed first load with nothing on screen switches to the offline panel. A
                // failed later page keeps the rows already listed.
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
                // Set before the status is checked; a response with a non-zero status is set back
                // to a failure below, so onFinish does not judge the end of data by an older page.
                tag = 1;
                if (!isAdded()) return;
                // Clearing comes before parsing, so a refresh whose reply has a non-zero status
                // still empties the list.
                if (isRefresh) {
                    lists.clear();
                    adapter.notifyDataSetChanged();
                }
                // Status 0 carries the page data. Status 3 opens the offline dialog with the last
                // login time and device name, status 6 logs the user out and opens the login
                // screen, and any other status shows the server's message.
                MessageBean bean = JSON.parseObject(responseString, MessageBean.class);
                if (bean.getStatus() != 0) tag = 0;
                if (bean.getStatus() == 0) {
                    list = bean.getData();
                    if (list.size() != 0) {
                        mLv.setVisibility(View.VISIBLE);
                        home_nodata_ll.setVisibility(View.GONE);
                        lists.addAll(list);
                        adapter.setList(lists);
                        if (page == 1) {
                            // Attached on page 1 only. Later pages just notify, since the adapter
                            // already holds the same lists reference.
                            mLv.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty later page only ends paging in onFinish, while an empty first
                        // page shows the no-data panel.
                        if (page == 1) {
                            home_nodata_ll.setVisibility(View.VISIBLE);
                            reload.setVisibility(View.GONE);
                            to_login_tv.setVisibility(View.GONE);
                            nodata_tv.setText("暂无动态");
                            no_data_img.setImageResource(R.mipmap.expert_nodata);
                            mLv.setVisibility(View.GONE);
                        }
                    }
                } else if (bean.getStatus() == 3) {
                    showOfflineDialog(mContext, bean.getLast_login_time(),bean.getDevice_name());
                } else if (bean.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(mContext);
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    toastLong(bean.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!isAdded()) return;
                hide();
                // tag 0 covers both a network failure and a reply with a non-zero status.
                if (tag == 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadmore(false);
                    } else {
                        // Undoes the advance made by load more, so the next attempt asks for the
                        // same page again; for example, mPage goes from 4 back to 3.
                        mPage--;
                        refreshLayout.finishLoadmore(false);
                    }
                } else if (tag == 1) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        // A successful page 1 clears any earlier no-more-data state. An empty
                        // first page then marks the end at once, so the footer offers no load
                        // more.
                        refreshLayout.resetNoMoreData();
                        if (list.size() == 0) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    } else {
                        // An empty later page means there is no more data. The footer stays in
                        // that state until a page-1 success resets it.
                        if (list.size() == 0) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 2001 with result 201 loads data. Any other pair, including other request
        // codes, shows the login prompt again.
        if (requestCode == 2001 && resultCode == 201) {
            to_login_tv.setVisibility(View.GONE);
            if (NetUtils.isConnected(mContext)) {
                showLoadingView(mContext);
                isRefresh = true;
                mPage = 1;
                message_dynamic(mPage);
                // MyData.message_fragment_consist decides which of the two reminder checks runs.
                if (MyData.message_fragment_consist) {
                    Utils.isHaveNewRemind(client, mContext);
                } else {
                    Utils.isHomeHaveNewRemind(client, mContext);
                }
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // A message request still out is cancelled, so its reply does not reach a closed screen.
        client.cancelAllRequests(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible reloads page 1 unless code is 1, which the 1007 event handler sets
        // after doing its own load.
        if (!hidden && code != 1) {
            if (Utils.isLogin(mContext)) {
                if (NetUtils.isConnected(mContext)) {
                    showLoadingView(getActivity());
                    isRefresh = true;
                    mPage = 1;
                    message_dynamic(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                }
            } else {
                home_nodata_ll.setVisibility(View.VISIBLE);
                nodata_tv.setText("您还没有登录犯规APP");
                to_login_tv.setVisibility(View.VISIBLE);
                reload.setVisibility(View.GONE);
                no_data_img.setImageResource(R.mipmap.expert_nodata);
            }
        }
    }
}
