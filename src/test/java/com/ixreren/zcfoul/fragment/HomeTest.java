/*
 * Robolectric tests of the home page in MainActivity: the article feed (HomePageFragment) and the
 * topic list (ProjectFragment), both child fragments of a HomePage fragment. start() follows the
 * launch path: it sets the stored isFirstOpen flag, runs SplashActivity until the config
 * preferences hold need_up, advances the looper one second and builds MainActivity from the intent
 * the splash started. child() looks inside HomePage's child manager for a page of a given type.
 * loadMore and refresh reach SmartRefreshLayout's listener fields by reflection and call them as a
 * gesture would; they are package-visible so other tests here reuse them. Tests poll list counts
 * with TestSupport.idleUntil and check launches through next().
 */
package com.ixreren.zcfoul.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.activity.ArticleDetailsActivity;
import com.ixreren.zcfoul.activity.CertifiedIdentityActivity;
import com.ixreren.zcfoul.activity.ExpertDetailsActivity;
import com.ixreren.zcfoul.activity.MainActivity;
import com.ixreren.zcfoul.activity.ProjectListActivity;
import com.ixreren.zcfoul.activity.SplashActivity;
import com.ixreren.zcfoul.utils.DensityUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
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

import java.lang.reflect.Field;
import java.time.Duration;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Fetched fresh in setUp; tests toggle outage, ban and hold on it to shape replies.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    @After
    public void tearDown() {
        // controller is null when a test set it to null after closing its own screen, so the
        // activity is not destroyed twice.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** From the launcher at a later start (the guide was seen): SplashActivity, then MainActivity with the home tab. */
    private View start() {
        // Sets isFirstOpen to true in the First preferences before the splash is built; with it
        // set, the splash goes on to MainActivity, whose intent is read below.
        app.getSharedPreferences("First", Context.MODE_PRIVATE).edit().putBoolean("isFirstOpen", true).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls until need_up is present in the config preferences, the point at which the test
        // treats the splash's startup work as done.
        TestSupport.idleUntil(() -> app.getSharedPreferences("config", Context.MODE_PRIVATE).contains("need_up"));
        // Advances the looper clock one second so that tasks the splash scheduled within that
        // delay, including the launch read below, have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // MainActivity is built from the splash's own intent, so it starts with the same extras
        // and flags a real launch would pass.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        main = controller.get();
        // Runs pending fragment transactions so HomePage and its child pages exist when child()
        // searches.
        shadowOf(Looper.getMainLooper()).idle();
        return child(HomePageFragment.class).getView();
    }

    private <T extends Fragment> T child(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The tab fragment is HomePage; the home and topic pages live in its child manager,
            // not in the activity's.
            if (f instanceof HomePage) {
                // Returns the first child of the requested type; null if none, which callers
                // dereference at once.
                for (Fragment c : f.getChildFragmentManager().getFragments()) if (type.isInstance(c)) return type.cast(c);
            }
        }
        return null;
    }

    private static ListView list(View v, int id) {
        return (ListView) v.findViewById(id);
    }

    private static int rows(ListView lv) {
        // A list with no adapter yet counts as zero rows, so polls can start before the first
        // reply.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Intent next(Class<?> screen) {
        // Removes the launch from the shadow's queue; when nothing was started, i is null and the
        // next line throws.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static void loadMore(View layout) throws Exception {
        // The listener is read from SmartRefreshLayout's field named loadmoreListener; renaming
        // that field in the library makes this throw NoSuchFieldException.
        Field f = SmartRefreshLayout.class.getDeclaredField("loadmoreListener");
        // setAccessible lets the test read the field even though it is declared inside the library
        // class.
        f.setAccessible(true);
        ((OnLoadmoreListener) f.get(layout)).onLoadmore((RefreshLayout) layout);
    }

    static void refresh(View layout) throws Exception {
        // Same pattern as loadMore for refreshListener; the view passed in must be a
        // SmartRefreshLayout whose listener is already set, or the lookup or the call fails.
        Field f = SmartRefreshLayout.class.getDeclaredField("refreshListener");
        f.setAccessible(true);
        ((OnRefreshListener) f.get(layout)).onRefresh((RefreshLayout) layout);
    }

    /** The home and topic lists loaded, their views as the home page shows them. */
    private View[] bothTabs() {
        View home = start();
        // The home feed's first page is 10 rows; only after it arrives does the test switch to
        // topics.
        TestSupport.idleUntil(() -> rows(list(home, R.id.home_lv)) == 10);
        // Clicking project_tv shows the topic page and hides the home page, so on return the home
        // page is the hidden one.
        main.findViewById(R.id.project_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View project = child(ProjectFragment.class).getView();
        // Both views are kept, so a test can reach the hidden page's list after switching tabs.
        TestSupport.idleUntil(() -> rows(list(project, R.id.project_lv)) == 2);
        return new View[]{home, project};
    }

    /** A refresh answered "signed in elsewhere" while its tab is behind the other one empties the list. */
    @Test
    public void refreshAfterASessionTakenOverEmptiesTheLists() throws Exception {
        // A direct login of the same account; each half of the test sends it before its refresh.
        String elsewhere = "/users/i1/login?phone=13800138000&password=123456&device_name=Pixel";
        TestSupport.login("13800138000", "123456");
        View[] v = bothTabs();
        TestSupport.get(elsewhere);
        // The topic tab is in front after bothTabs, so this refresh runs and is answered while the
        // home page is hidden.
        refresh(v[0].findViewById(R.id.refreshLayout));
        TestSupport.idleUntil(() -> rows(list(v[0], R.id.home_lv)) == 0);
        assertEquals(0, list(v[0], R.id.home_lv).getCount());

        // A new login before the second half, so the topic refresh starts from a live session
        // before it is taken over again.
        TestSupport.login("13800138000", "123456");
        TestSupport.get(elsewhere);
        refresh(v[1].findViewById(R.id.refreshLayout));
        // The switch back to home comes after the refresh is sent, so the reply reaches the topic
        // page while it is hidden.
        main.findViewById(R.id.hot_tv).performClick();
        // executePendingTransactions applies the hide at once instead of waiting for the looper.
        child(ProjectFragment.class).getFragmentManager().executePendingTransactions();
        TestSupport.idleUntil(() -> rows(list(v[1], R.id.project_lv)) == 0);
        assertEquals(0, list(v[1], R.id.project_lv).getCount());
    }

    /**
     * Leaving while the next pages are asked for, then the topics fail and the articles come;
     * again signed in, with the articles failing and the topics finding the account banned: no crash.
     */
    @Test
    public void repliesAfterLeavingAreDropped() throws Exception {
        // Round 0 runs signed out with the topic requests failing; round 1 runs signed in, with
        // the article requests failing and account 101 banned.
        for (int round = 0; round < 2; round++) {
            // The outage is cleared before bothTabs so both lists load fully; the cast picks the
            // String overload of outage.
            backend.outage((String) null);
            if (round == 1) TestSupport.login("13800138000", "123456");
            View[] v = bothTabs();
            backend.outage(round == 0 ? "special_photo" : "article_list");
            if (round == 1) backend.ban("101", true);
            backend.hold("");
            loadMore(v[0].findViewById(R.id.refreshLayout));
            loadMore(v[1].findViewById(R.id.refreshLayout));
            // Both load-more requests are out when the screen closes, so their replies come back
            // to a destroyed activity.
            TestSupport.closeWhileLoading(controller);
            // Set to null so tearDown skips this closed screen and the next round's start()
            // assigns a fresh controller.
            controller = null;
        }
    }

    @Test
    public void feedPageByPage() throws Exception {
        View v = start();
        // Waits for the feed, the expert grid and the today card's text together, since each is
        // filled by its own request.
        TestSupport.idleUntil(() -> rows(list(v, R.id.home_lv)) == 10 && ((GridView) v.findViewById(R.id.home_expert_gv)).getCount() == 3
                && !text(v, R.id.home_contents).isEmpty());
        assertEquals("每日精选：门将脚下技术有多重要", text(v, R.id.home_contents));
        assertEquals("足球小郑", text(v, R.id.home_title_tv));
        assertEquals("18 点赞", text(v, R.id.praise_points));
        assertEquals("0 评论", text(v, R.id.comments));
        // The second page adds 2 rows: 10 becomes 12.
        loadMore(v.findViewById(R.id.refreshLayout));
        TestSupport.idleUntil(() -> rows(list(v, R.id.home_lv)) == 12);
        loadMore(v.findViewById(R.id.refreshLayout));
        // The third request brings no more rows; the test waits for the latest dialog to stop
        // showing before checking.
        TestSupport.idleUntil(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        // Half a second more lets any late update run, and the count must still be 12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(12, rows(list(v, R.id.home_lv)));
    }

    @Test
    public void offlineThenRetry() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored before the retry.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // With no active network, start() is expected to show the offline toast and the empty
        // panel instead of the feed.
        shadowOf(cm).setActiveNetworkInfo(null);
        View v = start();
        assertEquals("网络无连接，请重新连接网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, v.findViewById(R.id.home_scrollview).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.home_nodata_ll).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The reload button retries with the network back, and the feed view replaces the empty
        // panel.
        v.findViewById(R.id.reload).performClick();
        TestSupport.idleUntil(() -> rows(list(v, R.id.home_lv)) == 10);
        assertEquals(View.VISIBLE, v.findViewById(R.id.home_scrollview).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.home_nodata_ll).getVisibility());
    }

    @Test
    public void openExpertArticleAndCertified() {
        View v = start();
        TestSupport.idleUntil(() -> rows(list(v, R.id.home_lv)) == 10 && !text(v, R.id.home_contents).isEmpty());
        GridView grid = v.findViewById(R.id.home_expert_gv);
        TestSupport.idleUntil(() -> grid.getCount() == 3);
        // The first expert in the grid, the today card's expert_ll and the today card itself all
        // lead to author 103.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("103", next(ExpertDetailsActivity.class).getStringExtra("author_id"));
        v.findViewById(R.id.expert_ll).performClick();
        assertEquals("103", next(ExpertDetailsActivity.class).getStringExtra("author_id"));
        v.findViewById(R.id.today_ll).performClick();
        Intent i = next(ArticleDetailsActivity.class);
        assertEquals("12", i.getStringExtra("article_id"));
        assertEquals("103", i.getStringExtra("author_id"));
        ListView lv = list(v, R.id.home_lv);
        // The first feed row opens article 12, the same article the today card opened.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        i = next(ArticleDetailsActivity.class);
        assertEquals("12", i.getStringExtra("article_id"));
        v.findViewById(R.id.enter_tv).performClick();
        // The certification screen is built from the started intent to check the support text it
        // shows.
        CertifiedIdentityActivity certified = Robolectric.buildActivity(CertifiedIdentityActivity.class,
                next(CertifiedIdentityActivity.class)).setup().get();
        assertTrue(text(certified.getWindow().getDecorView(), R.id.content_tv).contains("客服电话：400-000-0000"));
    }

    @Test
    public void followButtonsStayLocal() {
        View v = start();
        TestSupport.idleUntil(() -> rows(list(v, R.id.home_lv)) == 10 && !text(v, R.id.home_contents).isEmpty());
        // The today card has its own attention_ll, so the lookup is scoped to the card to avoid
        // the rows' buttons.
        View card = v.findViewById(R.id.today_ll);
        // The first click follows at once with a toast; the second asks for confirmation, and the
        // positive button unfollows.
        card.findViewById(R.id.attention_ll).performClick();
        assertEquals("已关注", text(card, R.id.attention_tv));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.attention_ll).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定取消关注吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the looper so the update the confirm button posted has run before the label is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("关注", text(card, R.id.attention_tv));

        ListView lv = list(v, R.id.home_lv);
        View row = lv.getAdapter().getView(1, null, lv);
        row.findViewById(R.id.attention_ll).performClick();
        // Passing row back as convertView makes the adapter bind position 1 again into the same
        // view, so the label shows the follow state the adapter keeps for that position.
        assertEquals("已关注", text(lv.getAdapter().getView(1, row, lv), R.id.attention_tv));
        row.findViewById(R.id.attention_ll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("关注", text(lv.getAdapter().getView(1, row, lv), R.id.attention_tv));
        row.findViewById(R.id.expert_ll).performClick();
        assertEquals("102", next(ExpertDetailsActivity.class).getStringExtra("author_id"));
    }

    @Test
    public void topicsAndTopicArticles() {
        View home = start();
        // The root view is kept to check at the end that switching tabs keeps the same view
        // hierarchy.
        View page = home.getRootView();
        main.findViewById(R.id.project_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // tag_tv2 becomes visible once the topic tab is selected.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tag_tv2).getVisibility());
        assertTrue(child(ProjectFragment.class).isVisible() && !child(HomePageFragment.class).isVisible());
        View v = child(ProjectFragment.class).getView();
        TestSupport.idleUntil(() -> rows(list(v, R.id.project_lv)) == 2);
        ListView lv = list(v, R.id.project_lv);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("世界杯回顾", text(row, R.id.project_title_tv));
        lv.performItemClick(row, 0, 0);
        Intent i = next(ProjectListActivity.class);
        assertEquals("1", i.getStringExtra("special_id"));
        assertEquals("世界杯回顾", i.getStringExtra("title"));
        // The topic's image URL is passed along with its id and title; only its ending is checked.
        assertTrue(i.getStringExtra("url").endsWith("topic1.png"));

        // Left before its articles come, then opened again: no crash.
        backend.hold("");
        // A first topic screen is closed while its articles load; a second one from the same
        // intent must then load normally.
        TestSupport.closeWhileLoading(Robolectric.buildActivity(ProjectListActivity.class, i).setup());
        ProjectListActivity topic = Robolectric.buildActivity(ProjectListActivity.class, i).setup().get();
        View t = topic.getWindow().getDecorView();
        assertEquals("世界杯回顾", text(t, R.id.title_project));
        TestSupport.idleUntil(() -> rows(list(t, R.id.projectList_lv)) == 3);
        ListView articles = list(t, R.id.projectList_lv);
        articles.performItemClick(articles.getAdapter().getView(0, null, articles), 0, 0);
        Intent a = shadowOf(topic).getNextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), a.getComponent().getClassName());
        assertEquals("3", a.getStringExtra("article_id"));
        // Scrolling 111 dp, converted to pixels for this screen, shows the title bar; clicking
        // title_name hides it again.
        topic.onScroll(DensityUtils.dp2px(topic, 111));
        assertEquals(View.VISIBLE, t.findViewById(R.id.rl_title).getVisibility());
        t.findViewById(R.id.title_name).performClick();
        assertEquals(View.GONE, t.findViewById(R.id.rl_title).getVisibility());

        main.findViewById(R.id.hot_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(child(HomePageFragment.class).isVisible() && !child(ProjectFragment.class).isVisible());
        // Same root view as before the switches, so the home page's view was kept rather than
        // rebuilt.
        assertEquals(page, home.getRootView());
    }
}
