package com.ixreren.zcfoul.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.activity.VestMatchDetailActivity;
import com.ixreren.zcfoul.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

/** The football schedule (VestMatchFragment) and a match's detail with its odds charts (VestMatchDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class VestMatchTest {
    private static final String TODAY = LocalDate.now().toString();
    private FragmentActivity host;
    private View root;
    private XListView lv;
    private GridView gv;
    private ActivityController<VestMatchDetailActivity> detail;

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @After
    public void tearDown() {
        if (detail != null) detail.pause().stop().destroy();
    }

    /** Hosts the fragment and waits for the calendar and today's first page of matches. */
    private VestMatchFragment showSchedule() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VestMatchFragment f = new VestMatchFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        root = f.getView();
        lv = root.findViewById(R.id.football_fg_lv);
        gv = root.findViewById(R.id.foot_date_gv);
        waitForRows(10);
        return f;
    }

    /** Waits for n match rows, then lets the request's finish arrive too. */
    private void waitForRows(int n) {
        TestSupport.idleUntil(() -> rows() != null && rows().getCount() == n);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SystemClock.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ListAdapter rows() {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String counts() {
        return text(root, R.id.total_num_f) + "/" + text(root, R.id.total_having_f) + "/" + text(root, R.id.total_no_f);
    }

    /** A match row as the list shows it: serial, league, date, time, teams, score, state. */
    private String row(int i) {
        View r = rows().getView(i, null, lv);
        return String.join("|", text(r, R.id.week_tv), text(r, R.id.type_tv), text(r, R.id.date_tv), text(r, R.id.stop_time),
                text(r, R.id.home_tv), text(r, R.id.guest_tv), text(r, R.id.score_tv), text(r, R.id.state_tv));
    }

    /** The date cell the grid shows at position. */
    private View day(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return gv.getChildAt(position - gv.getFirstVisiblePosition());
    }

    /** A finger tap on the date cell at position, through the grid's own touch handling. */
    private void tapDay(int position) {
        View cell = day(position);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the grid clicks after its pressed state
    }

    private static String week(LocalDate d) {
        return "周" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1);
    }

    @Test
    public void todayScheduleAndLoadMore() {
        VestMatchFragment f = showSchedule();
        // the date strip: five days back to two ahead, today selected and drawn as the today icon
        assertEquals(8, gv.getAdapter().getCount());
        View today = day(5);
        assertEquals(week(LocalDate.now()), text(today, R.id.week_gv));
        assertEquals(View.VISIBLE, today.findViewById(R.id.today_gv).getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.date_gv).getVisibility());
        assertEquals(String.format("%02d", LocalDate.now().minusDays(1).getDayOfMonth()),
                text(day(4), R.id.date_gv));
        assertEquals("11/2/5", counts());

        String w = week(LocalDate.now());
        assertEquals(w + "001|西甲|" + TODAY + "| 01:00|巴萨|马竞|2:1|半1:1", row(0));
        assertEquals(w + "005|中超|" + TODAY + "| 15:00|山东鲁能|上海上港|1:0|半1:0", row(4));
        assertEquals(w + "006|德甲|" + TODAY + "| 16:00|勒沃库森|多特蒙德|0:0|进行中", row(5));
        assertEquals(w + "007|英超|" + TODAY + "| 19:30|曼联|热刺|VS|未开赛", row(6));

        // a full page leaves load-more on; at the end of the list, page 2 brings the last row and turns it off
        View footer = lv.findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, footer.getVisibility());
        lv.setSelection(lv.getCount() - 2); // the last row; the footer below it comes into view
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(footer.isShown());
        footer.performClick();
        waitForRows(11);
        assertEquals(11 + lv.getHeaderViewsCount() + lv.getFooterViewsCount(), lv.getCount());
        assertEquals(w + "011|德甲|" + TODAY + "| 23:30|拜仁|沙尔克04|VS|未开赛", row(10));
        assertEquals(View.GONE, footer.getVisibility());

        // a later page that comes back empty (no seeded day fills a page exactly; the list's listener is called)
        f.onLoadMore();
        TestSupport.idleUntil(() -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, rows().getCount());
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void pickADayAndAnEmptyDayIsDisabled() {
        showSchedule();
        // tomorrow: its counts and its three matches, all not started; today loses the highlight
        tapDay(6);
        waitForRows(3);
        assertEquals("3/0/3", counts());
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        assertEquals(week(tomorrow) + "001|意甲|" + tomorrow + "| 02:45|那不勒斯|国际米兰|VS|未开赛", row(0));
        assertEquals(Color.RED, ((TextView) day(6).findViewById(R.id.date_gv)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) day(5).findViewById(R.id.week_gv)).getCurrentTextColor());
        assertEquals(View.VISIBLE, day(5).findViewById(R.id.date_gv).getVisibility()); // today's number, not the icon
        assertEquals(View.GONE, day(5).findViewById(R.id.today_gv).getVisibility());
        assertEquals(View.GONE, lv.findViewById(R.id.xlistview_footer_content).getVisibility());

        // three days ago has no matches: grey and not tappable, the list and counts stay
        assertFalse(gv.getAdapter().isEnabled(2));
        assertEquals(Color.parseColor("#cecece"),
                ((TextView) day(2).findViewById(R.id.date_gv)).getCurrentTextColor());
        tapDay(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3/0/3", counts());
        assertEquals(3, rows().getCount());
        assertEquals(View.GONE, root.findViewById(R.id.foot_no_detail).getVisibility());
    }

    /** Two days ahead: the match called off (state 4, the day's last) is left out, the other two are listed. */
    @Test
    public void calledOffMatchIsNotListed() {
        showSchedule();
        tapDay(7);
        waitForRows(2);
        LocalDate d = LocalDate.now().plusDays(2);
        assertEquals(week(d) + "001|英超|" + d + "| 20:00|切尔西|阿森纳|VS|未开赛", row(0));
        assertEquals(week(d) + "002|英超|" + d + "| 22:30|曼城|利物浦|VS|未开赛", row(1));
        assertEquals(2 + lv.getHeaderViewsCount() + lv.getFooterViewsCount(), lv.getCount());
    }

    @Test
    public void openAMatchSeesHeaderAndOddsCharts() {
        showSchedule();
        View first = lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition()); // the first row on screen
        assertEquals("巴萨", text(first, R.id.home_tv));
        first.findViewById(R.id.item_ll).performClick();
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals(VestMatchDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("9010", i.getStringExtra("match_id"));
        assertEquals("西甲", i.getStringExtra("match_class"));
        assertEquals(1, i.getIntExtra("type", 0));
        assertEquals(1, i.getIntExtra("t", 0));

        detail = Robolectric.buildActivity(VestMatchDetailActivity.class, i).setup();
        VestMatchDetailActivity a = detail.get();
        TestSupport.idleUntil(() -> text(a.getWindow().getDecorView(), R.id.team1_name).equals("巴萨")
                && ((ViewGroup) a.findViewById(R.id.root1)).getChildCount() == 1);
        View d = a.getWindow().getDecorView();
        assertEquals("西甲", text(d, R.id.title_tv));
        assertEquals("马竞", text(d, R.id.team2_name));
        assertEquals(week(LocalDate.now()) + "001", text(d, R.id.ball_week));
        assertEquals(TODAY + " 01:00", text(d, R.id.year_month));
        assertEquals("2:1", text(d, R.id.score_tv_foot));
        assertEquals("半1:1", text(d, R.id.game));
        assertEquals("主队 -1球", text(d, R.id.concede));
        assertEquals(View.VISIBLE, a.findViewById(R.id.peilv_data).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.peilv_no_data).getVisibility());
        int[] axes = {R.id.x_data1, R.id.x_data2, R.id.x_data3, R.id.x_data4, R.id.x_data5, R.id.x_data6};
        int[] charts = {R.id.root1, R.id.root2, R.id.root3, R.id.root4, R.id.root5, R.id.root6};
        for (int k = 0; k < 6; k++) {
            assertEquals(1, ((ViewGroup) a.findViewById(axes[k])).getChildCount());
            assertEquals(1, ((ViewGroup) a.findViewById(charts[k])).getChildCount());
        }
        assertEquals("胜", ((RadioButton) a.findViewById(R.id.sheng01)).getText().toString());

        // laid out and drawn: the 8-point chart is wider than its scroller and shows its right end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
        HorizontalScrollView s = a.findViewById(R.id.horizontal_view01);
        View chart = ((ViewGroup) a.findViewById(R.id.root1)).getChildAt(0);
        assertTrue(chart.getWidth() > s.getWidth());
        assertEquals(s.getChildAt(0).getWidth() - s.getWidth(), s.getScrollX());

        // tabs: 平 of the first chart, 负 of the second
        ((RadioButton) a.findViewById(R.id.ping01)).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.root2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.x_data2).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.root1).getVisibility());
        ((RadioButton) a.findViewById(R.id.fu02)).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.root6).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.root4).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.root2).getVisibility());
    }

    /** Opens the detail with the Intent a schedule row builds (VestFootballMatchAdapter). */
    private VestMatchDetailActivity openMatch(String id, String sclass) {
        if (detail != null) detail.pause().stop().destroy();
        detail = Robolectric.buildActivity(VestMatchDetailActivity.class, new Intent().putExtra("match_id", id)
                .putExtra("match_class", sclass).putExtra("concede", "+1").putExtra("type", 1).putExtra("t", 1)).setup();
        return detail.get();
    }

    @Test
    public void matchWithoutOddsAndUnknownMatch() {
        VestMatchDetailActivity a = openMatch("9017", "法甲");
        View d = a.getWindow().getDecorView();
        TestSupport.idleUntil(() -> a.findViewById(R.id.peilv_no_data).getVisibility() == View.VISIBLE
                && text(d, R.id.team1_name).equals("里昂"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.peilv_data).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.match_view01).getVisibility());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.root1)).getChildCount());
        assertEquals("VS", text(d, R.id.score_tv_foot));
        assertEquals("未开赛", text(d, R.id.game));

        openMatch("9999", "西甲");
        TestSupport.idleUntil(() -> "比赛不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
