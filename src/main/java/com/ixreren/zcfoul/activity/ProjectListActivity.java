/*
 * Shows one special topic: a header image loaded from the url extra, the title, and the topic's
 * articles fetched page by page into a ListView. special_list sends each request and shares state
 * with the listeners: mPage is the page asked for, isRefresh says whether a reply replaces the
 * accumulated lists, tag records whether the last reply failed or succeeded, and list holds the
 * last page so onFinish can tell whether more data remains. Scrolling past 111dp shows a compact
 * title bar, and tapping it scrolls back to the top and hides it. Tapping a row opens
 * ArticleDetailsActivity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.adapter.HomeListAdapter;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.BaseBean;
import com.ixreren.zcfoul.model.HomeListInfo;
import com.ixreren.zcfoul.utils.DensityUtils;
import com.ixreren.zcfoul.utils.NetUtils;
import com.ixreren.zcfoul.utils.ScreenUtils;
import com.ixreren.zcfoul.utils.Utils;
import com.ixreren.zcfoul.view.MyScrollView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ProjectListActivity extends BaseActivity implements MyScrollView.OnScrollListener {
    private Context mContext;

    private ImageView rl_img;
    private RelativeLayout rl_title;
    private ListView mLv;
    private MyScrollView myScrollView;

    /**
     * Read from the launching Intent: title fills both title views, url is the header image,
     * special_id selects the topic in each request.
     */
    private String url, title, special_id;
    private LinearLayout back, back_ll, home_nodata_ll;
    private TextView title_t, title_tv, reload;
    private TextView no_data_tv;
    private ImageView no_data_img;
    private AsyncHttpClient client = Utils.getClient();
    private HomeListAdapter adapter;
    /**
     * Page of the most recent request; load-more raises it first and onFinish lowers it again when
     * that later page fails.
     */
    private int mPage = 1;
    /**
     * True for pull-to-refresh and reload, false for load-more; a successful reply clears lists
     * before adding rows only while it is true.
     */
    private boolean isRefresh = false;
    private RefreshLayout refreshLayout;
    /**
     * Starts at 0, becomes 0 after a failed reply and 1 after a successful one; onFinish reads it
     * to choose how to end the refresh and load-more gestures.
     */
    private int tag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Shown before the first request and hidden in that request's onFinish, or at once in
        // initView when there is no network.
        showLoadingView(this);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        special_id = getIntent().getStringExtra("special_id");
        setContentView(R.layout.activity_project_list);
        title_t.setText(title);
        title_tv.setText(title);


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_img.getLayoutParams();
        // The header takes 450/1920 of the screen height with integer division, e.g. 450 px on a
        // 1920 px screen and 548 px on a 2340 px one, and the full screen width.
        params.height = ScreenUtils.getScreenHeight(mContext) * 450 / 1920;
        params.width = ScreenUtils.getScreenWidth(mContext);
        rl_img.setLayoutParams(params);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) home_nodata_ll.getLayoutParams();
        // The empty-state area is sized to the screen height minus the header image's height set
        // above.
        param.height = ScreenUtils.getScreenHeight(mContext) - params.height;
        home_nodata_ll.setLayoutParams(param);

        // Glide.with needs the main thread, so the image load is skipped when this runs off it.
        if (Util.isOnMainThread()) {
            Glide.with(mContext).load(url).placeholder(R.mipmap.loading_view).into(rl_img);
        }

    }

    @Override
    public void initView() {
        no_data_tv = (TextView) findView(R.id.no_data_tv);
        reload = (TextView) findView(R.id.reload);
        no_data_img = (ImageView) findView(R.id.no_data_img);
        back = (LinearLayout) findView(R.id.back);
        back_ll = (LinearLayout) findView(R.id.back_i);
        title_t = (TextView) findView(R.id.title_project);
        title_tv = (TextView) findView(R.id.title_name);
        rl_img = (ImageView) findView(R.id.project_rl);
        rl_title = (RelativeLayout) findView(R.id.rl_title);
        myScrollView = (MyScrollView) findView(R.id.myScrollView);

        home_nodata_ll = (LinearLayout) findViewById(R.id.home_nodata_ll);
        mLv = (ListView) findViewById(R.id.projectList_lv);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        myScrollView.setOnScrollListener(this);

        refreshLayout.setEnableAutoLoadmore(false);
        adapter = new HomeListAdapter(mContext);

        // The first page is requested here; with no network the empty-state view shows the
        // no-network image and the reload button in place of the list.
        if (NetUtils.isConnected(mContext)) {
            special_list(mPage);
        } else {
            toastShort("网络无连接，请重新连接网络");
            home_nodata_ll.setVisibility(View.VISIBLE);
            reload.setVisibility(View.VISIBLE);
            no_data_tv.setText("网络不太顺畅哦");
            no_data_img.setImageResource(R.mipmap.no_network);
            mLv.setVisibility(View.GONE);
            hide();
        }

        title_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myScrollView.fullScroll(View.FOCUS_UP);
                rl_title.setVisibility(View.GONE);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (NetUtils.isConnected(mContext)) {
                    isRefresh = true;
                    mPage = 1;
                    special_list(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishRefresh(false);
                }
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (NetUtils.isConnected(mContext)) {
                    isRefresh = false;
                    mPage++;
                    // When nothing has been loaded yet, load-more asks for page 1 instead, so
                    // mPage goes from 1 to 2 and back to 1.
                    if (lists.size() == 0) {
                        mPage = 1;
                    }
                    special_list(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishLoadmore(false);
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // position indexes lists directly, because lists is the list the adapter holds.
                startActivity(new Intent(mContext, ArticleDetailsActivity.class)
                        .putExtra("author_id", lists.get(position).getAuthor_id())
                        .putExtra("article_id", lists.get(position).getArticle_id()));

            }
        });

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Like pull-to-refresh it restarts at page 1 and replaces the rows, and it also
                // shows the loading view that onFinish hides.
                if (NetUtils.isConnected(mContext)) {
                    showLoadingView(mContext);
                    isRefresh = true;
                    mPage = 1;
                    special_list(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishRefresh(false);
                }
            }
        });

    }

    /**
     * list is the page from the latest status-0 reply; lists gathers every page shown and backs
     * the adapter.
     */
    private List<HomeListInfo> list = new ArrayList<>();
    private List<HomeListInfo> lists = new ArrayList<>();

    private void special_list(final int page) {
        // Each request carries the shared public parameters, the topic id and the page number.
        String requestUrl = HTTPURL.special_list + Utils.getPublicParameter(mContext) + "&special_id=" + special_id + "&page=" + page + "&page_num=";
        TLog("666", "专题列表==" + requestUrl);
        client.get(requestUrl, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                tag = 0;
                toastShort(getResources().getString(R.string.network_anomaly));
                // A failure replaces the list with the no-network view only when nothing is shown
                // yet; otherwise the rows stay and only the toast appears.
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
                tag = 1;
                // A reply that comes after the screen closed reaches no view.
                if (isDestroyed()) return;
                // Clearing happens before parsing, so a refresh empties the rows even when the
                // reply's status is not 0.
                if (isRefresh) {
                    lists.clear();
                    adapter.notifyDataSetChanged();
                }

                BaseBean bean = JSON.parseObject(responseString, BaseBean.class);

                // Status 0 carries rows; 3 opens the offline dialog, 6 signs out and opens login,
                // and any other status shows the server's message.
                if (bean.getStatus() == 0) {
                    list = bean.getData();
                    if (list.size() != 0) {
                        mLv.setVisibility(View.VISIBLE);
                        home_nodata_ll.setVisibility(View.GONE);

                        lists.addAll(list);
                        adapter.setList(lists);
                        // The adapter is attached for the first page; later pages only notify it.
                        if (page == 1) {
                            mLv.setAdapter(adapter);
                        }
                        Utils.setListViewHeightBasedOnChildren(mLv);
                        adapter.notifyDataSetChanged();

                    } else {
                        // An empty first page shows "no content" without the reload button; an
                        // empty later page changes nothing here, and onFinish marks the end.
                        if (page == 1) {
                            home_nodata_ll.setVisibility(View.VISIBLE);
                            reload.setVisibility(View.GONE);
                            no_data_tv.setText("暂无内容");
                            no_data_img.setImageResource(R.mipmap.expert_nodata);
                            mLv.setVisibility(View.GONE);
                        }
                    }

                } else if (bean.getStatus() == 3) {
                    showOfflineDialog(mContext, bean.getLast_login_time(), bean.getDevice_name());
                } else if (bean.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(mContext);
                    startActivity(new Intent(ProjectListActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(bean.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish checks too, since it still runs after onSuccess returned early for a
                // closed screen.
                if (isDestroyed()) return;
                hide();

                // On failure page 1 stops both gestures as failed; a later page lowers mPage so
                // the next pull asks for the same page again, e.g. mPage 3 fails and goes back to
                // 2.
                if (tag == 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadmore(false);
                    } else {
                        mPage--;
                        refreshLayout.finishLoadmore(false);
                    }
                } else if (tag == 1) {
                    // Success on page 1 clears any earlier no-more-data mark, then sets it again
                    // if that page was empty; later pages set it only when they come back empty.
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
    public void onScroll(int scrollY) {
        // The compact title bar shows from 111dp of scroll onward and hides again above that.
        if (scrollY >= DensityUtils.dp2px(mContext, 111)) {
            rl_title.setVisibility(View.VISIBLE);
        } else {
            rl_title.setVisibility(View.GONE);
        }
    }
}
