/*
 * Robolectric tests that drive ArticleDetailsActivity against the BackendServer supplied by
 * TestSupport. Each test builds the screen with an article id and an author id in its intent, then
 * polls TestSupport.idleUntil until replies reach the views. It then taps views and checks texts,
 * drawable resource ids, toasts, dialogs and the activities started. Every screen is built through
 * screen(), which records its controller so tearDown can destroy whatever a test left open. open()
 * also fires the WebView's page-finished callback and lays the comment RecyclerView out at a fixed
 * size, so row() can find view holders. Login state is set per test through TestSupport.login, or
 * left logged out.
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.utils.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailsActivityTest {
    /**
     * Assigned again before each test; tests use it to hold replies, fail paths, ban users,
     * approve comments and read the pending inbox.
     */
    private BackendServer backend;
    /**
     * Holds every controller built by screen(), in build order.
     * repliesAfterTheScreenClosedAreDropped indexes it directly, so screens.get(0) is the first
     * screen that test built.
     */
    private final List<ActivityController<ArticleDetailsActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    /** The screens subscribe to EventBus (1013), which outlives a test: they are destroyed after it. */
    @After
    public void tearDown() {
        // Screens that are already destroyed, for example by closeWhileLoading, are skipped, so
        // each screen goes through destroy once.
        for (ActivityController<ArticleDetailsActivity> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    /**
     * The controller is recorded before setup() runs the create-to-resume lifecycle, so tearDown
     * still finds it even if setup throws.
     */
    private ArticleDetailsActivity screen(Intent intent) {
        ActivityController<ArticleDetailsActivity> c = Robolectric.buildActivity(ArticleDetailsActivity.class, intent);
        screens.add(c);
        return c.setup().get();
    }

    /** Opens the article as a list row does and waits for the header (article, author, first comment page). */
    private ArticleDetailsActivity open(String articleId, String authorId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class)
                .putExtra("article_id", articleId).putExtra("author_id", authorId);
        ArticleDetailsActivity a = screen(intent);
        RecyclerView list = a.findViewById(R.id.we_lv);
        // The adapter and the author name are filled by separate replies; waiting on both makes
        // sure the header and the first comment page have been applied before the test reads
        // either.
        TestSupport.idleUntil(() -> list.getAdapter() != null && text(a, R.id.name_tv).length() > 0);
        WebView web = a.findViewById(R.id.webView);
        // Robolectric's WebView does not finish loading on its own. The screen's own WebViewClient
        // is therefore handed onPageFinished with the last loaded URL, so whatever the screen does
        // on page finish is in place for later assertions.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Measuring exactly 480 by 8000 and laying out at that size makes the RecyclerView bind
        // enough rows for findViewHolderForAdapterPosition to return holders, including deep
        // positions such as 11.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        // Robolectric records the resource id a drawable was created from; comparing it with
        // R.mipmap ids checks which icon is shown without comparing bitmaps.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void waitToast(String toast) {
        // Waits for an exact match instead of reading the toast once, so the reply to an
        // asynchronous request has time to arrive and show its toast.
        TestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View row(ArticleDetailsActivity a, int position, int id) {
        RecyclerView list = a.findViewById(R.id.we_lv);
        // The holder is null, and this throws, when the position has no bound row, for example
        // after the adapter grew without a new layout pass.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A pull-up drag on the refresh layout (the stand-in loads more on it). */
    private static void pullUp(Activity a) {
        View layout = a.findViewById(R.id.refreshLayout);
        // The three events share one down time and drag 300 pixels upward, 400 to 300 to 100; each
        // event is recycled after dispatch because obtain() hands out pooled instances.
        long t = SystemClock.uptimeMillis();
        float[] ys = {400, 300, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The arguments are down time, event time, action, x, y and meta state; x stays at 100
            // throughout.
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The screen closes before the article comes, then again once only the author is out: no window, no crash. */
    @Test
    public void repliesAfterTheScreenClosedAreDropped() {
        Intent intent = new Intent().putExtra("article_id", "2").putExtra("author_id", "102");
        backend.hold("");
        screen(intent);
        TestSupport.closeWhileLoading(screens.get(0));
        // No dialog after the first close shows that the late reply did not try to open a window
        // on the closed screen.
        assertNull(ShadowDialog.getLatestDialog());
        backend.hold("other_id=");
        RecyclerView list = screen(intent).findViewById(R.id.we_lv);
        // The second screen is closed only after its adapter exists, so it covers the stage where
        // the article has been applied but the author is still pending. The first screen covers
        // the stage before the article arrives.
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        TestSupport.closeWhileLoading(screens.get(1));
    }

    @Test
    public void readsArticleAuthorAndCommentsPageByPage() {
        // A second account logs in over the HTTP API only to obtain a token; the nine comments
        // below are posted on article 1 as user 103 with it.
        String token = TestSupport.get("/users/i1/login?phone=13800138002&password=123456").getJSONObject("data").getString("token");
        for (int i = 0; i < 9; i++) {
            TestSupport.get("/cms/i1/comment_add?user_id=103&token=" + token + "&article_id=1&content=c" + i);
        }
        // Posted comments wait in the backend inbox; each is approved so that it appears in
        // article 1's comment list and count.
        JSONArray pending = backend.inbox().getJSONArray("comments");
        for (int i = 0; i < pending.size(); i++) {
            backend.reviewComment(pending.getJSONObject(i).getString("comment_id"), true);
        }
        TestSupport.login("13800138000", "123456");
        ArticleDetailsActivity a = open("2", "102");
        WebView web = a.findViewById(R.id.webView);
        // The WebView URL is the backend base URL plus the detail path with a user_id parameter,
        // ending with the article id.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(backend.url() + "/weixin/article/article_detail?user_id="));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&article_id=2"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.we_lv).getVisibility());
        assertEquals("8", text(a, R.id.praise_num_tv2));
        assertEquals("(0)", text(a, R.id.comment_num_tv));
        assertEquals("绿茵观察", text(a, R.id.name_tv));
        assertEquals("数据派，用数字说话。", text(a, R.id.introduce_tv));
        assertEquals("已关注", text(a, R.id.attention_tv));
        assertEquals(R.mipmap.detail_collection_no, icon(a, R.id.collection_iv));

        // A second screen is built for article 1; the first stays open until tearDown.
        a = open("1", "101");
        RecyclerView list = a.findViewById(R.id.we_lv);
        assertEquals("(11)", text(a, R.id.comment_num_tv));
        assertEquals("关注", text(a, R.id.attention_tv));
        // On the first page the header count and the adapter size agree at 11, and the newest row
        // comes from the fixture account.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("足球小郑", ((TextView) row(a, 1, R.id.user_name)).getText().toString());
        // One pull-up adds a single item, giving 12; the two further pulls below leave it at 12,
        // which shows the comments are exhausted.
        pullUp(a);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 12);
        ArticleDetailsActivity b = a;
        // The adapter grew after the earlier layout, so the list is laid out again before the
        // holder at position 11 is read.
        list.layout(0, 0, 480, 8000);
        assertEquals("分析得很到位！", ((TextView) row(b, 11, R.id.content_tv)).getText().toString());
        pullUp(a);
        pullUp(a);
        // Always true, so this only gives the two pulls' requests a pass of processing before the
        // count is read.
        TestSupport.idleUntil(() -> true);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void articleGoneShowsNoData() {
        // Article 13 makes the screen hide data_ll and show nodata_ll instead of the article.
        ArticleDetailsActivity a = screen(new Intent().putExtra("article_id", "13").putExtra("author_id", "101"));
        TestSupport.idleUntil(() -> a.findViewById(R.id.nodata_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.data_ll).getVisibility());
    }

    @Test
    public void likesTheArticleOnce() {
        TestSupport.login("13800138000", "123456");
        ArticleDetailsActivity a = open("1", "101");
        click(a, R.id.praise_ll);
        waitToast("点赞成功！");
        // After the like, the count goes to 13, the number turns to the checked ARGB color and the
        // icon changes to the liked mipmap.
        assertEquals("13", text(a, R.id.praise_num_tv2));
        assertEquals(0xffe02d28, ((TextView) a.findViewById(R.id.praise_num_tv2)).getCurrentTextColor());
        assertEquals(R.mipmap.detail_praise_yes, icon(a, R.id.praise_iv));
        ShadowToast.reset();
        // The second tap must show no toast at all, and the backend's praise_num is still 13, so
        // no second like reached the server.
        click(a, R.id.praise_ll);
        TestSupport.idleUntil(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("13", TestSupport.get("/cms/i1/article_info?article_id=1").getJSONObject("data").getString("praise_num"));
    }

    @Test
    public void loggedOutCollectFollowAndCommentGoToLoginButLikeIsSent() {
        ArticleDetailsActivity a = open("2", "102");
        ShadowActivity.IntentForResult next = null;
        // While logged out, collect, follow and the comment field each start LoginActivity for
        // result with request code 201; next keeps the last of these, and its intent is replayed
        // below.
        for (int id : new int[]{R.id.collect_ll, R.id.attention_ll, R.id.comment_edt}) {
            click(a, id);
            next = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
            assertEquals(201, next.requestCode);
        }
        // A like is not routed to login: the request goes out and the login-required toast comes
        // back from its reply.
        click(a, R.id.praise_ll);
        waitToast("请先登录");
        // back from login (result 201): collect and follow states of the reader
        String user = TestSupport.login("13800138000", "123456");
        // Before the result returns, the reader logs in and collects article 2 over the API (type
        // 2 is the collection kind also used in CollectionAndConcernTest), using the token now
        // stored in the screen's user_info preferences.
        TestSupport.get("/users/i1/concern_something?user_id=" + user + "&token="
                + a.getSharedPreferences("user_info", 0).getString("token", "") + "&concern_id=2&type=2&is_concern=1");
        // Delivering the 201 result makes the screen reload the reader's states, so both the
        // collected icon and the followed text appear.
        shadowOf(a).receiveResult(next.intent, 201, null);
        TestSupport.idleUntil(() -> icon(a, R.id.collection_iv) == R.mipmap.detail_collection_yes
                && text(a, R.id.attention_tv).equals("已关注"));
    }

    @Test
    public void collectsAndUncollects() {
        TestSupport.login("13800138000", "123456");
        ArticleDetailsActivity a = open("2", "102");
        // Each tap toggles the collection; the reply's toast is awaited before the icon is read,
        // because the icon changes only with the reply.
        click(a, R.id.collect_ll);
        waitToast("收藏成功！");
        assertEquals(R.mipmap.detail_collection_yes, icon(a, R.id.collection_iv));
        click(a, R.id.collect_ll);
        waitToast("取消收藏！");
        assertEquals(R.mipmap.detail_collection_no, icon(a, R.id.collection_iv));
    }

    @Test
    public void followsAndUnfollowsAfterAsking() {
        TestSupport.login("13800138000", "123456");
        // Article 3's author 103 starts out unfollowed by this reader, so the first tap follows
        // without asking.
        ArticleDetailsActivity a = open("3", "103");
        click(a, R.id.attention_ll);
        waitToast("关注成功！");
        assertEquals("已关注", text(a, R.id.attention_tv));
        assertEquals(View.GONE, a.findViewById(R.id.jia_img).getVisibility());
        ShadowToast.reset();
        // Unfollowing asks first: a titled alert dialog opens and no toast or request happens
        // until its positive button is clicked.
        click(a, R.id.attention_ll);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("友情提示", shadowOf(dialog).getTitle().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitToast("取消关注！");
        assertEquals("关注", text(a, R.id.attention_tv));
    }

    @Test
    public void postsACommentForReviewButNotAnEmptyOne() {
        TestSupport.login("13800138000", "123456");
        ArticleDetailsActivity a = open("1", "101");
        click(a, R.id.comment_edt);
        assertEquals(View.VISIBLE, a.findViewById(R.id.publish_comment_ll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.original_comment_ll).getVisibility());
        // The empty-content toast is read straight after the click without waiting, so the check
        // happens before any request.
        click(a, R.id.publish_tv);
        assertEquals("请先输入评论内容", ShadowToast.getTextOfLatestToast());
        EditText edit = a.findViewById(R.id.publish_edt);
        edit.setText("好文章");
        click(a, R.id.publish_tv);
        waitToast("评论已提交审核！");
        // On success the input is cleared. Exactly one pending comment in the inbox shows that the
        // empty attempt sent nothing.
        assertEquals("", edit.getText().toString());
        JSONArray pending = backend.inbox().getJSONArray("comments");
        assertEquals(1, pending.size());
        assertEquals("好文章", pending.getJSONObject(0).getString("content"));
    }

    @Test
    public void likesAndReportsAComment() {
        TestSupport.login("13800138000", "123456");
        ArticleDetailsActivity a = open("1", "101");
        // newest first: row 1 is comment 2 (already liked by 101), row 2 is comment 1
        assertEquals(R.mipmap.comment_praise_yes, shadowOf(((ImageView) row(a, 1, R.id.comment_praise_iv)).getDrawable()).getCreatedFromResId());
        // Row 2 starts without likes; after the tap its count reads 1.
        row(a, 2, R.id.comment_praise_iv).performClick();
        waitToast("点赞成功");
        assertEquals("1", ((TextView) row(a, 2, R.id.praise_num_tv)).getText().toString());
        // The holder is looked up again after the reply, because the adapter may have rebound the
        // row.
        ImageView liked = (ImageView) row(a, 2, R.id.comment_praise_iv);
        assertEquals(R.mipmap.comment_praise_yes, shadowOf(liked.getDrawable()).getCreatedFromResId());
        row(a, 2, R.id.report_tv).performClick();
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The comment id travels as a string extra to ReportActivity.
        assertEquals("1", report.getStringExtra("comment_id"));
    }

    @Test
    public void commentLikeStatus3ShowsOfflineAnd6GoesToLogin() {
        TestSupport.login("13800138000", "123456");
        ArticleDetailsActivity a = open("1", "101");
        // Logging in again with another device name leaves the screen's token out of date. The
        // next comment like is answered with a dialog whose text names that device.
        TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=MI6");
        row(a, 2, R.id.comment_praise_iv).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString().contains("MI6"));

        // A fresh login and a new screen come first; the ban on 101 then makes the like's reply
        // show the banned toast, log out, start LoginActivity and finish the screen.
        TestSupport.login("13800138000", "123456");
        ArticleDetailsActivity b = open("1", "101");
        backend.ban("101", true);
        row(b, 2, R.id.comment_praise_iv).performClick();
        TestSupport.idleUntil(b::isFinishing);
        assertEquals("账户被封停，无法使用，请联系客服。", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!Utils.isLogin(b));
    }

    @Test
    public void articleStatus3ShowsOfflineAnd6GoesToLogin() {
        TestSupport.login("13800138000", "123456");
        // The screen's own token is made out of date before it opens, so the article's first
        // request already gets the device dialog.
        TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=MI6");
        screen(new Intent().putExtra("article_id", "1").putExtra("author_id", "101"));
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString().contains("MI6"));

        TestSupport.login("13800138000", "123456");
        // With user 101 banned, the article request at screen open ends the screen and shows the
        // banned toast.
        backend.ban("101", true);
        ArticleDetailsActivity b = screen(new Intent().putExtra("article_id", "1").putExtra("author_id", "101"));
        TestSupport.idleUntil(b::isFinishing);
        assertEquals("账户被封停，无法使用，请联系客服。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensTheAuthorPage() {
        ArticleDetailsActivity a = open("1", "101");
        click(a, R.id.head_iv);
        // Tapping the avatar sets result 402 on this screen and starts ExpertDetailsActivity for
        // result 301, carrying the author id.
        assertEquals(402, shadowOf(a).getResultCode());
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ExpertDetailsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("101", next.intent.getStringExtra("author_id"));
        assertEquals(301, next.requestCode);
    }

    @Test
    public void sharesAfterThePermissionAndSaysWhenDenied() {
        ArticleDetailsActivity a = open("1", "101");
        click(a, R.id.share_iv);
        // Sharing first requests WRITE_EXTERNAL_STORAGE. The denial is delivered by hand with
        // request code 1 and produces the denied toast at once.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
        // Once the permission is granted, the next tap goes straight to the platform chooser; item
        // 3 is the one that yields SHARE_MEDIA.WEIXIN below.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, R.id.share_iv);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        waitToast("分享成功！");
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.getLastPlatform());
        // The shared title prefixes the article title, the URL carries only article_id, and the
        // description is the bare article title.
        assertEquals("犯规-老王看球-世界杯决赛复盘：法国队的反击哲学", ShareAction.getLastWeb().getTitle());
        assertEquals(backend.url() + "/weixin/article/article_detail?article_id=1", ShareAction.getLastWeb().getUrl());
        assertEquals("世界杯决赛复盘：法国队的反击哲学", ShareAction.getLastWeb().getDescription());
    }

    @Test
    public void failedFirstCommentPageEndsTheLoadingView() {
        // Only the comment list path fails, so the article and author still load.
        backend.outage("/cms/i1/comment_list");
        ArticleDetailsActivity a = screen(new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class)
                .putExtra("article_id", "1").putExtra("author_id", "101"));
        waitToast("网络异常");
        // The loading dialog is dismissed once the failure toast shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The article still shows, and the next pull asks for the first comment page again.
        WebView web = a.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        RecyclerView list = a.findViewById(R.id.we_lv);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Passing null ends the outage; the pull-up that follows asks for the first comment page
        // again, so the list reaches 3 items rather than skipping a page.
        backend.outage(null);
        pullUp(a);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3);
    }
}
