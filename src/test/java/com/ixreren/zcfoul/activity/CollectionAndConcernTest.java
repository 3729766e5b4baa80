/*
 * Robolectric tests for MyCollectionActivity and MyConcernActivity, with user 101 logged in before
 * each test. Collections and follows are set up through the concern_something API: type 2 collects
 * an article, type 1 follows an author, and is_concern 1 adds while 2 removes. Tests wait for list
 * adapters and toasts, and trigger refresh and load-more either through the refresh layout's
 * listener fields or with real touch drags. The backend's outage and ban switches then check that
 * rows and paging survive failures, and that a banned or displaced login leads to LoginActivity.
 * Screens built by open() are destroyed in tearDown.
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CollectionAndConcernTest {
    private String token;
    private BackendServer backend;
    /**
     * Every controller built by open(), destroyed after each test unless already destroyed.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        TestSupport.login("13800138000", "123456");
        // The token saved by the login is reused by concern(), which sends it with the fixed
        // user_id 101.
        token = Utils.getSPString(RuntimeEnvironment.getApplication(), "user_info", "token");
    }

    /** MyConcernActivity subscribes to EventBus (1014), which outlives a test: screens are destroyed after it. */
    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type, new Intent());
        screens.add(c);
        return c.setup().get();
    }

    private void concern(String id, String type, String is) {
        TestSupport.get("/users/i1/concern_something?user_id=101&token=" + token + "&concern_id=" + id + "&type=" + type
                + "&is_concern=" + is);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The screen's pull down (refresh) or pull up (load more), as its refresh layout calls it. */
    private static void pull(Activity a, boolean down) {
        View layout = a.findViewById(R.id.refreshLayout);
        // Calls the stored listener directly, by reflection, so the pull happens whatever the
        // list's scroll position; the layout argument is passed as null.
        if (down) ((OnRefreshListener) ReflectionHelpers.getField(layout, "refreshListener")).onRefresh(null);
        else ((OnLoadmoreListener) ReflectionHelpers.getField(layout, "loadmoreListener")).onLoadmore(null);
    }

    private static void failed(String toast) {
        TestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after the match means the next wait must see a new toast rather than this one
        // again.
        ShadowToast.reset();
    }

    @Test
    public void collectedArticlesByPageAndOpenOne() {
        // Two articles are collected; item 0 opening article 5 shows that the later collection is
        // listed first.
        concern("2", "2", "1");
        concern("5", "2", "1");
        MyCollectionActivity a = open(MyCollectionActivity.class);
        ListView list = a.findViewById(R.id.collection_lv);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5", open.getStringExtra("article_id"));
        assertEquals("102", open.getStringExtra("author_id"));

        SmartRefreshLayout refresh = a.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        list.scrollListBy(200); // to the end of the list, then pull up
        // A 300-pixel upward drag sharing one down time; the no-more-data toast and the unchanged
        // count show that the second page is empty.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 100}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        TestSupport.idleUntil(() -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void noCollectionShowsThePlaceholder() {
        MyCollectionActivity a = open(MyCollectionActivity.class);
        TestSupport.idleUntil(() -> a.findViewById(R.id.nodata_ll).getVisibility() == View.VISIBLE);
        assertEquals("啊哦，暂无收藏", text(a.getWindow().getDecorView(), R.id.nodata_tv));
    }

    @Test
    public void followedAuthorsFollowUnfollowAndOpen() {
        // Following 103 brings the followed-author count to 2.
        concern("103", "1", "1");
        MyConcernActivity a = open(MyConcernActivity.class);
        ListView list = a.findViewById(R.id.attention_expert_list1);
        TestSupport.idleUntil(() -> list.getAdapter() != null && text(a.getWindow().getDecorView(), R.id.expert_num).equals("2"));
        assertEquals(2, list.getAdapter().getCount());
        // populateItems makes the ListView create child rows so getChildAt works; it is called
        // again after each change to read the rebound rows.
        shadowOf(list).populateItems();
        View row = list.getChildAt(1);
        assertEquals("绿茵观察", text(row, R.id.attention_expert));
        assertEquals("已关注", text(row, R.id.attention_tv));

        row.findViewById(R.id.attention_ll).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定取消关注吗？", shadowOf(confirm).getMessage().toString());
        // Unfollowing goes through a confirmation dialog; afterwards the server's count is 1 and
        // the row reads unfollowed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", TestSupport.get("/users/i1/concern_num?user_id=101&token=" + token)
                .getJSONObject("data").getString("count"));
        shadowOf(list).populateItems();
        assertEquals("关注", text(list.getChildAt(1), R.id.attention_tv));

        // Following again sends the request straight away, with no confirmation.
        list.getChildAt(1).findViewById(R.id.attention_ll).performClick();
        TestSupport.idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(list).populateItems();
        assertEquals("已关注", text(list.getChildAt(1), R.id.attention_tv));

        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ExpertDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("102", open.getStringExtra("author_id"));

        // a banned account: the tap logs out and the screen gives way to login (event 1014)
        backend.ban("101", true);
        list.getChildAt(1).findViewById(R.id.attention_ll).performClick();
        // The tap still asks first; confirming sends the request that gets the banned reply, which
        // logs out and finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(a::isFinishing);
        assertFalse(Utils.isLogin(RuntimeEnvironment.getApplication()));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noFollowedAuthorsShowsThePlaceholder() {
        concern("102", "1", "2");
        MyConcernActivity a = open(MyConcernActivity.class);
        TestSupport.idleUntil(() -> text(a.getWindow().getDecorView(), R.id.no_data_tv).equals("暂无关注"));
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.expert_num));
        assertFalse(a.findViewById(R.id.attention_expert_list1).getVisibility() == View.VISIBLE);
        assertTrue(a.findViewById(R.id.home_nodata_ll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void collectionKeepsItsRowsAndPageWhenARequestFails() {
        // Twelve collected articles give a first page of 10, so one successful pull-up should
        // bring the list to 12.
        for (int i = 1; i <= 12; i++) concern(String.valueOf(i), "2", "1");
        MyCollectionActivity a = open(MyCollectionActivity.class);
        ListView list = a.findViewById(R.id.collection_lv);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getCount());
        // With every request failing, a failed load-more shows the failure toast and leaves the
        // list visible with its rows.
        backend.outage(true);
        pull(a, false);
        failed("网络请求失败");
        assertEquals(View.VISIBLE, list.getVisibility());
        backend.outage(false);
        pull(a, false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 12);
        backend.outage(true);
        // A failed refresh keeps all 12 rows, not just the first page, and the next pull-up still
        // ends with no more data, so the page number was not reset.
        pull(a, true);
        failed("网络请求失败");
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        backend.outage(false);
        pull(a, false);
        TestSupport.idleUntil(() -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void followedAuthorsKeepTheirRowsAndPageWhenARefreshFails() {
        // Ten newly registered users are followed; together with the author already followed, the
        // list holds eleven after its second page.
        for (int i = 0; i < 10; i++) {
            concern(TestSupport.get("/users/i1/register?user_name=fan" + i + "x&password=123456")
                    .getJSONObject("data").getString("user_id"), "1", "1");
        }
        MyConcernActivity a = open(MyConcernActivity.class);
        ListView list = a.findViewById(R.id.attention_expert_list1);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        pull(a, false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 11);
        backend.outage("/users/i1/my_concern_author"); // the list's own request fails, so no other reply races it
        pull(a, true);
        failed("网络异常，请稍后重试");
        backend.outage(null);
        pull(a, false);
        View layout = a.findViewById(R.id.refreshLayout);
        // The layout's noMoreData field, read by reflection, marks the last page as loaded.
        TestSupport.idleUntil(() -> ReflectionHelpers.getField(layout, "noMoreData"));
        assertEquals(11, list.getAdapter().getCount());
        // logged in elsewhere: the list's refresh is refused (the count's is not answered), the rows stay and open
        backend.outage("/users/i1/concern_num");
        // A login with another device name makes the saved token out of date, so the next refresh
        // is refused and the app logs out.
        TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=other");
        pull(a, true);
        TestSupport.idleUntil(() -> !Utils.isLogin(RuntimeEnvironment.getApplication()));
        // Position 10, the eleventh row, still opens ExpertDetailsActivity after the refused
        // refresh, so the rows were kept.
        shadowOf(list).performItemClick(10);
        assertEquals(ExpertDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
