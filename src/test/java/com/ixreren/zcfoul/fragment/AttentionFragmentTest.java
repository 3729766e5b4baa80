/*
 * Robolectric tests of the follow tab in MainActivity, run signed out, signed in, after another
 * login of the same account and across screen closes. Each test builds the screen through tab(),
 * which clicks the bottom bar's follow entry, drains the main looper and returns the
 * AttentionFragment's view. Tests prepare state through TestSupport and the BackendServer from
 * setUp, then poll with idleUntil until the list reaches an expected row count. next() pops the
 * activity the screen started and checks its class. tearDown reads main, so every test must call
 * tab() first.
 */
package com.ixreren.zcfoul.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.activity.ArticleDetailsActivity;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.activity.MainActivity;
import com.ixreren.zcfoul.activity.MyConcernActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AttentionFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by each tab() call, so tearDown and closeWhileLoading act on the most recent
     * MainActivity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Fetched fresh in setUp; tests switch its outage, ban and hold settings to shape the replies
     * the screen gets.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    @After
    public void tearDown() {
        // Skips the lifecycle teardown when a test has already destroyed the latest activity, so
        // it is not destroyed twice.
        if (!main.isDestroyed()) controller.pause().stop().destroy();
    }

    /** The follow tab of MainActivity. */
    private View tab() {
        // setup() drives the activity through create, start and resume, so its fragments and views
        // exist before the click.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        // The lookup is scoped to bottom_rl because attention_ll also names a view inside list
        // rows and cards, and only the bottom bar's one switches tabs.
        main.findViewById(R.id.bottom_rl).findViewById(R.id.attention_ll).performClick();
        // Runs the fragment transaction the click posted, so the fragment is attached and has a
        // view before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AttentionFragment) return f.getView();
        }
        // Callers dereference the result at once, so a missing fragment shows up as a
        // NullPointerException in the test.
        return null;
    }

    private static int rows(View v) {
        ListView lv = v.findViewById(R.id.attention_lv);
        // A list with no adapter yet counts as zero rows, so idleUntil predicates can poll before
        // the first reply arrives.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    private Intent next(Class<?> screen) {
        // Removes the intent from the shadow's queue, so two calls check two separate launches;
        // with nothing started, i is null and the next line throws.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void loggedOutThenLogInFromTheTab() {
        View v = tab();
        assertEquals(View.VISIBLE, v.findViewById(R.id.home_nodata_ll).getVisibility());
        assertEquals("您还没有登录犯规APP", ((TextView) v.findViewById(R.id.nodata_tv)).getText().toString());
        // While signed out, the follow-list button starts LoginActivity as a plain start, not for
        // a result.
        v.findViewById(R.id.my_concern_iv).performClick();
        next(LoginActivity.class);

        v.findViewById(R.id.to_login_tv).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Result code 0 is Activity.RESULT_CANCELED: the login prompt must stay visible.
        shadowOf(main).receiveResult(login.intent, 0, null);
        assertEquals(View.VISIBLE, v.findViewById(R.id.to_login_tv).getVisibility());

        v.findViewById(R.id.to_login_tv).performClick();
        login = shadowOf(main).getNextStartedActivityForResult();
        // The session is stored before result 201 is delivered, so the reload the result triggers
        // runs signed in and fills four rows.
        TestSupport.login("13800138000", "123456");
        shadowOf(main).receiveResult(login.intent, 201, null);
        TestSupport.idleUntil(() -> rows(v) == 4);
        assertEquals(View.GONE, v.findViewById(R.id.home_nodata_ll).getVisibility());
    }

    /** A refresh answered "signed in elsewhere" empties the list on screen too. */
    @Test
    public void refreshAfterASessionTakenOverEmptiesTheList() throws Exception {
        TestSupport.login("13800138000", "123456");
        View v = tab();
        TestSupport.idleUntil(() -> rows(v) == 4);
        // A second, direct login of the same account; the refresh after it is expected to empty
        // the list.
        TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=Pixel");
        // HomeTest.refresh calls the layout's listener directly instead of simulating a pull
        // gesture.
        HomeTest.refresh(v.findViewById(R.id.refreshLayout));
        TestSupport.idleUntil(() -> rows(v) == 0);
        // Checks the ListView's own count as well as the adapter's, so the view on screen matches
        // the emptied data.
        assertEquals(0, ((ListView) v.findViewById(R.id.attention_lv)).getCount());
    }

    /** The tab's screen closes while a refresh is out, then the refresh fails; again, and the first page finds the account banned: no crash. */
    @Test
    public void repliesAfterTheScreenClosedAreDropped() throws Exception {
        TestSupport.login("13800138000", "123456");
        View v = tab();
        TestSupport.idleUntil(() -> rows(v) == 4);
        // Failing replies while the refresh is out; the activity is then closed before they are
        // handled.
        backend.outage(true);
        backend.hold("");
        HomeTest.refresh(v.findViewById(R.id.refreshLayout));
        TestSupport.closeWhileLoading(controller);
        backend.outage(false);
        // Second round: the backend is up again but account 101 is banned, and tab() builds a new
        // MainActivity that is closed during its first load.
        backend.ban("101", true);
        backend.hold("");
        tab();
        TestSupport.closeWhileLoading(controller);
    }

    @Test
    public void followedAuthorsArticles() {
        TestSupport.login("13800138000", "123456");
        View v = tab();
        TestSupport.idleUntil(() -> rows(v) == 4);
        ListView lv = v.findViewById(R.id.attention_lv);
        // Builds a fresh row from the adapter rather than reading a laid-out child, which
        // Robolectric does not guarantee.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("每日精选：进攻型边后卫的时代", ((TextView) row.findViewById(R.id.home_contents)).getText().toString());
        assertEquals("绿茵观察", ((TextView) row.findViewById(R.id.home_title_tv)).getText().toString());
        lv.performItemClick(row, 0, 0);
        Intent i = next(ArticleDetailsActivity.class);
        // Both ids travel as string extras, so getStringExtra is used, not getIntExtra.
        assertEquals("11", i.getStringExtra("article_id"));
        assertEquals("102", i.getStringExtra("author_id"));
        v.findViewById(R.id.my_concern_iv).performClick();
        next(MyConcernActivity.class);
    }
}
