/*
 * Shows a paged list of notification messages fetched over HTTP, with pull-to-refresh and pull-up
 * load-more. initView picks one of three start states: a login prompt, a no-network panel, or a
 * first request for page 1. The refresh, reload, login-result and unhide paths all restart at page
 * 1 and set isRefresh, so the next successful response replaces the shown items, while load-more
 * advances mPage and appends. Each request's callbacks share tag, list and lists: onSuccess or
 * onFailure records the outcome, and onFinish reads it to close the indicators, roll back the page
 * number, or mark that no more pages exist.
 */
package com.ixreren.zcfoul.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.activity.MessageWapActivity;
import com.ixreren.zcfoul.adapter.NoticeAdapter;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.MessageBean;
import com.ixreren.zcfoul.model.MessageInfo;
import com.ixreren.zcfoul.utils.MyData;
import com.ixreren.zcfoul.utils.NetUtils;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class InformationFragment extends BaseFragment {

    /**
     * The text, panel, image, login link and reload button below make up the empty-state panel,
     * which is shown instead of the list when the user is logged out, offline, the first page
     * failed, or there are no notifications.
     */
    private TextView nodata_tv;

    private LinearLayout home_nodata_ll;

    private ImageView no_data_img;

    private RefreshLayout refreshLayout;

    private ListView mLv;

    private TextView to_login_tv;

    /**
     * The same client is passed to Utils.isHaveNewRemind and Utils.isHomeHaveNewRemind, so the
     * reminder checks reuse it.
     */
    private AsyncHttpClient client = Utils.getClient();

    private TextView reload;

    private NoticeAdapter adapter;

    /**
     * Set from getActivity() in initView; every later network check, toast, adapter and callback
     * uses it.
     */
    private Context mContext;

    /**
     * Result of the last request, read in onFinish: 0 means it failed or answered a non-zero
     * status, 1 means a page arrived. onFailure and onSuccess set it before onFinish runs.
     */
    private int tag = 0;

    /**
     * Page number of the last page asked for, starting at 1. Load-more raises it before the
     * request, and onFinish lowers it again if that request fails, so it keeps pointing at the
     * last page that loaded. Example: with page 2 loaded, load-more sets 3; if page 3 fails,
     * onFinish sets it back to 2.
     */
    private int mPage = 1;

    /**
     * True on the paths that restart from page 1, so onSuccess clears the old items first;
     * load-more sets it false so its page is appended.
     */
    private boolean isRefresh = false;

    /**
     * Every item shown, gathered across pages; item clicks index into it by list position, and it
     * is the list handed to the adapter.
     */
    private List<MessageInfo> lists = new ArrayList<>();

    /**
     * Items of the most recent successful page only, replaced on each response; onFinish uses its
     * size to decide whether more pages remain.
     */
    private List<MessageInfo> list = new ArrayList<>();

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mContext = getActivity();
        nodata_tv = (TextView) view.findViewById(R.id.nodata_tv);
        to_login_tv = (TextView) view.findViewById(R.id.to_login_tv);
        reload = (TextView) view.findViewById(R.id.reload);
        no_data_img = view.findViewById(R.id.no_data_img);
        home_nodata_ll = view.findViewById(R.id.home_nodata_ll);
        mLv = view.findViewById(R.id.notice_lv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Automatic load-more is off, so a further page is requested only when the user pulls up.
        refreshLayout.setEnableAutoLoadmore(false);
        // The adapter is created here but attached to the ListView only when a first page with
        // items arrives.
        adapter = new NoticeAdapter(mContext);
        view.findViewById(R.id.to_login_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2001 is matched in onActivityResult to load data after a login.
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 2001);
            }
        });
        // Logged in and online starts the first request; logged in but offline shows the
        // no-network panel with the reload button; logged out shows the login prompt.
        if (Utils.isLogin(mContext)) {
            to_login_tv.setVisibility(View.GONE);
            if (NetUtils.isConnected(mContext)) {
                // The loading view stays up until onFinish calls hide().
                showLoadingView(getActivity());
                message_inform(mPage);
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
        // Pull-to-refresh restarts at page 1 and also asks Utils.isHaveNewRemind to check for new
        // reminders.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//刷新
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                if (NetUtils.isConnected(mContext)) {
                    isRefresh = true;
                    mPage = 1;
                    message_inform(mPage);
                    Utils.isHaveNewRemind(client, mContext);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    // With no connection no request is sent, so the pull indicator is closed here
                    // as failed.
                    refreshLayout.finishRefresh(false);
                }
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {//加载
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (NetUtils.isConnected(mContext)) {
                    isRefresh = false;
                    mPage += 1;
                    // When nothing has loaded yet, for example after an empty or failed first
                    // page, load-more asks for page 1 again instead of page 2.
                    if (lists.size() == 0) {
                        mPage = 1;
                    }
                    message_inform(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishLoadmore(false);
                }
            }
        });

        // The reload button appears on the no-network panels; it behaves like a refresh but also
        // shows the loading view.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtils.isConnected(mContext)) {
                    showLoadingView(getActivity());
                    isRefresh = true;
                    mPage = 1;
                    message_inform(mPage);
                    Utils.isHaveNewRemind(client, mContext);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishRefresh(false);
                }
            }
        });

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items whose URL is an empty string are not clickable; others open that URL in
                // MessageWapActivity.
                if (!lists.get(position).getUrl().equals("")) {
                    startActivity(new Intent(mContext, MessageWapActivity.class).putExtra("url", lists.get(position).getUrl()));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.information_fragment_layout;
    }

    /**
     * 通知消息
     */
    private void message_inform(final int page) {
        String url = HTTPURL.message_inform + Utils.getPublicParameter(mContext) + "&page=" + page + "&page_num=";
        Log.e("666", "通知消息==" + url);
        // The handler calls onSuccess or onFailure first and onFinish last, which is why tag can
        // be read in onFinish.
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                tag = 0;
                // The screen may be gone by now; a detached fragment has no resources.
                if (!isAdded()) return;
                toastShort(getResources().getString(R.string.network_anomaly));
                // Only a failed first page with nothing on screen swaps in the no-network panel; a
                // failed later page, or a refresh while old items are shown, keeps the list and
                // only shows the toast.
                if (page == 1) {
                    if (lists.size() == 0) {
                        home_nodata_ll.setVisibility(View.VISIBLE);
                        nodata_tv.setText("网络不太顺畅哦");
                        reload.setVisibility(View.VISIBLE);
                        to_login_tv.setVisibility(View.GONE);
                        no_data_img.setImageResource(R.mipmap.no_network);
                        mLv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                tag = 1;
                if (!isAdded()) return;
                // Clearing here, after a response arrives, keeps the old items on screen if a
                // refresh fails. A non-zero status is set back to a failure below, so onFinish
                // does not judge the end of data by an older page.
                if (isRefresh) {
                    lists.clear();
                    adapter.notifyDataSetChanged();
                }
                // The status field of the parsed response picks the branch below; only status 0
                // carries list data.
                MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                if (messageBean.getStatus() != 0) tag = 0;
                if (messageBean.getStatus() == 0) {
                    // list now holds just this page, which onFinish checks for emptiness.
                    list = messageBean.getData();
                    if (list.size() != 0) {
                        mLv.setVisibility(View.VISIBLE);
                        home_nodata_ll.setVisibility(View.GONE);
                        lists.addAll(list);
                        adapter.setList(lists);
                        // The adapter is attached on page 1 and later pages only notify it.
                        // Example: page 1 with 10 items gives lists 10 and attaches; page 2 with
                        // 10 more gives 20 and notifies.
                        if (page == 1) {
                            mLv.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page shows the no-notifications panel; an empty later
                        // page leaves the list as it is, and onFinish marks that no more data
                        // exists.
                        if (page == 1) {
                            home_nodata_ll.setVisibility(View.VISIBLE);
                            reload.setVisibility(View.GONE);
                            to_login_tv.setVisibility(View.GONE);
                            nodata_tv.setText("暂无通知");
                            no_data_img.setImageResource(R.mipmap.expert_nodata);
                            mLv.setVisibility(View.GONE);
                        }
                    }
                } else if (messageBean.getStatus() == 3) {
                    // Status 3 shows the offline dialog with the last login time and device name
                    // from the response.
                    showOfflineDialog(mContext, messageBean.getLast_login_time(), messageBean.getDevice_name());
                } else if (messageBean.getStatus() == 6) {
                    // Status 6 shows a toast, logs the user out through Utils.exitLogin and opens
                    // the login screen.
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(mContext);
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    // Any other non-zero status just shows the server's message.
                    toastLong(messageBean.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!isAdded()) return;
                // The loading view is hidden whatever the outcome, as long as the fragment is
                // still attached.
                hide();
                // On failure, page 1 closes both indicators as failed; a later page also undoes
                // the increment made by load-more.
                if (tag == 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadmore(false);
                    } else {
                        mPage -= 1;
                        refreshLayout.finishLoadmore(false);
                    }
                } else if (tag == 1) {
                    // On success, page 1 first clears any earlier no-more-data mark so load-more
                    // works again after a refresh. In either case an empty page ends load-more
                    // with no more data, and a non-empty one ends it normally.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                        if (list.size() == 0) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    } else {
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

    /**
     * 通知消息
     */
    private void message_inform2(final int page) {
        // Sends the same request and handles the response the same way as message_inform; the only
        // difference is in onFinish, which also checks for new reminders. It is called from
        // onActivityResult after a successful login.
        String url = HTTPURL.message_inform + Utils.getPublicParameter(mContext) + "&page=" + page + "&page_num=";
        Log.e("666", "通知消息==" + url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                tag = 0;
                // The screen may be gone by now; a detached fragment has no resources.
                if (!isAdded()) return;
                toastShort(getResources().getString(R.string.network_anomaly));
                if (page == 1) {
                    if (lists.size() == 0) {
                        home_nodata_ll.setVisibility(View.VISIBLE);
                        nodata_tv.setText("网络不太顺畅哦");
                        reload.setVisibility(View.VISIBLE);
                        to_login_tv.setVisibility(View.GONE);
                        no_data_img.setImageResource(R.mipmap.no_network);
                        mLv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                tag = 1;
                if (!isAdded()) return;
                if (isRefresh) {
                    lists.clear();
                    adapter.notifyDataSetChanged();
                }
                MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
                if (messageBean.getStatus() != 0) tag = 0;
                if (messageBean.getStatus() == 0) {
                    list = messageBean.getData();
                    if (list.size() != 0) {
                        mLv.setVisibility(View.VISIBLE);
                        home_nodata_ll.setVisibility(View.GONE);
                        lists.addAll(list);
                        adapter.setList(lists);
                        if (page == 1) {
                            mLv.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        if (page == 1) {
                            home_nodata_ll.setVisibility(View.VISIBLE);
                            reload.setVisibility(View.GONE);
                            to_login_tv.setVisibility(View.GONE);
                            nodata_tv.setText("暂无通知");
                            no_data_img.setImageResource(R.mipmap.expert_nodata);
                            mLv.setVisibility(View.GONE);
                        }
                    }
                } else if (messageBean.getStatus() == 3) {
                    showOfflineDialog(mContext, messageBean.getLast_login_time(), messageBean.getDevice_name());
                } else if (messageBean.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(mContext);
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    toastLong(messageBean.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!isAdded()) return;
                hide();
                // MyData.message_fragment_consist chooses which reminder check runs:
                // Utils.isHaveNewRemind when it is true, Utils.isHomeHaveNewRemind otherwise.
                if (MyData.message_fragment_consist) {
                    Utils.isHaveNewRemind(client, mContext);
                } else {
                    Utils.isHomeHaveNewRemind(client, mContext);
                }
                // The same indicator handling and page roll-back as in message_inform.
                if (tag == 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadmore(false);
                    } else {
                        mPage -= 1;
                        refreshLayout.finishLoadmore(false);
                    }
                } else if (tag == 1) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                        if (list.size() == 0) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    } else {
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
        // Only request 2001 (started by the login button) returning result 201 loads data, from
        // page 1. Any other result shows the login prompt again.
        if (requestCode == 2001 && resultCode == 201) {
            to_login_tv.setVisibility(View.GONE);
            if (NetUtils.isConnected(mContext)) {
                showLoadingView(mContext);
                isRefresh = true;
                mPage = 1;
                message_inform2(mPage);
            } else {
                // Offline after a login, the empty panel is shown without changing its text or
                // image.
                toastShort("网络无连接，请重新连接网络");
                home_nodata_ll.setVisibility(View.VISIBLE);
                mLv.setVisibility(View.GONE);
            }
        } else {
            // The login prompt is shown again with the not-logged-in text and image.
            home_nodata_ll.setVisibility(View.VISIBLE);
            nodata_tv.setText("您还没有登录犯规APP");
            to_login_tv.setVisibility(View.VISIBLE);
            no_data_img.setImageResource(R.mipmap.expert_nodata);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment becomes visible again it reloads from page 1 if logged in and
        // online; offline, it only shows a toast and leaves the current screen as it is.
        if (!hidden) {
            if (Utils.isLogin(getActivity())) {
                if (NetUtils.isConnected(mContext)) {
                    showLoadingView(getActivity());
                    isRefresh = true;
                    mPage = 1;
                    message_inform(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                }
            } else {
                // A user who logged out while the fragment was hidden sees the login prompt again.
                home_nodata_ll.setVisibility(View.VISIBLE);
                nodata_tv.setText("您还没有登录犯规APP");
                to_login_tv.setVisibility(View.VISIBLE);
                reload.setVisibility(View.GONE);
                no_data_img.setImageResource(R.mipmap.expert_nodata);
            }
        }
    }
}
