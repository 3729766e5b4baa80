/*
 * Shows one author's profile and paged article list, loaded by two separate GET requests keyed by
 * the author_id intent extra. initView wires the views and sends user_info and author_article_list
 * together. Pull-to-refresh, load-more and the reload button call the same two methods again, and
 * mPage and isRefresh decide whether a reply replaces lists or adds to it. Two follow buttons
 * share isConcerned and are restyled together by setConcerned and cancleConcerned. Server status 3
 * opens the offline dialog, and status 6 logs the user out and opens the login screen.
 */
package com.ixreren.zcfoul.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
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
import com.ixreren.zcfoul.model.RegisterInfo;
import com.ixreren.zcfoul.model.UserInfo;
import com.ixreren.zcfoul.utils.DensityUtils;
import com.ixreren.zcfoul.utils.GlideCircleTransform;
import com.ixreren.zcfoul.utils.NetUtils;
import com.ixreren.zcfoul.utils.ScreenUtils;
import com.ixreren.zcfoul.utils.Utils;
import com.ixreren.zcfoul.view.MyScrollView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家详情页
 */

public class ExpertDetailsActivity extends BaseActivity implements View.OnClickListener, MyScrollView.OnScrollListener {
    private LinearLayout back;              //返回
    /**
     * Tapping it opens MyIntroduceActivity.
     */
    private ImageView share;
    private RelativeLayout expert_rl;       //头部专家个人信息
    private RelativeLayout ll;              //标题栏
    private TextView expert_name;           //专家名字
    private TextView expert_title_name;     //标题栏上专家名字
    private LinearLayout attention_ll;      //关注
    private TextView attention_tv;          //关注文字
    /**
     * Text of the second follow button, attention_lls, which onScroll shows only once the page has
     * scrolled past 183dp; it is kept in step with attention_tv.
     */
    private TextView attention_tvs;
    private ImageView attention_expert_header;  //专家头像
    private ImageView attention_img;        //关注图片
    /**
     * Plus icon of the second follow button; it is hidden while the author is followed.
     */
    private ImageView attention_imgs;
    private LinearLayout attention_lls;
    private TextView expert_introduction;   //专家简介
    private TextView concernNum;            //关注数
    private RefreshLayout refreshLayout;    //刷新

    private ListView mLv;                   //显示列表
    private Context mContext;
    /**
     * Written only by setConcerned and cancleConcerned; onClick reads it to choose between
     * following at once and asking before unfollowing.
     */
    private boolean isConcerned = false;    //判断是否关注

    /**
     * One shared client from Utils serves all three request types on this screen.
     */
    private AsyncHttpClient client = Utils.getClient();
    private MyScrollView myScrollView;
    private String author_id;       //作者的id
    private ImageView double_line;  //粗线
    private ImageView single_line;  //细线
    /**
     * Starts at 0. The article request's onFailure sets it to 0 and onSuccess sets it to 1, and
     * onFinish reads it to decide how refresh and load-more are closed.
     */
    private int tag = 0;            //网络请求状态
    private TextView no_data_tv;    //无数据提示（文字）
    private TextView reload;        //重新刷新
    private ImageView no_data_img;  //无数据提示（图片）

    /**
     * Page last requested. Load-more raises it, and onFinish lowers it again after a failed page
     * above 1, so the next pull retries the same page.
     */
    private int mPage = 1;
    /**
     * Holds only the latest page from the server; onFinish checks whether it is empty to decide if
     * more pages exist.
     */
    private List<HomeListInfo> list = new ArrayList<>();
    /**
     * Holds every article loaded so far across pages. It is the adapter's data and the lookup for
     * item clicks by position.
     */
    private List<HomeListInfo> lists = new ArrayList<>();
    private HomeListAdapter adapter;
    private boolean isRefresh = false; //是否刷新过，用来判断是否需要清空lists
    private LinearLayout home_nodata_ll;//无数据/网络异常提示
    private RelativeLayout rl;  //头部layout


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The loading view is shown before the layout is set. It is dismissed by hide(), either in
        // the article request's onFinish or on the offline path below.
        showLoadingView(mContext);
        // Read once; every request URL on this screen appends this id.
        author_id = getIntent().getStringExtra("author_id");
        setContentView(R.layout.activity_expert_details);
    }

    @Override
    public void initView() {
        rl = (RelativeLayout) findView(R.id.rl);
        no_data_tv = (TextView) findView(R.id.no_data_tv);
        reload = (TextView) findView(R.id.reload);
        no_data_img = (ImageView) findView(R.id.no_data_img);
        ll = (RelativeLayout) findView(R.id.ll);
        myScrollView = (MyScrollView) findView(R.id.myScrollView);
        expert_rl = (RelativeLayout) findView(R.id.expert_rl);
        attention_expert_header = (ImageView) findView(R.id.attention_expert_header);
        single_line = (ImageView) findView(R.id.single_line);
        double_line = (ImageView) findView(R.id.double_line);
        expert_introduction = (TextView) findView(R.id.expert_introduction);
        expert_name = (TextView) findView(R.id.expert_name);
        expert_title_name = (TextView) findView(R.id.expert_title_name);
        home_nodata_ll = (LinearLayout) findView(R.id.home_nodata_ll);
        // The follower count sits in the view with id praise_points; concernSomething later reads
        // it back as an integer.
        concernNum = (TextView) findViewById(R.id.praise_points);
        mLv = (ListView) findView(R.id.expertHome_lv);
        attention_ll = (LinearLayout) findView(R.id.attention_ll);
        attention_tv = (TextView) findView(R.id.attention_tv);
        attention_img = (ImageView) findView(R.id.jia_img);
        attention_lls = (LinearLayout) findView(R.id.attention_lls);
        attention_tvs = (TextView) findView(R.id.attention_tvs);
        attention_imgs = (ImageView) findView(R.id.jia_imgs);
        share = (ImageView) findView(R.id.share_img);
        back = (LinearLayout) findView(R.id.back);
        attention_ll.setOnClickListener(this);
        attention_lls.setOnClickListener(this);
        share.setOnClickListener(this);
        back.setOnClickListener(this);
        myScrollView.setOnScrollListener(this);
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        // Load-more then starts only on an explicit pull up, not when the list reaches its end.
        refreshLayout.setEnableAutoLoadmore(false);

        final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) home_nodata_ll.getLayoutParams();
        // The empty-state view fills the screen below the header. For example, a 1920px screen
        // with a 400px header gives 1620px. The header has its height once it is laid out.
        rl.post(new Runnable() {
            @Override
            public void run() {
                param.height = ScreenUtils.getScreenHeight(mContext) - rl.getHeight();
                home_nodata_ll.setLayoutParams(param);
            }
        });

        // The adapter is created here but attached to mLv only when page 1 returns articles.
        adapter = new HomeListAdapter(1, mContext);
        // Both requests are sent at once with no order between them; each reply fills only its own
        // views.
        if (NetUtils.isConnected(mContext)) {
            user_info();
            author_article_list(mPage);
        } else {
            toastShort("网络无连接，请重新连接网络");
            mLv.setVisibility(View.GONE);
            home_nodata_ll.setVisibility(View.VISIBLE);
            reload.setVisibility(View.VISIBLE);
            no_data_tv.setText("网络不太顺畅哦");
            no_data_img.setImageResource(R.mipmap.no_network);
            // No request was sent, so no onFinish will dismiss the loading view; it is closed here
            // instead.
            hide();
        }

        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (NetUtils.isConnected(mContext)) {
                    // Setting isRefresh makes the next successful article reply clear lists before
                    // adding page 1. The profile is reloaded too.
                    isRefresh = true;
                    mPage = 1;
                    user_info();
                    author_article_list(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    // Ends the refresh animation and marks it as failed.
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
                    // Example: if lists is empty because the first load failed or returned
                    // nothing, mPage goes from 1 to 2 and back to 1, so page 1 is requested rather
                    // than skipped.
                    if (lists.size() == 0) {
                        mPage = 1;
                    }
                    author_article_list(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishLoadmore(false);
                }

            }
        });

        //点击跳转
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Sets 302 as this screen's result for its caller, delivered when this screen
                // finishes.
                setResult(302);
                // Request code 401 pairs with onActivityResult, which closes this screen when the
                // article screen returns 402.
                startActivityForResult(new Intent(mContext, ArticleDetailsActivity.class)
                        .putExtra("author_id", lists.get(position).getAuthor_id())
                        .putExtra("article_id", lists.get(position).getArticle_id()), 401);
            }
        });
        findView(R.id.back_i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //修改滑动摩擦力
        mLv.setFriction(ViewConfiguration.getScrollFriction() * 5);

        expert_title_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title bar is hidden right away rather than waiting for onScroll to react to
                // the new position.
                myScrollView.fullScroll(View.FOCUS_UP);
                ll.setVisibility(View.GONE);
            }
        });

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetUtils.isConnected(mContext)) {
                    // Same as pull-to-refresh, but it shows the loading view because this path
                    // starts from the empty-state screen.
                    showLoadingView(mContext);
                    isRefresh = true;
                    mPage = 1;
                    user_info();
                    author_article_list(mPage);
                } else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishRefresh(false);
                }
            }
        });
    }

    /**
     * 作者信息
     */
    private void user_info() {
        // Built from the user_info base, the public parameters from Utils, and other_id set to the
        // author.
        String http_url = HTTPURL.user_info + Utils.getPublicParameter(mContext) + "&other_id=" + author_id;
        TLog("666", "专家信息==" + http_url);
        client.get(http_url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A reply that comes after the screen closed reaches no view.
                if (isDestroyed()) return;
                UserInfo userInfo = JSON.parseObject(responseString, UserInfo.class);
                if (userInfo.getStatus() == 0) {
                    expert_name.setText(userInfo.getData().getNick_name());
                    expert_title_name.setText(userInfo.getData().getNick_name());
                    // An empty description is replaced with a fixed tagline.
                    if (userInfo.getData().getDescription().equals("")) {
                        expert_introduction.setText("foul·我的主场");
                    } else {
                        expert_introduction.setText(userInfo.getData().getDescription());
                    }
                    concernNum.setText(userInfo.getData().getConcern_num());
                    // Only "1" means followed; any other value gets the unfollowed style.
                    if (userInfo.getData().getIs_concern().equals("1")) {
                        setConcerned();
                    } else {
                        cancleConcerned();
                    }
                    // Glide is started only on the main thread; otherwise the avatar keeps its
                    // placeholder or previous image.
                    if (Util.isOnMainThread()) {
                        Glide.with(mContext).load(userInfo.getData().getUrl_head()).placeholder(R.mipmap.default_head).
                                bitmapTransform(new GlideCircleTransform(mContext)).into(attention_expert_header);
                    }

                } else if (userInfo.getStatus() == 3) {
                    // Status 3 shows the offline dialog with the other session's last login time
                    // and device.
                    showOfflineDialog(mContext, userInfo.getLast_login_time(), userInfo.getDevice_name());
                } else if (userInfo.getStatus() == 6) {
                    // Status 6 clears the login, opens the login screen and closes this one.
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(mContext);
                    startActivity(new Intent(ExpertDetailsActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(userInfo.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 关注、收藏文章/作者
     */
    private void concernSomething(final int is_con, String id) {
        // type=1 is sent with is_concern 1 to follow or 2 to unfollow, as onClick and
        // showExitDialog pass.
        String http_url = HTTPURL.concern_something + Utils.getPublicParameter(mContext) + "&concern_id=" + id + "&type=1&is_concern=" + is_con;
        TLog("666", "文章、作者的关注、收藏--HTTPURL==" + http_url);
        client.get(http_url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                toastShort(getResources().getString(R.string.network_anomaly));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RegisterInfo info = JSON.parseObject(responseString, RegisterInfo.class);
                // The count is read from the displayed text before the status is checked, so that
                // text must already hold an integer, which user_info sets.
                int num = Integer.parseInt(concernNum.getText().toString().trim());
                if (info.getStatus() == 0) {
                    if (is_con == 1) {
                        setConcerned();
                        // The count changes locally rather than being fetched again. For example,
                        // 10 becomes 11 after following, or 9 after unfollowing.
                        concernNum.setText((num + 1) + "");
                        toastShort("关注成功！");
                    } else {
                        cancleConcerned();
                        concernNum.setText((num - 1) + "");
                        toastShort("取消关注！");
                    }
                } else if (info.getStatus() == 3) {
                    showOfflineDialog(mContext, info.getLast_login_time(), info.getDevice_name());
                } else if (info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(mContext);
                    startActivity(new Intent(ExpertDetailsActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(info.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 已关注样式
     */
    private void setConcerned() {
        // Both follow buttons get the same grey "followed" style before the flag is set, so after
        // this call both buttons match isConcerned.
        attention_img.setVisibility(View.GONE);
        attention_tv.setText("已关注");
        attention_ll.setBackgroundResource(R.drawable.attention_corners_bcg2);
        attention_tv.setTextColor(Color.parseColor("#999999"));

        attention_imgs.setVisibility(View.GONE);
        attention_tvs.setText("已关注");
        attention_lls.setBackgroundResource(R.drawable.attention_corners_bcg2);
        attention_tvs.setTextColor(Color.parseColor("#999999"));
        isConcerned = true;
    }

    /**
     * 取消关注样式
     */
    private void cancleConcerned() {
        attention_img.setVisibility(View.VISIBLE);
        attention_tv.setText("关注");
        attention_ll.setBackgroundResource(R.drawable.attention_corners_bcg1);
        attention_tv.setTextColor(Color.parseColor("#E02D28"));

        attention_imgs.setVisibility(View.VISIBLE);
        attention_tvs.setText("关注");
        // The second button uses attention_expert_bcg1 as its background, while the first uses
        // attention_corners_bcg1.
        attention_lls.setBackgroundResource(R.drawable.attention_expert_bcg1);
        attention_tvs.setTextColor(Color.parseColor("#E02D28"));
        isConcerned = false;
    }

    /**
     * 作者文章列表
     */
    private void author_article_list(final int page) {
        // The page number goes into the URL as given; the caller keeps mPage in step.
        String http_url = HTTPURL.author_article_list + Utils.getPublicParameter(mContext) + "&author_id=" + author_id + "&page=" + page;
        TLog("666", "作者文章列表==" + http_url);
        client.get(http_url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // tag 0 tells onFinish to treat this request as failed.
                tag = 0;
                toastShort(getResources().getString(R.string.network_anomaly));
                // The network-error state appears only when nothing is listed yet; a failed
                // refresh or later page keeps the rows already shown.
                if (page == 1 && lists.size() == 0) {
                    mLv.setVisibility(View.GONE);
                    home_nodata_ll.setVisibility(View.VISIBLE);
                    reload.setVisibility(View.VISIBLE);
                    no_data_tv.setText("网络不太顺畅哦");
                    no_data_img.setImageResource(R.mipmap.no_network);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // tag is set before the destroyed check; onFinish also returns early in that case,
                // so the value goes unused then.
                tag = 1;
                if (isDestroyed()) return;
                // The list is cleared before the reply is parsed, so a refresh that returns a
                // non-zero status still leaves the list empty.
                if (isRefresh) {
                    lists.clear();
                    adapter.notifyDataSetChanged();
                }
                BaseBean baseBean = JSON.parseObject(responseString, BaseBean.class);
                if (baseBean.getStatus() == 0) {
                    // list is replaced rather than added to, so it holds this page only, as
                    // onFinish needs.
                    list = baseBean.getData();
                    if (list.size() != 0) {
                        mLv.setVisibility(View.VISIBLE);
                        home_nodata_ll.setVisibility(View.GONE);
                        lists.addAll(list);
                        adapter.setList(lists);
                        // Later pages reuse the adapter already attached and only need
                        // notifyDataSetChanged.
                        if (page == 1) {
                            mLv.setAdapter(adapter);
                        }
                        Utils.setListViewHeightBasedOnChildren(mLv);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty later page leaves the shown rows as they are; onFinish then
                        // marks the end of the data.
                        if (page == 1) {
                            mLv.setVisibility(View.GONE);
                            home_nodata_ll.setVisibility(View.VISIBLE);
                            reload.setVisibility(View.GONE);
                            no_data_tv.setText("暂无内容");
                            no_data_img.setImageResource(R.mipmap.expert_nodata);
                        }
                    }
                } else if (baseBean.getStatus() == 3) {
                    showOfflineDialog(ExpertDetailsActivity.this, baseBean.getLast_login_time(), baseBean.getDevice_name());
                } else if (baseBean.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(mContext);
                    startActivity(new Intent(ExpertDetailsActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastShort(baseBean.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (isDestroyed()) return;
                hide();
                // tag 0 is a failed request. A failed page 1 closes both refresh and load-more as
                // failed. A failed later page, say page 3, sets mPage back to 2 so the next pull
                // asks for 3 again.
                if (tag == 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadmore(false);
                    } else {
                        mPage--;
                        refreshLayout.finishLoadmore(false);
                    }
                } else if (tag == 1) {
                    if (page == 1) {
                        // After a successful page 1, resetNoMoreData lets load-more work again
                        // even if an earlier pass had reached the end. An empty first page then
                        // turns load-more off straight away.
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                        if (list.size() == 0) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    } else {
                        // An empty later page means the author has no more articles, so load-more
                        // stops offering more.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:     //返回
                finish();
                break;
            case R.id.share_img:
                startActivity(new Intent(mContext, MyIntroduceActivity.class));
                break;
            case R.id.attention_ll:
            case R.id.attention_lls://关注
                // Without a login, the login screen opens with code 102; onActivityResult reloads
                // the profile when it returns 201, so the follow state matches the new account.
                if (Utils.isLogin(mContext)) {
                    // Following happens at once, but unfollowing first asks for confirmation.
                    if (!isConcerned) {
                        concernSomething(1, author_id);
                    } else {
                        showExitDialog();
                    }
                } else {
                    startActivityForResult(new Intent(mContext, LoginActivity.class), 102);
                }
                break;
        }
    }

    /**
     * 取消弹框
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确定取消关注吗？");
        builder.setTitle("友情提示");
        // Confirming sends is_concern 2; the neutral button only closes the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                concernSomething(2, author_id);
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog exitDialog = builder.create();
        exitDialog.show();
    }

    @Override
    public void onScroll(int scrollY) {
        // The thresholds are in dp and are converted to pixels. Past 111dp the title bar appears,
        // and past 183dp the second follow button shows too. On a screen of density 3.0 these come
        // to about 333px and 549px.
        if (scrollY >= DensityUtils.dp2px(mContext, 111)) {
            if (scrollY >= DensityUtils.dp2px(mContext, 183)) {
                attention_lls.setVisibility(View.VISIBLE);
            } else {
                attention_lls.setVisibility(View.GONE);
            }
            ll.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 102 is the login screen; a result of 201 reloads the profile. Code 401 is the
        // article screen; a result of 402 closes this screen as well.
        if (requestCode == 102) {
            if (resultCode == 201) {
                user_info();
            }
        } else if (requestCode == 401) {
            if (resultCode == 402) {
                finish();
            }
        }
    }
}
