/*
 * Builds the home screen from three separate GET requests: a grid of authors, one featured
 * article, and a paged article list. Each JSON reply is parsed into BaseBean. The first load
 * starts in initView. Pull-to-refresh, the reload button and an EventBus event with code 1001 each
 * send all three requests again, while load-more fetches only the next article page. mPage,
 * isRefresh, tag and the article lists are shared between the listeners and the article_list
 * callbacks, which decide whether rows are replaced or appended and how the refresh header and
 * footer finish. Status 0 carries data; 3 opens the offline dialog, 6 logs out and opens the login
 * screen, and any other status shows the server message.
 */
package com.ixreren.zcfoul.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.ixreren.zcfoul.activity.ArticleDetailsActivity;
import com.ixreren.zcfoul.activity.CertifiedIdentityActivity;
import com.ixreren.zcfoul.activity.ExpertDetailsActivity;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.adapter.HomeGridAdapter;
import com.ixreren.zcfoul.adapter.HomeListAdapter;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.BaseBean;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.model.HomeListInfo;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.GlideCircleTransform;
import com.ixreren.zcfoul.utils.NetUtils;
import com.ixreren.zcfoul.utils.ScreenUtils;
import com.ixreren.zcfoul.utils.ToastUtils;
import com.ixreren.zcfoul.utils.Utils;
import com.ixreren.zcfoul.view.MyGridView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {
    private TextView enter, reload, home_title_tv, home_contents, home_time, praise_points, comments;
    private MyGridView mGv;
    private ListView mLv;
    private LinearLayout attention_ll, today_ll, expert_ll, home_nodata_ll;
    private TextView attention_tv;
    private ImageView attention_img, home_img, home_head_img;
    private ScrollView scrollView;
    private RefreshLayout refreshLayout;

    private int isAttention = 0; // 1是关注 0是未关注

    private Context mContext;

    private HomeGridAdapter gv_adapter;
    private HomeListAdapter adapter;

    // 创建异步HTTP请求客户端
    private AsyncHttpClient client = Utils.getClient();
    /**
     * Result flag for the latest article_list request: 1 after a successful reply with status 0,
     * and 0 after a failure or a non-zero status. Only that request's onFinish reads it.
     */
    private int tag = 0;

    /**
     * Holds only the most recent article page. onFinish checks it for emptiness to decide whether
     * the footer shows no more data.
     */
    private List<HomeListInfo> list = new ArrayList<>();
    /**
     * Backs the author grid. The grid click handler indexes into it, so it must stay the same list
     * that gv_adapter was given.
     */
    private List<HomeListInfo> foul_list = new ArrayList<>();
    /**
     * Every article row loaded so far, across pages. The list adapter and the row click handler
     * both index into it.
     */
    private List<HomeListInfo> lists = new ArrayList<>();

    /**
     * Load-more raises it, refresh and reload reset it to 1, and a failed later page lowers it
     * again so the same page is asked for next time.
     */
    private int mPage = 1; // 初始页面
    private String author_id, article_id;
    /**
     * When true, the next successful article reply clears the accumulated rows before adding the
     * new ones. Load-more sets it to false so pages are appended instead.
     */
    private boolean isRefresh = false;// 是否刷新


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        // Code 1001 does the same work as the reload button, and also jumps the scroll view back
        // to the top.
        if (event.getCode() == 1001) {
            if (NetUtils.isConnected(getActivity())) {
                showLoadingView(getActivity());
                isRefresh = true;
                mPage = 1;
                author_list();
                today_article_list();
                article_list(mPage);
                // 将界面的滚动条移到最上面
                scrollView.scrollTo(0, 0);
            } else {
                toastShort("网络无连接，请重新连接网络");
            }
        }
        // Code 1004 only scrolls to the top; it sends no requests.
        if (event.getCode() == 1004) {
            scrollView.fullScroll(View.FOCUS_UP);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Context for adapters, dialogs and intents. It is taken once here, so it stays the
        // activity this fragment was attached to when the view was built.
        mContext = getActivity();

        // The loading view is hidden by hide(), either in article_list's onFinish or in the
        // offline branch below. The author and featured-article requests never hide it.
        showLoadingView(getActivity());

        // Registered here and unregistered in onDestroy, so events reach the fragment for as long
        // as it exists, even while its views are rebuilt.
        EventBusUtils.register(this);

        reload = (TextView) view.findViewById(R.id.reload);
        home_nodata_ll = (LinearLayout) view.findViewById(R.id.home_nodata_ll);
        scrollView = (ScrollView) view.findViewById(R.id.home_scrollview);
        home_head_img = (ImageView) view.findViewById(R.id.home_head_img);
        home_img = (ImageView) view.findViewById(R.id.home_img);
        home_title_tv = (TextView) view.findViewById(R.id.home_title_tv);
        home_contents = (TextView) view.findViewById(R.id.home_contents);
        home_time = (TextView) view.findViewById(R.id.home_time);
        praise_points = (TextView) view.findViewById(R.id.praise_points);
        comments = (TextView) view.findViewById(R.id.comments);
        today_ll = (LinearLayout) view.findViewById(R.id.today_ll);

        enter = (TextView) view.findViewById(R.id.enter_tv);
        mGv = (MyGridView) view.findViewById(R.id.home_expert_gv);
        mLv = (ListView) view.findViewById(R.id.home_lv);
        attention_ll = (LinearLayout) view.findViewById(R.id.attention_ll);
        expert_ll = (LinearLayout) view.findViewById(R.id.expert_ll);
        attention_tv = (TextView) view.findViewById(R.id.attention_tv);
        attention_img = (ImageView) view.findViewById(R.id.jia_img);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Automatic load-more is turned off, so the next page is fetched only when the user pulls
        // up.
        refreshLayout.setEnableAutoLoadmore(false);

        gv_adapter = new HomeGridAdapter(mContext);
        adapter = new HomeListAdapter(mContext);


        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) home_img.getLayoutParams();
        // The banner height is scaled from the screen height, and its width fills the screen. For
        // example, a 1920-pixel-tall screen gives 1920 * 450 / 1920 = 450, and a 2340-pixel screen
        // gives 1053000 / 1920 = 548 after integer division.
        params.height = ScreenUtils.getScreenHeight(mContext) * 450 / 1920;
        params.width = ScreenUtils.getScreenWidth(mContext);
        home_img.setLayoutParams(params);

        enter.setOnClickListener(this);
        attention_ll.setOnClickListener(this);
        expert_ll.setOnClickListener(this);
        today_ll.setOnClickListener(this);
        reload.setOnClickListener(this);


        // With no connection, no request is sent. The content is swapped for the no-data layout,
        // whose reload button repeats the full load later.
        if (NetUtils.isConnected(mContext)) {
            author_list();
            today_article_list();
            article_list(mPage);
        } else {
            toastShort("网络无连接，请重新连接网络");
            scrollView.setVisibility(View.GONE);
            home_nodata_ll.setVisibility(View.VISIBLE);
            hide();
        }

        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh sends the same three requests as the first load. Only article_list
                // finishes the refresh indicator, in its onFinish.
                if (NetUtils.isConnected(mContext)) {
                    isRefresh = true;
                    mPage = 1;
                    author_list();
                    today_article_list();
                    article_list(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishRefresh(false);
                }
            }
        });
        //上拉加载
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Pulling up normally asks for the page after the last one that loaded.
                if (NetUtils.isConnected(mContext)) {
                    isRefresh = false;
                    mPage++;
                    // If no rows have loaded yet, for example because the first load failed, mPage
                    // has just gone from 1 to 2. It is put back to 1, and the grid and featured
                    // article are fetched again, so a pull-up on an empty screen works like a
                    // first load.
                    if (lists.size() == 0) {
                        mPage = 1;
                        author_list();
                        today_article_list();
                    }
                    article_list(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");

                    refreshLayout.finishLoadmore(false);
                }
            }
        });
        //九宫格点击事件
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps into foul_list, which is the same list the grid adapter
                // displays.
                startActivity(new Intent(mContext, ExpertDetailsActivity.class).putExtra("author_id", foul_list.get(position).getAuthor_id()));
            }
        });
        //文章列表点击事件
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from lists, so the position also indexes the same author and article
                // ids the adapter shows.
                startActivity(new Intent(mContext, ArticleDetailsActivity.class)
                        .putExtra("author_id", lists.get(position).getAuthor_id())
                        .putExtra("article_id", lists.get(position).getArticle_id()));
            }
        });


    }


    // ----------------------------------------------------------  犯规者列表===========================================
    private void author_list() {
        // The page is always 1, so each reply replaces the grid instead of adding to it.
        String url = HTTPURL.author_list + Utils.getPublicParameter(mContext) + "&page=" + 1;
        TLog("666", "犯规者列表==" + url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // A reply can arrive after the fragment has been detached. It is then dropped, so
                // no view or resource is touched.
                if (!isAdded()) return;
                BaseBean mBaseBean = JSON.parseObject(s, BaseBean.class);
                //判断是否正常请求数据
                if (mBaseBean.getStatus() == 0) {
                    // An empty author list leaves the grid showing whatever it held before.
                    if (mBaseBean.getData().size() == 0) {

                    } else {
                        // The list is replaced rather than appended. The adapter is set again so
                        // that it and the click handler share the new list.
                        foul_list = mBaseBean.getData();
                        gv_adapter.setList(foul_list);
                        mGv.setAdapter(gv_adapter);
                        gv_adapter.notifyDataSetChanged();
                    }
                } else if (mBaseBean.getStatus() == 3) {
                    //设备下线
                    showOfflineDialog(mContext, mBaseBean.getLast_login_time(), mBaseBean.getDevice_name());
                } else if (mBaseBean.getStatus() == 6) {
                    //账户被封停，无法使用，请联系客服
                    toastLong("账户被封停，无法使用，请联系客服。");
                    //退出注销
                    Utils.exitLogin(mContext);
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    toastLong(mBaseBean.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    // ----------------------------------------------------------  每日推荐===========================================
    private void today_article_list() {
        // type=1 asks for the featured article and type=2 for the main list. Only the first item
        // of this reply is shown.
        String url = HTTPURL.article_list + Utils.getPublicParameter(mContext) + "&type=1&page=1";
        TLog("666", "每日推荐==" + url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (!isAdded()) return;
                BaseBean mBaseBean = JSON.parseObject(s, BaseBean.class);
                //判断是否正常请求数据
                if (mBaseBean.getStatus() == 0) {
                    // An empty reply leaves the featured card and the stored ids unchanged.
                    if (mBaseBean.getData().size() == 0) {

                    } else {
                        //跳转详情界面时使用
                        author_id = mBaseBean.getData().get(0).getAuthor_id();
                        // The today_ll and expert_ll clicks send whatever ids were last stored
                        // here. Both are null until the first non-empty reply.
                        article_id = mBaseBean.getData().get(0).getArticle_id();

                        //设置犯规者头像
                        if (Util.isOnMainThread()) {
                            Glide.with(mContext)
                                    .load(mBaseBean.getData().get(0).getUrl_head())
                                    .placeholder(R.mipmap.default_head)
                                    .bitmapTransform(new GlideCircleTransform(mContext)).into(home_head_img);
                        }
                        //设置封面
                        if (mBaseBean.getData().get(0).getCover_url().equals("")) {
                            home_img.setVisibility(View.GONE);
                        } else {
                            home_img.setVisibility(View.VISIBLE);
                            if (Util.isOnMainThread()) {
                                Glide.with(mContext)
                                        .load(mBaseBean.getData().get(0).getCover_url())
                                        .placeholder(R.mipmap.loading_view)
                                        .into(home_img);
                            }
                        }

                        //设置标题
                        home_contents.setText(mBaseBean.getData().get(0).getTitle());
                        //设置作者名
                        home_title_tv.setText(mBaseBean.getData().get(0).getNickname());
                        //设置发布时间
                        home_time.setText(mBaseBean.getData().get(0).getTime());
                        //设置点赞数量
                        praise_points.setText(mBaseBean.getData().get(0).getPraise_num() + " 点赞");
                        //设置评论数量
                        comments.setText(mBaseBean.getData().get(0).getComment_num() + " 评论");

                    }
                } else if (mBaseBean.getStatus() == 3) {
                    //设备下线
                    showOfflineDialog(mContext, mBaseBean.getLast_login_time(), mBaseBean.getDevice_name());
                } else if (mBaseBean.getStatus() == 6) {
                    //账户被封停，无法使用，请联系客服
                    toastLong("账户被封停，无法使用，请联系客服。");
                    //退出注销
                    Utils.exitLogin(mContext);
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    toastLong(mBaseBean.getMessage());
                }
            }
        });
    }


    // ----------------------------------------------------------  文章列表（首页文章列表）===========================================

    private void article_list(int page) {
        // The page number goes into the query, and the same value is captured by all three
        // callbacks below so they treat page 1 differently from later pages.
        String url = HTTPURL.article_list + Utils.getPublicParameter(mContext) + "&type=2&page=" + page;
        TLog("666", "首页文章列表==" + url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Set before the isAdded check so that the value is settled whatever happens next.
                tag = 0;
                // The screen may be gone by now; a detached fragment has no resources.
                if (!isAdded()) return;
                toastShort(getResources().getString(R.string.network_anomaly));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                tag = 1;
                // A reply that comes after the screen closed reaches no view.
                if (!isAdded()) return;
                // On refresh the old rows are dropped only once a reply arrives, so a failed
                // refresh keeps them on screen.
                if (isRefresh) {
                    lists.clear();
                    adapter.notifyDataSetChanged();
                }
                BaseBean mBaseBean = JSON.parseObject(s, BaseBean.class);
                // A non-zero status counts as a failure in onFinish, so a later page is lowered
                // again and the footer reports failure.
                if (mBaseBean.getStatus() != 0) tag = 0;
                //判断是否正常请求数据
                if (mBaseBean.getStatus() == 0) {
                    list = mBaseBean.getData();
                    // An empty first page leaves the view as it is. onFinish still marks the
                    // footer as having no more data.
                    if (list.size() == 0) {
                        if (page == 1) {

                        }
                    } else {
                        scrollView.setVisibility(View.VISIBLE);
                        home_nodata_ll.setVisibility(View.GONE);

                        // New rows go on the end of lists. For example, after pages 1 and 2 of 10
                        // rows each, lists holds 20 rows and list holds the last 10.
                        lists.addAll(list);
                        adapter.setList(lists);
                        // The adapter is attached only on page 1. Later pages appear through
                        // notifyDataSetChanged on the same adapter.
                        if (page == 1) {
                            mLv.setAdapter(adapter);
                        }

                        // Called after the adapter already holds the full combined list, so the
                        // layout works on every row.
                        Utils.setListViewHeightBasedOnChildren(mLv);
                        adapter.notifyDataSetChanged();
                    }
                } else if (mBaseBean.getStatus() == 3) {
                    //设备下线
                    showOfflineDialog(mContext, mBaseBean.getLast_login_time(), mBaseBean.getDevice_name());
                } else if (mBaseBean.getStatus() == 6) {
                    //账户被封停，无法使用，请联系客服
                    toastLong("账户被封停，无法使用，请联系客服。");
                    //退出注销
                    Utils.exitLogin(mContext);
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    toastLong(mBaseBean.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // hide() runs for every article request that ends while the fragment is attached,
                // whether it succeeded or failed.
                if (!isAdded()) return;
                hide();
                // onFailure sets tag to 0 and onSuccess sets it to 1 (0 for a non-zero status),
                // and onFinish runs after either of them, so this reads the result of the request
                // that just ended.
                if (tag == 0) {
                    // Page 1 can come from a refresh or from a pull-up on an empty screen, so both
                    // indicators are finished as failed.
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadmore(false);
                    } else {
                        // Undoes the increment from load-more. For example, a failed page 3 leaves
                        // mPage at 2, so the next pull-up asks for 3 again.
                        mPage--;
                        refreshLayout.finishLoadmore(false);
                    }
                } else if (tag == 1) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        // A successful first page clears any earlier no-more-data state before the
                        // footer state is set again.
                        refreshLayout.resetNoMoreData();
                        if (list.size() == 0) {
                            //设置 Footer 为 没有更多数据
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    } else {
                        if (list.size() == 0) {
                            //设置 Footer 为 没有更多数据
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
    public void onClick(View v) {
        // Each branch is matched against the ids of the views that registered this listener in
        // initView.
        switch (v.getId()) {
            case R.id.attention_ll:
                //关注与取消关注
                if (isAttention == 0) {
                    attention_img.setVisibility(View.GONE);
                    attention_tv.setText("已关注");
                    attention_ll.setBackgroundResource(R.drawable.attention_corners_bcg2);
                    attention_tv.setTextColor(Color.parseColor("#999999"));
                    isAttention = 1;

                    // The toast duration, 2000, is passed straight to ToastUtils.
                    ToastUtils.showToast(mContext,"关注成功",2000);

                } else {
                    showExitDialog();
                }
                break;

            case R.id.reload:
                // Same sequence as pull-to-refresh. It also shows the loading view, which
                // article_list's onFinish later hides.
                if (NetUtils.isConnected(getActivity())) {
                    showLoadingView(getActivity());
                    isRefresh = true;
                    mPage = 1;
                    author_list();
                    today_article_list();
                    article_list(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                }
                break;


            case R.id.expert_ll:
                //点击进入犯规者详情==专家详情
                startActivity(new Intent(mContext, ExpertDetailsActivity.class).putExtra("author_id", author_id));
                break;

            case R.id.enter_tv:
                //点击进入我要入驻
                startActivity(new Intent(mContext, CertifiedIdentityActivity.class));
                break;

            case R.id.today_ll:
                // 每日推荐文章
                startActivity(new Intent(mContext, ArticleDetailsActivity.class)
                        .putExtra("author_id", author_id)
                        .putExtra("article_id", article_id));
                break;


            default:
                break;
        }

    }


    /**
     * 取消关注确认对话框
     */
    private void showExitDialog() {
        // Only the positive button changes state. It puts back the unfollowed look and sets
        // isAttention to 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确定取消关注吗？");
        builder.setTitle("友情提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                attention_img.setVisibility(View.VISIBLE);
                attention_tv.setText("关注");
                attention_ll.setBackgroundResource(R.drawable.attention_corners_bcg1);
                attention_tv.setTextColor(Color.parseColor("#E02D28"));
                isAttention = 0;

            }
        });

        // The neutral button has no action, so it just dismisses the dialog and keeps the followed
        // state.
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog exitDialog = builder.create();
        exitDialog.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so events stop reaching the fragment once it is
        // destroyed.
        EventBusUtils.unregister(this);
    }
}
