/*
 * Tests ExpertDetailsActivity, the page opened with an author_id extra. The tests cover the
 * profile and paged article list, the title bar that appears with scroll, following and
 * unfollowing, the login detour, opening an article or the introduction, the no-network
 * placeholder and replies arriving after close. screen() builds each activity and records its
 * controller so tearDown can destroy it. open() waits until the list has an adapter and the name
 * is filled, because both arrive asynchronously.
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.utils.DensityUtils;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ExpertDetailsActivityTest {
    private BackendServer backend;
    /**
     * Wildcard-typed because the tests also open MyIntroduceActivity through screen().
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    /** No screen outlives its test: each is destroyed after it. */
    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    /**
     * buildActivity sets the component on the given intent, so callers may pass a bare Intent with
     * extras.
     */
    private <T extends Activity> T screen(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        screens.add(c);
        return c.setup().get();
    }

    /** Opens the expert page as the article header does and waits for the profile and the first page. */
    private ExpertDetailsActivity open(String authorId) {
        ExpertDetailsActivity a = screen(ExpertDetailsActivity.class, new Intent().putExtra("author_id", authorId));
        ListView list = a.findViewById(R.id.expertHome_lv);
        TestSupport.idleUntil(() -> list.getAdapter() != null && text(a, R.id.expert_name).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getChildAt counts laid-out child views, so position is an index among the rows currently
     * laid out.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static void waitToast(String toast) {
        TestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The page closes before its profile and articles come: no crash. */
    @Test
    public void repliesAfterThePageClosedAreDropped() {
        // Replies are held before the page opens, so the page is still waiting for its profile and
        // articles when it closes.
        backend.hold("");
        screen(ExpertDetailsActivity.class, new Intent().putExtra("author_id", "102"));
        // screens.get(0) is the controller just built; the test passes if closing and the late
        // replies raise nothing.
        TestSupport.closeWhileLoading(screens.get(0));
    }

    @Test
    public void showsProfileAndArticlesPageByPage() {
        ExpertDetailsActivity a = open("102");
        assertEquals("绿茵观察", text(a, R.id.expert_name));
        assertEquals("绿茵观察", text(a, R.id.expert_title_name));
        assertEquals("数据派，用数字说话。", text(a, R.id.expert_introduction));
        // The count reads 1 here; the follow test below moves it between 0 and 1.
        assertEquals("1", text(a, R.id.praise_points));
        assertEquals("关注", text(a, R.id.attention_tv));
        ListView list = a.findViewById(R.id.expertHome_lv);
        // The first page holds four articles.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("每日精选：进攻型边后卫的时代", rowText(list, 0, R.id.home_contents));
        assertEquals("30 点赞", rowText(list, 0, R.id.praise_points));
        // Rows on an expert's own page hide the per-row follow area.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.attention_ll).getVisibility());
        // pull up: page 2 is empty, the four rows stay
        View layout = a.findViewById(R.id.refreshLayout);
        // The scroll view must sit at its bottom before an upward drag counts as pull-up.
        a.findViewById(R.id.myScrollView).scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        // Down at y 400, move to 300 and up at 100: a 300 px upward drag on the refresh layout.
        float[] ys = {400, 300, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
        // The condition is already true, so this only lets queued work run before the count is
        // checked.
        TestSupport.idleUntil(() -> true);
        assertEquals(4, list.getAdapter().getCount());
        // the title bar shows past 111 dp of scroll, its follow button past 183 dp
        a.onScroll(DensityUtils.dp2px(a, 150));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.attention_lls).getVisibility());
        a.onScroll(DensityUtils.dp2px(a, 200));
        assertEquals(View.VISIBLE, a.findViewById(R.id.attention_lls).getVisibility());
    }

    @Test
    public void withoutNetworkShowsThePlaceholder() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the page find no connection while it opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        ExpertDetailsActivity a = screen(ExpertDetailsActivity.class, new Intent().putExtra("author_id", "102"));
        assertEquals("网络无连接，请重新连接网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_nodata_ll).getVisibility());
        assertEquals("网络不太顺畅哦", text(a, R.id.no_data_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.reload).getVisibility());
    }

    @Test
    public void followsAndUnfollowsAfterAskingWithTheCount() {
        TestSupport.login("13800138000", "123456");
        ExpertDetailsActivity a = open("102");
        // The logged-in user 101 already follows author 102, so the button starts as followed.
        assertEquals("已关注", text(a, R.id.attention_tv));
        a.findViewById(R.id.attention_ll).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("友情提示", shadowOf(dialog).getTitle().toString());
        // The positive button confirms the unfollow, and the count drops from 1 to 0.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitToast("取消关注！");
        assertEquals("0", text(a, R.id.praise_points));
        assertEquals("关注", text(a, R.id.attention_tvs));
        // attention_lls, the title bar's follow button, follows again without a dialog.
        a.findViewById(R.id.attention_lls).performClick();
        waitToast("关注成功！");
        assertEquals("1", text(a, R.id.praise_points));
        assertEquals("已关注", text(a, R.id.attention_tv));

        // With the account banned, the next follow attempt closes the page and shows the ban
        // toast.
        backend.ban("101", true);
        a.findViewById(R.id.attention_ll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("账户被封停，无法使用，请联系客服。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutFollowGoesToLoginAndReloadsAfter() {
        ExpertDetailsActivity a = open("102");
        // Logged out, follow opens LoginActivity for result with request code 102.
        a.findViewById(R.id.attention_ll).performClick();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(102, login.requestCode);
        TestSupport.login("13800138000", "123456");
        // Login result 201 makes the page reload, and the follow state then shows followed.
        shadowOf(a).receiveResult(login.intent, 201, null);
        TestSupport.idleUntil(() -> text(a, R.id.attention_tv).equals("已关注"));
    }

    @Test
    public void opensAnArticleAndTheIntroduction() {
        ExpertDetailsActivity a = open("102");
        ListView list = a.findViewById(R.id.expertHome_lv);
        // Clicking row 1 sets the result 302 and opens article 8 for result with request code 401.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(302, shadowOf(a).getResultCode());
        ShadowActivity.IntentForResult article = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ArticleDetailsActivity.class.getName(), article.intent.getComponent().getClassName());
        assertEquals("8", article.intent.getStringExtra("article_id"));
        assertEquals("102", article.intent.getStringExtra("author_id"));
        assertEquals(401, article.requestCode);
        // The article screen's result 402 finishes this page.
        shadowOf(a).receiveResult(article.intent, 402, null);
        assertTrue(a.isFinishing());
        // the row's author area also opens the article (tag 1)
        list.getChildAt(0).findViewById(R.id.expert_ll).performClick();
        assertEquals("11", shadowOf(a).getNextStartedActivity().getStringExtra("article_id"));

        // share_img opens the introduction screen.
        a.findViewById(R.id.share_img).performClick();
        Intent intro = shadowOf(a).getNextStartedActivity();
        assertEquals(MyIntroduceActivity.class.getName(), intro.getComponent().getClassName());
        // Opened through screen() so tearDown destroys it with the rest.
        MyIntroduceActivity i = screen(MyIntroduceActivity.class, intro);
        assertTrue(text(i, R.id.content_tv).startsWith("在这里阅读足球文章"));
        i.findViewById(R.id.back_iv).performClick();
        assertTrue(i.isFinishing());
    }
}
