/*
 * Shows one article with its comments and lets the user praise it, collect it, follow its author,
 * comment on it and share it. onCreate reads the article and author ids from the intent and
 * fetches the article record. That reply stores the share text, counts and collect flag, shows a
 * loading view and requests comment page 1. The first comment reply builds a CommentAdapter and a
 * header holding a WebView of the article page plus the author card, which then requests the
 * author's info; later pages come from pull-up load-more and are appended to one shared list.
 * Every server reply is parsed the same way: status 0 means success, 3 shows an offline dialog, 6
 * logs the user out and opens login, and any other status toasts the server message.
 */
package com.ixreren.zcfoul.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.adapter.CommentAdapter;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.ArticleInfo;
import com.ixreren.zcfoul.model.CommentList;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.model.RegisterInfo;
import com.ixreren.zcfoul.model.UserInfo;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.GlideCircleTransform;
import com.ixreren.zcfoul.utils.KeyBoardUtils;
import com.ixreren.zcfoul.utils.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//文章详情
public class ArticleDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Always this activity; the request builders, Glide calls and dialogs take it as their
     * Context.
     */
    private Context context;
    private ImageView shareImagView, praiseImageView;
    private UserInfo userInfo;
    /**
     * shareTitle, shareUrl and title are filled only by a successful article reply and read by
     * shareArticle, so a share opened before that reply carries empty strings.
     */
    private String shareTitle = "", url = "", shareUrl = "", title = "";
    private EditText originalEditText, publishEditText;
    private LinearLayout originalLL, publlishCommentLL, parentLL;
    private int screenHeight = 0; //屏幕高度
    private int keyHeight = 0; //软件盘弹起后所占高度阀值
    /**
     * Draft comment text carried between the collapsed bar's EditText and the publish bar's
     * EditText as the keyboard opens and closes.
     */
    private String comment_ccontent = "";
    /**
     * isPraised blocks further praise taps for the rest of this screen's life once one praise
     * succeeds; isCollected is read by the collect button to choose between adding and removing.
     */
    private boolean isPraised = false, isCollected = false;
    private String article_id = "";
    private AsyncHttpClient client = Utils.getClient();
    /**
     * 1-based number of the comment page last requested; load-more raises it before asking and a
     * failed request lowers it again.
     */
    private int page = 1;
    /**
     * Holds every comment loaded so far across pages; the same list object is handed to the
     * adapter after each reply.
     */
    private List<CommentList.DataBean> list = new ArrayList<CommentList.DataBean>();
    private LinearLayout praiseLL, collectLL, dataLL, nodataLL;
    private TextView praiseNumTextView2, comment_num_tv;
    /**
     * Praise count shown in the bottom bar; -1 marks a count the server sent with a "+", which is
     * shown as text rather than incremented.
     */
    private int praise_num = 0;
    /**
     * Total comment count from the article reply, shown in the header as "(n)".
     */
    private int comment_num = 0;
    private ImageView collectionImageView, headImageView, topImageView, jiaImageView;
    private RefreshLayout refreshLayout;
    private TextView nameTextView, introduceTextView, attentionTextView, publishTextView;
    private LinearLayout attentionLL;
    private RecyclerView mLv;
    private CommentAdapter adapter;
    /**
     * Mirrors the follow button and is set only by setConcerned and cancleConcerned; the follow
     * button reads it to decide between a confirm dialog and an immediate follow.
     */
    private boolean is_concern = false;
    /**
     * is_collected is the article reply's is_concern value as a string, where "1" means collected;
     * it keeps its default of "1" until that reply arrives.
     */
    private String is_collected = "1", author_id = "";
    private WebView webView;
    /**
     * Last parsed article reply; getArticleInfo2 replaces it with the newer one.
     */
    private ArticleInfo info;

    /**
     * Receives bus events on the main thread; code 1013 opens the login screen and closes this
     * one. Delivery depends on the register call in onCreate, which onDestroy undoes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        switch (event.getCode()) {
            case 1013:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    /**
     * Only the article request starts here; the comment list, header and author card all follow
     * from its reply. Both extras are appended to request URLs exactly as passed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        EventBusUtils.register(this);
        setContentView(R.layout.activity_details);
        article_id = getIntent().getStringExtra("article_id");
        author_id = getIntent().getStringExtra("author_id");
        getArticleInfo(article_id);
    }

    /**
     * Builds the list header: the WebView for the article body plus the author card, whose follow
     * button and avatar get click handlers. It also sets the collect icon from is_collected and
     * requests the author info that fills the card. Only page 1 attaches the header to the adapter
     * and loads the WebView; with any other number the views are found but never shown.
     */
    private void setHeaderView(int pageNum, RecyclerView view) {
        View header = LayoutInflater.from(this).inflate(R.layout.comment_webview_layout, view, false);
        webView = (WebView) header.findViewById(R.id.webView);
        comment_num_tv = (TextView) header.findViewById(R.id.comment_num_tv);
        attentionLL = (LinearLayout) header.findViewById(R.id.attention_ll);
        attentionLL.setOnClickListener(this);
        headImageView = (ImageView) header.findViewById(R.id.head_iv);
        headImageView.setOnClickListener(this);
        introduceTextView = (TextView) header.findViewById(R.id.introduce_tv);
        nameTextView = (TextView) header.findViewById(R.id.name_tv);
        attentionTextView = (TextView) header.findViewById(R.id.attention_tv);
        jiaImageView = (ImageView) header.findViewById(R.id.jia_img);
        // is_collected is set by the article reply, so the collect icon first shows the real state
        // here, once the first comment reply builds the header.
        if (is_collected.equals("1")) {
            setCollected();
        } else {
            cancleCollected();
        }
        getAuthorInfo(author_id);
        if (pageNum == 1) {
            comment_num_tv.setText("(" + comment_num + ")");
            // The header is inflated without being attached, so it gets explicit layout params
            // that make it span the full row width and take its content's height.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            header.setLayoutParams(lp);
            setWebView();
            adapter.setHeader(header);
        }
    }

    /**
     * JavaScript is on, and LOAD_NO_CACHE makes each visit fetch the page afresh rather than
     * showing a stored copy.
     */
    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);//设定支持viewport
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);//不阻止加载网络图片
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//取消缓存
        if (Build.VERSION.SDK_INT >= 21) {
            // MIXED_CONTENT_ALWAYS_ALLOW lets http resources load inside an https page. The
            // setter exists only from API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The page address is wrap_url, the shared query built by Utils.getPublicParameter and the
        // article id; this local hides the url field of the same name.
        String url = HTTPURL.wrap_url + Utils.getPublicParameter(context) + "&article_id=" + article_id;
        webView.loadUrl(url);
        webView.setWebViewClient(new MyWebClient());
    }

    /**
     * Returning false from shouldOverrideUrlLoading lets the WebView load any link the page
     * follows itself, so navigation stays inside the header.
     */
    private class MyWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlConection) {
            return false;
        }

        /**
         * The loading view and the list's visibility wait for the article page to finish loading,
         * not for the comment reply.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            hide();
            mLv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the bottom bar and top-bar views and wires their clicks, the keyboard watcher, the
     * scroll behaviour and load-more. Refresh is disabled and automatic load-more is off, so pages
     * after the first come only from a manual pull-up.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void initView() {
        findView(R.id.back_iv).setOnClickListener(this);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        shareImagView = (ImageView) findViewById(R.id.share_iv);
        shareImagView.setOnClickListener(this);
        praiseImageView = (ImageView) findViewById(R.id.praise_iv);
        praiseNumTextView2 = (TextView) findViewById(R.id.praise_num_tv2);

        parentLL = (LinearLayout) findViewById(R.id.parent_ll);
        // The keyboard watcher is attached to this root layout, whose bottom edge moves when the
        // window resizes for the soft keyboard.
        addListener(parentLL);

        originalEditText = (EditText) findViewById(R.id.comment_edt);
        originalEditText.setOnClickListener(this);
        praiseLL = (LinearLayout) findViewById(R.id.praise_ll);
        praiseLL.setOnClickListener(this);
        collectLL = (LinearLayout) findViewById(R.id.collect_ll);
        collectLL.setOnClickListener(this);
        publishEditText = (EditText) findViewById(R.id.publish_edt);
        // Utils.refuseEmo is applied to the publish field only; the collapsed field is filled from
        // it in code.
        Utils.refuseEmo("", publishEditText);
        collectionImageView = (ImageView) findViewById(R.id.collection_iv);
        publlishCommentLL = (LinearLayout) findViewById(R.id.publish_comment_ll);
        originalLL = (LinearLayout) findViewById(R.id.original_comment_ll);
        publishTextView = (TextView) findViewById(R.id.publish_tv);
        publishTextView.setOnClickListener(this);
        dataLL = (LinearLayout) findViewById(R.id.data_ll);
        nodataLL = (LinearLayout) findViewById(R.id.nodata_ll);
        topImageView = (ImageView) findViewById(R.id.top_head_iv);

        mLv = (RecyclerView) findView(R.id.we_lv);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mLv.setLayoutManager(manager);
        // The small author avatar in the top bar appears once the list has scrolled far enough
        // that the header's author card has likely moved out of view.
        mLv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 300 px of estimated scroll is the threshold; for example, position 0 with the
                // header's top at -350 gives 350, so the avatar shows.
                if (getScollYDistance() > 300) {
                    topImageView.setVisibility(View.VISIBLE);
                } else {
                    topImageView.setVisibility(View.INVISIBLE);
                }
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // page is advanced before the request; if the request fails,
                // getArticleCommentList's onFailure lowers it again so the next pull asks for the
                // same page.
                page++;
                getArticleCommentList(article_id, page, comment_num);
                // finishLoadmore runs right away instead of when the reply arrives, so the spinner
                // stops before new rows appear; an empty page later calls
                // finishLoadmoreWithNoMoreData, which stops further loading.
                refreshLayout.finishLoadmore();
            }
        });

    }

    /**
     * Detects the soft keyboard by how far the root layout's bottom edge moves between layouts.
     * For a 1920 px screen keyHeight is 640, so a bottom edge that grows by more than 640 px
     * counts as the keyboard closing.
     */
    private void addListener(final LinearLayout parent) {
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        keyHeight = screenHeight / 3;//弹起高度为屏幕高度的1/3
        parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            /*
            old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值
            现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起*/
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                    //软键盘弹起
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                    //软键盘收起
                    comment_ccontent = publishEditText.getText().toString();
                    // When the keyboard closes, the draft is copied back to the collapsed field
                    // and the bars are swapped back; the opening branch does nothing because
                    // onClick already swapped the bars.
                    originalEditText.setText(comment_ccontent);
                    originalLL.setVisibility(View.VISIBLE);
                    publlishCommentLL.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Estimates the list's scroll offset as the first visible row's position times its height,
     * minus its top. This assumes every earlier row is as tall as the first visible one, so it is
     * exact only while the header is the first visible row; for example, position 2, height 200
     * and top -50 give 450.
     */
    public int getScollYDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mLv.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    /**
     * Dispatches clicks for the back button, share, comment field, praise, collect, publish,
     * follow and avatar. Actions that need an account send a logged-out user to LoginActivity with
     * request code 201 instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.share_iv:
                requestPermission();
                break;
            case R.id.comment_edt:
                // For a logged-in user this opens the keyboard on the publish field and swaps the
                // collapsed bar for the publish bar; addListener swaps them back when the keyboard
                // closes.
                if (Utils.isLogin(this)) {
                    KeyBoardUtils.openKeybord(publishEditText, this);
                    publishEditText.setFocusable(true);
                    publishEditText.setFocusableInTouchMode(true);
                    publishEditText.requestFocus();
                    publishEditText.findFocus();
                    originalLL.setVisibility(View.GONE);
                    publlishCommentLL.setVisibility(View.VISIBLE);
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 201);
                }
                break;
            case R.id.praise_ll:
                // Praise has no login check here; praiseArticle disables the button while its
                // request runs, and isPraised stops repeats after a success.
                if(!isPraised){
                    praiseArticle(article_id);
                }
                break;
            case R.id.collect_ll:
                if (Utils.isLogin(context)) {
                    // Collect uses type 2; is_con 2 removes the collection and 1 adds it, chosen
                    // by the current isCollected flag.
                    if (isCollected) {
                        concernSomething(2, 2, article_id);
                    } else {
                        concernSomething(2, 1, article_id);
                    }
                } else {
                    startActivityForResult(new Intent(context, LoginActivity.class), 201);
                }
                break;
            case R.id.publish_tv:
                comment_ccontent = publishEditText.getText().toString();
                // An empty draft is refused with a toast, so no request is sent.
                if (comment_ccontent == null || comment_ccontent.equals("")) {
                    toastShort("请先输入评论内容");
                } else {
                    addArticleComment(article_id, comment_ccontent);
                }
                break;
            case R.id.attention_ll:
                if (Utils.isLogin(context)) {
                    // Unfollowing asks for confirmation first through showExitDialog, while
                    // following is sent at once with type 1 and is_con 1.
                    if (is_concern) {
                        showExitDialog();
                    } else {
                        concernSomething(1, 1, author_id);
                    }
                } else {
                    startActivityForResult(new Intent(context, LoginActivity.class), 201);
                }
                break;
            case R.id.head_iv:
                // Result 402 is recorded before the author screen opens, so the screen that
                // started this one receives 402 when this one closes, unless a later setResult
                // replaces it.
                setResult(402);
                // If the author screen comes back with result code 302, onActivityResult closes
                // this screen too.
                startActivityForResult(new Intent(context, ExpertDetailsActivity.class).putExtra("author_id", author_id), 301);
                break;
            case R.id.airicle_detail_ad_iv:
                toastShort("广告");
                break;
        }
    }

    /**
     * Only the positive button sends the unfollow request, type 1 with is_con 2; the neutral
     * button just dismisses the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定取消关注吗？");
        builder.setTitle("友情提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                concernSomething(1, 2, author_id);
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

    /**
     * Fills the author card in the header with name, introduction, follow state and avatar. It is
     * called from setHeaderView, so the card's views already exist when the reply arrives.
     */
    private void getAuthorInfo(String id) {
        String url = HTTPURL.user_info + Utils.getPublicParameter(context) + "&other_id=" + id;
        TLog("666", "---文章详情--作者信息--HTTPURL==" + url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // A reply that comes after the screen closed reaches no view.
                if (isDestroyed()) return;
                userInfo = JSON.parseObject(response, UserInfo.class);
                if (userInfo.getStatus() == 0) {
                    // The card's views exist only after setHeaderView has run; the null checks
                    // stop the update when they are missing.
                    if (nameTextView != null && introduceTextView != null && headImageView != null) {
                        nameTextView.setText(userInfo.getData().getNick_name());
                        introduceTextView.setText(userInfo.getData().getDescription());
                        if (userInfo.getData().getIs_concern().equals("1")) {
                            setConcerned();
                        } else {
                            cancleConcerned();
                        }
                        if (userInfo.getData().getUrl_head() != null && !userInfo.getData().getUrl_head().equals("")) {
                            // Glide loads only when this callback runs on the main thread. The
                            // same avatar URL is loaded, circle-cropped, into both the header and
                            // the top bar, with a placeholder while loading and a different image
                            // on error.
                            if (Util.isOnMainThread()) {
                                if (userInfo.getData().getUrl_head() != null && !userInfo.getData().getUrl_head().equals("")) {
                                    Glide.with(ArticleDetailsActivity.this).load(userInfo.getData().getUrl_head()).bitmapTransform(new GlideCircleTransform(ArticleDetailsActivity.this))
                                            .placeholder(R.mipmap.default_head)
                                            .error(R.mipmap.default_head_img)
                                            .crossFade(500)
                                            .into(headImageView);

                                    Glide.with(ArticleDetailsActivity.this).load(userInfo.getData().getUrl_head()).bitmapTransform(new GlideCircleTransform(ArticleDetailsActivity.this))
                                            .placeholder(R.mipmap.default_head)
                                            .error(R.mipmap.default_head_img)
                                            .crossFade(500)
                                            .into(topImageView);
                                } else {
                                    headImageView.setImageResource(R.mipmap.default_head_img);
                                }
                            }
                        }
                    }
                } else if (userInfo.getStatus() == 3) {
                    // Status 3 shows the offline dialog with the last login time and device name
                    // taken from the reply.
                    showOfflineDialog(context, userInfo.getLast_login_time(), userInfo.getDevice_name());
                } else if (userInfo.getStatus() == 6) {
                    // Status 6 clears the login, opens the login screen and closes this one; every
                    // request handler here treats 6 the same way.
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(ArticleDetailsActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastShort(userInfo.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Repeats the author request after returning from login, but only to refresh the follow
     * button; the other card fields are left as they are. setConcerned and cancleConcerned touch
     * header views, so the header must already be built.
     */
    private void getAuthorInfo2(String id) {
        String url = HTTPURL.user_info + Utils.getPublicParameter(context) + "&other_id=" + id;
        TLog("666", "---文章详情--判断是否关注--HTTPURL==" + url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                userInfo = JSON.parseObject(response, UserInfo.class);
                if (userInfo.getStatus() == 0) {
                    if (userInfo.getData().getIs_concern().equals("1")) {
                        setConcerned();
                    } else {
                        cancleConcerned();
                    }
                } else if (userInfo.getStatus() == 3) {
                    showOfflineDialog(context, userInfo.getLast_login_time(), userInfo.getDevice_name());
                } else if (userInfo.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(ArticleDetailsActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastShort(userInfo.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * The praise button stays unclickable until onFinish, which runs after success or failure, so
     * a double tap cannot send two praises. The request carries the device name and token saved in
     * the "phone_info" preferences.
     */
    private void praiseArticle(String article_id) {
        praiseLL.setClickable(false);
        String url = HTTPURL.praise + Utils.getPublicParameter(context) + "&article_id=" + article_id + "&device_name=" + Utils.getSPString(context, "phone_info", "phone_name") + "&device_token=" + Utils.getSPString(context, "phone_info", "device_token");
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                RegisterInfo login = JSON.parseObject(response, RegisterInfo.class);
                if (login.getStatus() == 0) {
                    toastShort("点赞成功！");
                    isPraised = true;
                    praiseImageView.setImageResource(R.mipmap.detail_praise_yes);
                    // With a "+" count, such as "100000+", praise_num is -1 and the text is fixed;
                    // otherwise the count is raised locally, so "523" becomes 524 without asking
                    // the server again.
                    if (praise_num == -1) {
                        praiseNumTextView2.setText("100000+");
                    } else {
                        praise_num++;
                        praiseNumTextView2.setText("" + praise_num);
                    }
                    // Red text marks the count as praised by this user.
                    praiseNumTextView2.setTextColor(Color.parseColor("#e02d28"));

                } else if (login.getStatus() == 3) {
                    showOfflineDialog(ArticleDetailsActivity.this, login.getLast_login_time(), login.getDevice_name());
                } else if (login.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(ArticleDetailsActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(login.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ArticleDetailsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                praiseLL.setClickable(true);
            }
        });
    }

    /**
     * The button for the chosen type stays unclickable until onFinish. On success only the local
     * icon and flag change, and the toast reports which action took effect.
     */
    private void concernSomething(final int type, final int is_con, String id) {//type:1关注2收藏 is_con: 1是 2否
        if (type == 1) {
            attentionLL.setClickable(false);
        } else {
            collectLL.setClickable(false);
        }
        String url = HTTPURL.concern_something + Utils.getPublicParameter(context) + "&concern_id=" + id + "&type=" + type + "&is_concern=" + is_con + "&device_name=" + Utils.getSPString(context, "phone_info", "phone_name") + "&device_token=" + Utils.getSPString(context, "phone_info", "device_token");
        TLog("666", "文章、作者的关注、收藏--HTTPURL==" + url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                RegisterInfo login = JSON.parseObject(response, RegisterInfo.class);
                if (login.getStatus() == 0) {
                    if (type == 2) {
                        if (is_con == 1) {
                            setCollected();
                            toastShort("收藏成功！");
                        } else {
                            cancleCollected();
                            toastShort("取消收藏！");
                        }
                    } else {
                        if (is_con == 1) {
                            setConcerned();
                            toastShort("关注成功！");
                        } else {
                            cancleConcerned();
                            toastShort("取消关注！");
                        }
                    }
                } else if (login.getStatus() == 3) {
                    showOfflineDialog(ArticleDetailsActivity.this, login.getLast_login_time(), login.getDevice_name());
                } else if (login.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(ArticleDetailsActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(login.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ArticleDetailsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (type == 1) {
                    attentionLL.setClickable(true);
                } else {
                    collectLL.setClickable(true);
                }
            }
        });
    }

    /**
     * Shows the followed look and sets is_concern, which makes the next follow-button tap ask
     * before unfollowing.
     */
    private void setConcerned() {
        jiaImageView.setVisibility(View.GONE);
        attentionTextView.setText("已关注");
        attentionLL.setBackgroundResource(R.drawable.attention_corners_bcg2);
        attentionTextView.setTextColor(Color.parseColor("#666666"));
        is_concern = true;
    }

    /**
     * Shows the unfollowed look and clears is_concern, so the next follow-button tap follows at
     * once.
     */
    private void cancleConcerned() {
        jiaImageView.setVisibility(View.VISIBLE);
        attentionTextView.setText("关注");
        attentionLL.setBackgroundResource(R.drawable.attention_corners_bcg1);
        attentionTextView.setTextColor(Color.parseColor("#e02d28"));
        is_concern = false;
    }

    /**
     * Sets the collected icon and isCollected, so the next collect tap sends a removal.
     */
    private void setCollected() {
        collectionImageView.setImageResource(R.mipmap.detail_collection_yes);
        isCollected = true;
    }

    /**
     * Sets the not-collected icon and clears isCollected, so the next collect tap sends an add.
     */
    private void cancleCollected() {
        collectionImageView.setImageResource(R.mipmap.detail_collection_no);
        isCollected = false;
    }

    /**
     * The page and comment_num parameters hide the fields of the same name. The adapter and header
     * are built only when the page field is 1; later replies just add rows to the shared list.
     */
    private void getArticleCommentList(String article_id, int page, final int comment_num) {
        String url = HTTPURL.comment_list + Utils.getPublicParameter(context) + "&article_id=" + article_id + "&page=" + page + "&device_name=" + Utils.getSPString(context, "phone_info", "phone_name") + "&device_token=" + Utils.getSPString(context, "phone_info", "device_token");
        TLog("666", "文章评论列表--HTTPURL==" + url);
        final int pageNum = page;
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                CommentList data = JSON.parseObject(response, CommentList.class);
                if (data.getStatus() == 0) {
                    // A non-empty page is appended to the list; an empty one tells the refresh
                    // layout there is no more data and adds nothing.
                    if (data.getData().size() != 0) {
                        list.addAll(data.getData());
                    } else {
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    }
                    // This checks the page field rather than the parameter, so it reflects the
                    // page most recently requested.
                    if (ArticleDetailsActivity.this.page == 1) {
                        adapter = new CommentAdapter(context, ArticleDetailsActivity.this.article_id, comment_num);
                        mLv.setAdapter(adapter);
                        setHeaderView(pageNum, mLv);
                    }
                    // The adapter always receives the whole accumulated list along with the page
                    // number of this reply before it redraws.
                    adapter.setListData(list);
                    adapter.setPage(pageNum);
                    adapter.notifyDataSetChanged();
                } else if (data.getStatus() == 3) {
                    showOfflineDialog(ArticleDetailsActivity.this, data.getLast_login_time(), data.getDevice_name());
                } else if (data.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(ArticleDetailsActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(data.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Ends the loading view getArticleInfo showed for the first page; a failed page is
                // asked for again on the next pull. A failed first page still builds the header, so
                // the article shows without comments.
                hide();
                Toast.makeText(ArticleDetailsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                if (pageNum == 1 && ArticleDetailsActivity.this.page == 1) {
                    adapter = new CommentAdapter(context, ArticleDetailsActivity.this.article_id, comment_num);
                    mLv.setAdapter(adapter);
                    setHeaderView(pageNum, mLv);
                }
                ArticleDetailsActivity.this.page--;
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * First request of the screen; a success shows the data layout, starts the comment request and
     * stores the values that the header and share later read.
     */
    private void getArticleInfo(String id) {
        String url = HTTPURL.article_info + Utils.getPublicParameter(context) + "&article_id=" + id + "&device_name=" + Utils.getSPString(context, "phone_info", "phone_name") + "&device_token=" + Utils.getSPString(context, "phone_info", "device_token");
        TLog("666", "文章信息--HTTPURL==" + url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // A reply that comes after the screen closed shows no loading view.
                if (isDestroyed()) return;
                info = JSON.parseObject(response, ArticleInfo.class);
                if (info.getStatus() == 0) {
                    dataLL.setVisibility(View.VISIBLE);
                    nodataLL.setVisibility(View.GONE);
                    // The loading view is shown before the comment request and stays up until
                    // onPageFinished or a failed comment request hides it.
                    showLoadingView(ArticleDetailsActivity.this);
                    // The count is passed straight from the reply because the comment_num field is
                    // assigned a few lines below.
                    getArticleCommentList(article_id, page, info.getData().getComment_num());
                    praiseNumTextView2.setText("" + info.getData().getPraise_num());
                    title = "" + info.getData().getTitle();
                    shareTitle = "犯规-" + info.getData().getNickname() + "-" + title;
                    shareUrl = info.getData().getShare_url();
                    // setHeaderView reads this when the first comment reply arrives to set the
                    // collect icon.
                    is_collected = info.getData().getIs_concern();
                    comment_num = info.getData().getComment_num();
                    // A count like "523" parses to 523; any count containing "+" becomes -1, the
                    // marker praiseArticle checks.
                    praise_num = Integer.parseInt(info.getData().getPraise_num().contains("+") ? "-1" : info.getData().getPraise_num());
                } else if (info.getStatus() == 3) {
                    showOfflineDialog(ArticleDetailsActivity.this, info.getLast_login_time(), info.getDevice_name());
                } else if (info.getStatus() == 404) {
                    dataLL.setVisibility(View.GONE);
                    nodataLL.setVisibility(View.VISIBLE);
                } else if (info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(ArticleDetailsActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(info.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Repeats the article request after returning from login, only to refresh the collect flag and
     * icon; it also replaces info.
     */
    private void getArticleInfo2(String id) {
        String url = HTTPURL.article_info + Utils.getPublicParameter(context) + "&article_id=" + id + "&device_name=" + Utils.getSPString(context, "phone_info", "phone_name") + "&device_token=" + Utils.getSPString(context, "phone_info", "device_token");
        TLog("666", "文章信息--判断是否收藏-HTTPURL==" + url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                info = JSON.parseObject(response, ArticleInfo.class);
                if (info.getStatus() == 0) {
                    is_collected = info.getData().getIs_concern();
                    if (is_collected.equals("1")) {
                        setCollected();
                    } else {
                        cancleCollected();
                    }
                } else if (info.getStatus() == 3) {
                    showOfflineDialog(ArticleDetailsActivity.this, info.getLast_login_time(), info.getDevice_name());
                } else if (info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(ArticleDetailsActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(info.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Posts the comment as form fields built from the saved user id, token and device data, with
     * platform "1" and an empty openid. The publish button stays unclickable until onFinish.
     */
    private void addArticleComment(String article_id, String content) {
        publishTextView.setClickable(false);
        // The text passes through Utils.refusePercent before it is sent.
        content = Utils.refusePercent(content);
        String url = HTTPURL.comment_add;
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getSPString(context, "user_info", "user_id"));
        params.put("uuid", Utils.getSPString(context, "phone_info", "imei"));
        params.put("token", Utils.getSPString(context, "user_info", "token"));
        params.put("version", Utils.getVersionCode(context));
        params.put("platform", "1");
        params.put("openid", "");
        params.put("article_id", article_id);
        params.put("content", content);
        params.put("device_name", Utils.getSPString(context, "phone_info", "phone_name"));
        params.put("device_token", Utils.getSPString(context, "phone_info", "device_token"));
        TLog("666", "文章--添加评论--post--HTTPURL==" + url);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                ArticleInfo info = JSON.parseObject(response, ArticleInfo.class);
                // On success both fields are cleared and the keyboard closed; the list is not
                // reloaded, because the toast says the comment awaits review.
                if (info.getStatus() == 0) {
                    toastShort("评论已提交审核！");
                    comment_ccontent = "";
                    originalEditText.setText(comment_ccontent);
                    publishEditText.setText(comment_ccontent);
                    KeyBoardUtils.closeKeybord(publishEditText, context);
                } else if (info.getStatus() == 3) {
                    showOfflineDialog(ArticleDetailsActivity.this, info.getLast_login_time(), info.getDevice_name());
                } else if (info.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(ArticleDetailsActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(info.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ArticleDetailsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                publishTextView.setClickable(true);
            }
        });
    }

    /**
     * Sharing needs the write-external-storage permission. If it is already granted the share
     * panel opens at once; otherwise the result arrives in onRequestPermissionsResult under
     * request code 1.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            shareArticle(shareTitle, shareUrl, title);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty grantResults, as when the request is cancelled, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareArticle(shareTitle, shareUrl, title);
                } else {
                    Toast.makeText(context, "权限被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Toasts the share outcome; errors are also logged with their message, while start and cancel
     * do nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ArticleDetailsActivity.this, "分享成功！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ArticleDetailsActivity.this, "分享失败！", Toast.LENGTH_LONG).show();
            TLog("666", "分享失败==" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    //分享文章
    private void shareArticle(String shareTitle, String shareUrl, String title) {
        // The thumbnail is the app logo, compressed as PNG.
        UMImage image = new UMImage(this, R.mipmap.app_logo);
        image.compressFormat = Bitmap.CompressFormat.PNG;
        //创建网页分享对象
        UMWeb web = new UMWeb(shareUrl);
        //标题
        web.setTitle(shareTitle);
        //缩略图
        web.setThumb(image);
        //描述
        web.setDescription(title);
        // Opens the share panel for five platforms with the article's share link, title and
        // description, reporting back through shareListener.
        new ShareAction(this).withMedia(web)
                .setDisplayList(
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener).open();
    }

    /**
     * Forwards every result to UMShareAPI, which the share SDK needs to get results from the
     * platform apps it opened. The branches here check the result code, not the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {//回调函数 resultCode 回传的标记
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Result 201 refreshes the collect and follow state, which may have changed now that a
        // user is logged in; result 302 closes this screen.
        if (resultCode == 201) {
            getArticleInfo2(article_id);
            getAuthorInfo2(author_id);
        } else if (resultCode == 302) {
            finish();
        }
    }

    /**
     * Closes the keyboard for both comment fields so it does not stay open after the screen leaves
     * the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        KeyBoardUtils.closeKeybord(publishEditText, this);
        KeyBoardUtils.closeKeybord(originalEditText, this);
    }

    /**
     * Unregisters from the event bus, matching the register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }
}
