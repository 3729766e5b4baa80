/*
 * Exercises MyContributionActicity, the logged-in user's list of contributions, together with the
 * screens reached from it: details, editor, drafts, refusal reason and delete, plus MainActivity's
 * contribute tab when logged out. setUp logs in, then uses the stub backend's HTTP endpoint and
 * reviewContribute to leave the user with rows in four states. row() finds those rows by the text
 * of each row's state view. Screens built through open(), or stored in screen, are destroyed in
 * tearDown. Load-more is triggered by reading the listener out of the refresh layout by reflection
 * and calling it directly.
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.db.DBHelper;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.Utils;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyContributionActicityTest {
    private BackendServer backend;
    /**
     * Typed loosely because it holds either a MyContributionActicity controller or, in
     * loggedOutContributeTabLogsInFirst, a MainActivity controller.
     */
    private ActivityController<?> screen;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // Login comes first because the request below reads the token that login stores under
        // user_info.
        TestSupport.login("13800138000", "123456");
        // one under review (1), one taken down (4); seed article 13 is rejected (3), 1, 7, 10 are published (2)
        TestSupport.get("/cms/i1/change_contribute?user_id=101&article_id=&picture_url=&title=%E6%96%B0%E7%A8%BF&content=abc&token="
                + Utils.getSPString(app, "user_info", "token"));
        // Article 4 is the row that openOneByItsState later expects under the taken-down state.
        backend.reviewContribute("4", "4", "");
    }

    /** EventBus outlives a test: screens that subscribe are destroyed after it. */
    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
    }

    private MyContributionActicity open() {
        // Built through the field so tearDown can destroy it. The method waits for the list's
        // adapter so callers can count rows straight away.
        screen = Robolectric.buildActivity(MyContributionActicity.class, new Intent(app, MyContributionActicity.class));
        MyContributionActicity a = (MyContributionActicity) screen.setup().get();
        TestSupport.idleUntil(() -> list(a).getAdapter() != null);
        return a;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.list_view);
    }

    /** The row of the first contribution in this state. */
    private static View row(Activity a, String state) {
        ListView lv = list(a);
        // Inflates each position through the adapter with no recycled view and compares the state
        // text. The AssertionError names the missing state, so a failure points at it.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (((TextView) v.findViewById(R.id.state_tv)).getText().toString().equals(state)) return v;
        }
        throw new AssertionError(state);
    }

    @Test
    public void myContributionsByPageWithTheirStates() {
        MyContributionActicity a = open();
        // The six rows add up from setUp: the new contribution, article 4, article 13 and the
        // three published ones.
        assertEquals(6, list(a).getAdapter().getCount());
        assertEquals("新稿", ((TextView) row(a, "审核中").findViewById(R.id.title_tv)).getText().toString());
        // A row under review hides its likes and comments line, while published and taken-down
        // rows show it.
        assertEquals(View.GONE, row(a, "审核中").findViewById(R.id.praise_comment).getVisibility());
        assertTrue(((TextView) row(a, "已通过").findViewById(R.id.praise_comment)).getText().toString()
                .matches("\\d+ 点赞   \\d+ 评论"));
        assertEquals(View.VISIBLE, row(a, "已下架").findViewById(R.id.praise_comment).getVisibility());
        row(a, "未通过");
        ((OnLoadmoreListener) ReflectionHelpers.getField(a.findViewById(R.id.refreshLayout), "loadmoreListener")).onLoadmore(null);
        // The listener is called with a null layout argument. With all six rows already on the
        // first page, the next page is empty, and a toast reports that.
        TestSupport.idleUntil(() -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedLoadMoreAsksForThatPageAgain() {
        // Five more new contributions make eleven in total, one more than the ten the first page
        // holds.
        for (int i = 0; i < 5; i++) {
            TestSupport.get("/cms/i1/change_contribute?user_id=101&article_id=&picture_url=&title=t" + i + "&content=abc&token="
                    + Utils.getSPString(app, "user_info", "token"));
        }
        MyContributionActicity a = open();
        assertEquals(10, list(a).getAdapter().getCount());
        OnLoadmoreListener more = ReflectionHelpers.getField(a.findViewById(R.id.refreshLayout), "loadmoreListener");
        // With the backend down, load-more fails with a network toast. Once the backend is back,
        // the next call must ask for the same second page again, so the count reaches 11 and no
        // row is skipped.
        backend.outage(true);
        more.onLoadmore(null);
        TestSupport.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        backend.outage(false);
        more.onLoadmore(null);
        TestSupport.idleUntil(() -> list(a).getAdapter().getCount() == 11);
    }

    @Test
    public void openOneByItsState() {
        // Stores the service_qq value that the under-review dialog is expected to show in
        // phone_tv.
        Utils.setSP(app, "service_qq", "800012345", "config");
        MyContributionActicity a = open();
        // Each state routes a tap differently. Under review opens a dialog, and published opens
        // the details screen with author id 101. Taken down starts a screen carrying article id 4,
        // and tapping the rejected row's state image opens the editor for article 13 with tag 1.
        row(a, "审核中").findViewById(R.id.ll).performClick();
        assertEquals("800012345", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.phone_tv))
                .getText().toString());
        row(a, "已通过").findViewById(R.id.ll).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("author_id"));
        row(a, "已下架").findViewById(R.id.ll).performClick();
        assertEquals("4", shadowOf(a).getNextStartedActivity().getStringExtra("article_id"));
        row(a, "未通过").findViewById(R.id.state_img).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(ContributeActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("13", edit.getStringExtra("article_id"));
        assertEquals(1, edit.getIntExtra("tag", 0));
    }

    @Test
    public void deleteAPublishedOneThenAnsweredWith3And6() {
        MyContributionActicity a = open();
        // Deleting asks for confirmation through sure_tv. The success toast and the row count
        // dropping from six to five are then awaited together.
        row(a, "已下架").findViewById(R.id.state_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_tv).performClick();
        TestSupport.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
                && list(a).getAdapter().getCount() == 5);

        // A login from another device through the stub makes the next delete be refused. The
        // dialog that follows names that device, and this app ends up logged out.
        TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=other");
        row(a, "已通过").findViewById(R.id.state_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_tv).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString().contains("other"));
        assertTrue(!Utils.isLogin(app));

        TestSupport.login("13800138000", "123456");
        // After logging in again and banning user 101, the delete refusal finishes the screen,
        // shows the ban toast and starts LoginActivity.
        backend.ban("101", true);
        row(a, "已通过").findViewById(R.id.state_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_tv).performClick();
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("账户被封停，无法使用，请联系客服。", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void writeNewAndOpenDrafts() {
        MyContributionActicity a = open();
        // diliver_tv starts the editor with tag 2. Before any draft is stored, draft_tv opens
        // MyDraftActivity.
        a.findViewById(R.id.diliver_tv).performClick();
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("tag", 0));
        a.findViewById(R.id.draft_tv).performClick();
        Intent drafts = shadowOf(a).getNextStartedActivity();
        assertEquals(MyDraftActivity.class.getName(), drafts.getComponent().getClassName());

        MyDraftActivity d = Robolectric.buildActivity(MyDraftActivity.class, drafts).setup().get();
        // On the draft list, to_write_tv also starts the editor with tag 2 and finishes the draft
        // screen.
        d.findViewById(R.id.to_write_tv).performClick();
        assertEquals(2, shadowOf(d).getNextStartedActivity().getIntExtra("tag", 0));
        assertTrue(d.isFinishing());

        // Once one draft row for user 101 sits in the local database, draft_tv starts
        // ContributeActivity directly instead of the draft list.
        ContentValues draft = new ContentValues();
        draft.put("user_id", "101");
        draft.put("title", "草稿");
        new DBHelper(app).insert(draft);
        a.findViewById(R.id.draft_tv).performClick();
        assertEquals(ContributeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutContributeTabLogsInFirst() {
        // Clearing the stored login flag makes the contribute tab show its logged-out text and a
        // login link.
        Utils.setBoolean(app, "isLogin", false, "user_info");
        screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class));
        MainActivity m = (MainActivity) screen.setup().get();
        m.findViewById(R.id.contribute_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = m.findViewById(R.id.nodata_tv);
        assertEquals("您还没有登录犯规APP", text.getText().toString());
        // The login link starts LoginActivity with tag 1.
        m.findViewById(R.id.to_login_tv).performClick();
        Intent login = shadowOf(m).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("tag", 0));
        // a login started so answers with 1011: the editor opens, and leaving it returns home
        EventBusUtils.sendEvent(new EventBusEvent<>(1011));
        Intent editor = shadowOf(m).getNextStartedActivity();
        assertEquals(1, editor.getIntExtra("login_tag", 0));
        assertEquals(2, editor.getIntExtra("tag", 0));
    }

    @Test
    public void refuseReasonThenReEditAndDeleteArticleScreen() {
        RefuseReasonActivity r = Robolectric.buildActivity(RefuseReasonActivity.class,
                new Intent(app, RefuseReasonActivity.class).putExtra("article_id", "13")).setup().get();
        // The reason and its time come from the backend for the article id in the Intent, so the
        // test waits until the reason text is filled.
        TestSupport.idleUntil(() -> ((TextView) r.findViewById(R.id.reason_contents)).length() > 0);
        assertEquals("内容与足球无关，请修改后再投稿", ((TextView) r.findViewById(R.id.reason_contents)).getText().toString());
        assertTrue(((TextView) r.findViewById(R.id.reason_time)).length() > 0);
        r.findViewById(R.id.xiugai_tv).performClick();
        Intent edit = shadowOf(r).getNextStartedActivity();
        assertEquals("13", edit.getStringExtra("article_id"));
        // the editor opens the rejected article itself
        ActivityController<ContributeActivity> editor = Robolectric.buildActivity(ContributeActivity.class, edit).setup();
        TextView title = editor.get().findViewById(R.id.title_edt);
        TestSupport.idleUntil(() -> title.length() > 0);
        assertEquals("我的周末", title.getText().toString());
        assertEquals("周末去爬山了。", ((TextView) editor.get().findViewById(R.id.content_edt)).getText().toString());
        // The editor is destroyed here by hand, since it is not held in screen and tearDown would
        // not reach it.
        editor.pause().stop().destroy();
        // Delivering result code 602 for the edit request finishes the refusal screen.
        shadowOf(r).receiveResult(edit, 602, null);
        assertTrue(r.isFinishing());

        // DeleteArticleActivity is only built, with no Intent. The test requires just that setup
        // completes without throwing.
        Robolectric.buildActivity(DeleteArticleActivity.class).setup();
    }
}
