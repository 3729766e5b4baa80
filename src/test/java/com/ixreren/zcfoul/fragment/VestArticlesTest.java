/*
 * Robolectric tests for the article list fragments and VestWapActivity. host() adds a fragment to
 * a bare FragmentActivity, and wap() opens the article page. Both record their controllers so
 * tearDown can destroy every screen and stop the banner timer. titles() reads the article rows
 * through the list's adapter. tapRow() clicks a freshly built row and reads the Intent the host
 * started. The local collect state is checked through DBHelper rows for one article and user.
 */
package com.ixreren.zcfoul.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.activity.VestWapActivity;
import com.ixreren.zcfoul.db.DBHelper;
import com.ixreren.zcfoul.http.URL;
import com.ixreren.zcfoul.model.BannerBean;
import com.ixreren.zcfoul.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.backend.BackendServer;

/** The Vest article lists (focus tabs, hot, video, pictures, headlines) and the article page with its local collect. */
@RunWith(RobolectricTestRunner.class)
public class VestArticlesTest {
    /**
     * The application context, used for DBHelper, Utils and building Intents.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by host() or wap() goes here, so tearDown can pause, stop and destroy
     * it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private BackendServer backend;
    /**
     * host() overwrites this with each call, so tapRow reads the activity hosted most recently.
     */
    private FragmentActivity host;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy(); // the banner plays on a timer
    }

    private View host(Fragment fragment) {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        screens.add(c);
        host = c.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private VestWapActivity wap(Intent intent) {
        ActivityController<VestWapActivity> c = Robolectric.buildActivity(VestWapActivity.class, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The titles of the article rows as the list's adapter draws them. */
    private static List<String> titles(ListView lv) {
        List<String> out = new ArrayList<>();
        // A list that is null, or has no adapter yet, gives an empty result, so idleUntil can poll
        // before the data arrives.
        ListAdapter a = lv == null ? null : lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Headers and the footer do not carry a BannerBean.DataBean, so only article rows are
            // counted.
            if (a.getItem(i) instanceof BannerBean.DataBean) {
                // getView with a null convertView inflates a new row, so the title is read as the
                // adapter binds it and not from what is on screen.
                out.add(((TextView) a.getView(i, null, lv).findViewById(R.id.vest_item_title)).getText().toString());
            }
        }
        return out;
    }

    /** Taps the article row at adapter position (headers included) and returns the Intent it started. */
    private Intent tapRow(ListView lv, int position) {
        // The click goes to a detached row built by the adapter, so this works only if the adapter
        // sets the click listener on the row view itself. The position counts header views.
        lv.getAdapter().getView(position, null, lv).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private static boolean loadMoreOn(ListView lv) {
        return lv.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
    }

    private static int icon(VestWapActivity a) {
        // The drawable's shadow records which resource it was loaded from, so tests can compare it
        // with the mipmap ids.
        return shadowOf(((ImageView) a.findViewById(R.id.vest_collect)).getDrawable()).getCreatedFromResId();
    }

    private int collected(String userId) {
        // Counts the DBHelper rows for article 611 and this user; 1 means collected and 0 not.
        // Try-with-resources closes the cursor.
        try (Cursor c = new DBHelper(ctx).query("611", userId)) {
            return c.getCount();
        }
    }

    @Test
    public void focusTabsShowHotVideoAndPictures() {
        View root = host(new VestFocusFragment());
        // The tab layout's first child holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) root.findViewById(R.id.id_tablayout)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("热门", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("视频", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("图片", ((TextView) tabs.getChildAt(2)).getText().toString());
        TestSupport.idleUntil(() -> titles(root.findViewById(R.id.vest_hot_lv)).size() == 10); // pages come with layout

        // Tapping the third tab moves the ViewPager to index 2.
        tabs.getChildAt(2).performClick();
        ViewPager vp = root.findViewById(R.id.id_vp);
        assertEquals(2, vp.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        // Both the picture and video lists must be loaded, because the ViewPager also keeps the
        // page next to the current one.
        TestSupport.idleUntil(() -> titles(root.findViewById(R.id.vest_special_lv)).size() == 3
                && titles(root.findViewById(R.id.vest_video_lv)).size() == 3);
        ListView video = root.findViewById(R.id.vest_video_lv);
        ListView special = root.findViewById(R.id.vest_special_lv);
        assertEquals(Arrays.asList("视频：决赛全场集锦", "视频：姆巴佩的速度", "视频：世界杯十佳扑救"), titles(video));
        assertEquals(Arrays.asList("图集：决赛夜的莫斯科", "图集：法国队凯旋巴黎", "图集：世界杯的球迷们"), titles(special));
        // Each list has 3 rows, less than a full page, so load-more stays off.
        assertFalse(loadMoreOn(video) || loadMoreOn(special));
    }

    @Test
    public void hotBannerListLoadMoreAndOpenArticles() {
        VestHotFragment f = new VestHotFragment();
        ListView lv = host(f).findViewById(R.id.vest_hot_lv);
        // 10 rows and 2 headers: the pull header and the banner.
        TestSupport.idleUntil(() -> titles(lv).size() == 10 && lv.getHeaderViewsCount() == 2);
        assertEquals("热门：世界杯十佳进球", titles(lv).get(0));
        // A full page of 10 leaves load-more on.
        assertTrue(loadMoreOn(lv));

        lv.findViewById(R.id.xlistview_footer_content).performClick();
        // Page 2 adds one row, for 11 in all; that short page turns load-more off.
        TestSupport.idleUntil(() -> titles(lv).size() == 11);
        assertEquals("热门：内马尔的翻滚", titles(lv).get(10));
        assertFalse(loadMoreOn(lv));

        // Pull down: page 1 again, the banner header once.
        f.onRefresh();
        // Waiting for at least 2 headers, and not exactly 2, lets a second banner header fail the
        // next assertion instead of hanging the wait.
        TestSupport.idleUntil(() -> titles(lv).size() == 10 && lv.getHeaderViewsCount() >= 2);
        assertEquals(2, lv.getHeaderViewsCount());

        lv.findViewById(R.id.banner).performClick();
        Intent banner = shadowOf(host).getNextStartedActivity();
        // The banner opens the article page with isCollect 2, and that page hides the collect
        // icon.
        assertEquals(VestWapActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("601", ((BannerBean.DataBean) banner.getSerializableExtra("article_model")).getArticle_id());
        assertEquals(2, banner.getIntExtra("isCollect", -1));
        VestWapActivity page = wap(banner);
        assertEquals("世界杯落幕：法国队第二次捧杯", ((TextView) page.findViewById(R.id.wap_title)).getText().toString());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.vest_collect).getVisibility());

        Intent row = tapRow(lv, 2); // after the pull header and the banner
        assertEquals(VestWapActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("621", ((BannerBean.DataBean) row.getSerializableExtra("article_model")).getArticle_id());
        // An ordinary row passes isCollect 0.
        assertEquals(0, row.getIntExtra("isCollect", -1));
    }

    @Test
    public void failedListShowsPlaceholderAndRetryReloads() {
        // Both the banner request and the list request fail while the outage is on.
        backend.outage(true);
        View root = host(new VestHotFragment());
        ListView lv = root.findViewById(R.id.vest_hot_lv);
        // The list's failure shows the placeholder, the banner's the toast; the two come in either order.
        TestSupport.idleUntil(() -> root.findViewById(R.id.vest_ll_null).getVisibility() == View.VISIBLE
                && "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // The list stays hidden while the placeholder shows.
        assertEquals(View.GONE, lv.getVisibility());

        backend.outage(false);
        // The placeholder's link serves as retry and reloads the list.
        root.findViewById(R.id.to_homepage_tv).performClick();
        TestSupport.idleUntil(() -> titles(lv).size() == 10 && lv.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.vest_ll_null).getVisibility());
    }

    /** The screen is closed before the banner comes: the reply reaches no view (no crash). */
    @Test
    public void bannerArrivingAfterTheScreenClosedIsDropped() {
        backend.hold("");
        host(new VestHotFragment());
        // The controller is taken out of the list before closeWhileLoading, so tearDown does not
        // destroy it a second time.
        TestSupport.closeWhileLoading(screens.remove(0));
    }

    /** The banner comes, the list fails; the placeholder's retry reloads both and the banner is one header. */
    @Test
    public void retryAfterOnlyTheListFailedShowsTheBannerOnce() {
        // Only the request whose URL contains this text fails; the wait below shows the banner
        // still arrives as a header.
        backend.outage("&type=102&");
        View root = host(new VestHotFragment());
        ListView lv = root.findViewById(R.id.vest_hot_lv);
        TestSupport.idleUntil(() -> root.findViewById(R.id.vest_ll_null).getVisibility() == View.VISIBLE
                && lv.getHeaderViewsCount() == 2);
        // The cast selects the String overload, and null ends the partial outage.
        backend.outage((String) null);
        root.findViewById(R.id.to_homepage_tv).performClick();
        TestSupport.idleUntil(() -> titles(lv).size() == 10 && lv.getVisibility() == View.VISIBLE);
        // After the retry there are still 2 headers, so the banner is added only once.
        assertEquals(2, lv.getHeaderViewsCount());
    }

    @Test
    public void status3OnAListLogsOut() {
        TestSupport.login("13800138000", "123456");
        // A second login on the backend, made directly with another device name, replaces the
        // app's session, so the next list reply logs the app out.
        TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=Pixel%209");
        host(new VestVideoFragment());
        // The wait ends only on the showing dialog that has the close button, not on some other
        // dialog.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close) != null);
        // The app has dropped its login, and the dialog names the device of the newer login.
        assertFalse(Utils.isLogin(ctx));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString()
                .contains(",在Pixel 9进行登录"));
    }

    @Test
    public void headlineRowOpensTheArticlePage() {
        ListView lv = host(new VestHeadFragment()).findViewById(R.id.vest_head_lv);
        // 4 headline rows, fewer than a page, so there is no load-more.
        TestSupport.idleUntil(() -> titles(lv).size() == 4);
        assertEquals(Arrays.asList("头条：皇马官宣新帅", "头条：C罗加盟尤文图斯", "头条：姆巴佩当选最佳新秀", "头条：莫德里奇获金球奖"),
                titles(lv));
        assertFalse(loadMoreOn(lv));

        Intent row = tapRow(lv, 1); // after the pull header
        assertEquals(0, row.getIntExtra("isCollect", -1));
        VestWapActivity page = wap(row);
        assertEquals("头条：皇马官宣新帅", ((TextView) page.findViewById(R.id.wap_title)).getText().toString());
        // The web view loads the detail URL with the public parameters and article id 611
        // appended.
        assertEquals(URL.cg_article_detail + Utils.getVestPublicParameter(ctx) + "&article_id=611",
                shadowOf((WebView) page.findViewById(R.id.vest_wv)).getLastLoadedUrl());
        // With isCollect 0 the collect icon shows, while the banner's isCollect 2 hides it.
        assertEquals(View.VISIBLE, page.findViewById(R.id.vest_collect).getVisibility());
    }

    @Test
    public void collectLocallyNeedsLoginAndToggles() {
        // The first article of the list is fetched straight from the backend and parsed through
        // fastjson into a real DataBean for the Intent.
        BannerBean.DataBean article = JSON.parseObject(TestSupport.get("/vest/i1/cg_article_list?type=101&page=1")
                .toJSONString(), BannerBean.class).getData().get(0);
        Intent intent = new Intent(ctx, VestWapActivity.class).putExtra("article_model", article).putExtra("isCollect", 0);

        VestWapActivity out = wap(intent);
        out.findViewById(R.id.vest_collect).performClick();
        // Logged out, tapping collect opens LoginActivity and does not store anything.
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        String userId = TestSupport.login("13800138000", "123456");
        // A new page is opened after the login, so it reads the login state when it is created.
        VestWapActivity page = wap(intent);
        assertEquals(R.mipmap.vest_no_collect, icon(page));
        page.findViewById(R.id.vest_collect).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Collecting writes one DBHelper row for this article and user.
        assertEquals(1, collected(userId));

        VestWapActivity again = wap(intent);
        // A new page reads the stored row and starts with the collected icon; tapping it again
        // deletes the row and restores the icon.
        assertEquals(R.mipmap.vest_collect, icon(again));
        again.findViewById(R.id.vest_collect).performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.vest_no_collect, icon(again));
        assertEquals(0, collected(userId));
    }
}
