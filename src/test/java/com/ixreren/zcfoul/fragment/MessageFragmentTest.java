/*
 * Robolectric tests of MessageFragment and its two child pages, DynamicFragment (the 动态 list) and
 * InformationFragment (the 通知 list), hosted in MessageCenterActivity. setUp resets three static
 * MyData flags that otherwise carry over between tests in one process. open() builds the activity
 * and takes MessageFragment from fragment_container. list() waits until a child page exists, then
 * until its list has the expected count and is visible. makeMessages produces review results
 * through backend requests sent with the saved token and BackendServer review calls. The list
 * shows the newest first: the comment review, then the profile refusal, the refused Final and the
 * published Derby.
 */
package com.ixreren.zcfoul.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.activity.MessageCenterActivity;
import com.ixreren.zcfoul.activity.MessageWapActivity;
import com.ixreren.zcfoul.activity.WrapActivity;
import com.ixreren.zcfoul.utils.MyData;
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

import stub.backend.BackendServer;

/** The message tab: MessageFragment hosted as MainActivity adds it, with its 动态 and 通知 lists. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private BackendServer backend;
    /**
     * Reassigned by each open(); tearDown and closeWhileLoading act on the latest screen.
     */
    private ActivityController<MessageCenterActivity> screen;
    private MessageCenterActivity activity;
    /**
     * The fragment taken from fragment_container; page() searches its child manager for the 动态 and
     * 通知 pages.
     */
    private MessageFragment message;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // Static flags shared with the app code; leaving one set would change what the next test's
        // screen shows.
        MyData.message_fragment_consist = false;
        MyData.is_dynamic_red = false;
        MyData.is_information_red = false;
    }

    /** Its pages subscribe to EventBus, which outlives a test: the screen is destroyed after it. */
    @After
    public void tearDown() {
        // screen is null when a test never called open(); the isDestroyed check skips screens a
        // test already closed.
        if (screen != null && !activity.isDestroyed()) screen.pause().stop().destroy();
    }

    private void open() {
        screen = Robolectric.buildActivity(MessageCenterActivity.class);
        activity = screen.setup().get();
        // findFragmentById returns null when nothing is attached there, so the cast yields null
        // and later calls throw.
        message = (MessageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View page(Class<? extends Fragment> c) {
        // Returns the first child page of the requested type, or null while it has not been added
        // yet.
        for (Fragment f : message.getChildFragmentManager().getFragments()) if (c.isInstance(f)) return f.getView();
        return null;
    }

    private ListView list(Class<? extends Fragment> c, int id, int count) {
        TestSupport.idleUntil(() -> page(c) != null);
        ListView lv = page(c).findViewById(id);
        // The count and the visibility must hold together, so a visible empty list or a filled
        // hidden one does not end the wait.
        TestSupport.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count
                && lv.getVisibility() == View.VISIBLE);
        return lv;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The user's own actions at the stand-in, then the operator's reviews: one message of each type. */
    private void makeMessages() {
        // The token comes from the user_info preferences filled by TestSupport.login, so a login
        // must come first.
        String q = "?user_id=101&token=" + Utils.getSPString(RuntimeEnvironment.getApplication(), "user_info", "token");
        String a = TestSupport.get("/cms/i1/change_contribute" + q + "&title=Derby&content=text")
                .getJSONObject("data").getString("article_id");
        String b = TestSupport.get("/cms/i1/change_contribute" + q + "&title=Final&content=text")
                .getJSONObject("data").getString("article_id");
        // a is reviewed with status 2 and no reason; b with status 3 and a reason, which the list
        // later shows as the row's message_reason.
        backend.reviewContribute(a, "2", "");
        backend.reviewContribute(b, "3", "标题不合适");
        TestSupport.get("/users/i1/user_info_update" + q + "&nickname=Wang2");
        // The profile refusal names nickname as the refused field.
        backend.reviewProfile("101", false, "nickname");
        String c = TestSupport.get("/cms/i1/comment_add" + q + "&article_id=2&content=nice")
                .getJSONObject("data").getString("comment_id");
        // The comment is approved, giving the fourth message.
        backend.reviewComment(c, true);
    }

    /** Back from a second message screen (the message centre over the tab), the reminder reaches the first one's dots. */
    @Test
    public void redDotsFollowTheMessageListsOnScreen() {
        TestSupport.login("13800138000", "123456");
        open();
        // The first screen is paused while a second one is built and destroyed, then resumed; the
        // dot check below shows whether the first screen still reacts.
        screen.pause();
        Robolectric.buildActivity(MessageCenterActivity.class).setup().pause().stop().destroy();
        screen.resume();
        // The reminder check runs against the first activity; its notice dot must become visible.
        Utils.isHaveNewRemind(Utils.getClient(), activity);
        View dot = message.getView().findViewById(R.id.notice_dot);
        TestSupport.idleUntil(() -> dot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void dynamicMessagesShowEachTypeAndReloadWhenTheTabIsShownAgain() {
        TestSupport.login("13800138000", "123456");
        // Stored before the list loads; the agreement link opened later must carry this id, 30.
        Utils.setSP(RuntimeEnvironment.getApplication(), "register_agreement_id", "30", "config");
        makeMessages();
        open();
        ListView lv = list(DynamicFragment.class, R.id.dynamic_lv, 4);
        View comment = lv.getAdapter().getView(0, null, lv);
        // The type label and the status are two TextViews, joined here to check both.
        assertEquals("评论审核已通过", text(comment, R.id.message_article_tv) + text(comment, R.id.message_article_status));
        assertEquals("nice", text(comment, R.id.message_title));
        assertEquals("您的评论已通过审核", text(comment, R.id.message_reason));
        View profile = lv.getAdapter().getView(1, null, lv);
        assertEquals("《Wang2》", text(profile, R.id.message_title));
        Spanned cause = (Spanned) ((TextView) profile.findViewById(R.id.message_reason)).getText();
        // The first clickable span must cover exactly the agreement name in the refusal text.
        ClickableSpan span = cause.getSpans(0, cause.length(), ClickableSpan.class)[0];
        assertEquals("用户协议", cause.subSequence(cause.getSpanStart(span), cause.getSpanEnd(span)).toString());
        View rejected = lv.getAdapter().getView(2, null, lv);
        assertEquals("投稿审核未通过", text(rejected, R.id.message_article_tv) + text(rejected, R.id.message_article_status));
        assertEquals("标题不合适", text(rejected, R.id.message_reason));
        assertEquals("《Final》", text(rejected, R.id.message_title));
        View published = lv.getAdapter().getView(3, null, lv);
        assertEquals("《Derby》", text(published, R.id.message_title));
        assertEquals(View.GONE, published.findViewById(R.id.message_reason).getVisibility());

        // J94: the type-3 reason opens the agreement page; a recycled row of another type opens nothing
        profile.findViewById(R.id.message_reason).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(WrapActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(1, agreement.getIntExtra("tag", 0));
        assertEquals("30", agreement.getStringExtra("article_id"));
        // Row 2 is bound into the profile row's view; clicking its reason must start nothing, so
        // the earlier click handler must not survive the rebind.
        lv.getAdapter().getView(2, profile, lv).findViewById(R.id.message_reason).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the tab hidden and shown again (event 1007) reloads page 1
        backend.reviewComment(TestSupport.get("/cms/i1/comment_add?user_id=101&token="
                + Utils.getSPString(activity, "user_info", "token") + "&article_id=3&content=wow")
                .getJSONObject("data").getString("comment_id"), false);
        // Hiding and showing the fragment with commitNow triggers the reload, which must bring the
        // new refused comment to the top as row 5.
        activity.getSupportFragmentManager().beginTransaction().hide(message).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(message).commitNow();
        list(DynamicFragment.class, R.id.dynamic_lv, 5);
        assertEquals("wow", text(lv.getAdapter().getView(0, null, lv), R.id.message_title));
    }

    /** Refusal reasons in the operator's words: full-width commas still link 用户协议; no marks, plain text. */
    @Test
    public void profileReasonWithFullWidthCommasOrWithoutMarks() {
        TestSupport.login("13800138000", "123456");
        String q = "?user_id=101&token=" + Utils.getSPString(RuntimeEnvironment.getApplication(), "user_info", "token");
        TestSupport.get("/users/i1/user_info_update" + q + "&nickname=Wang2");
        // A refusal reason given in full: with full-width commas it still links 用户协议; a reason
        // without that text stays plain.
        backend.reviewProfile("101", false, "nickname", "您的昵称未通过审核，请遵守用户协议，修改后再提交");
        TestSupport.get("/users/i1/user_info_update" + q + "&nickname=Wang3");
        backend.reviewProfile("101", false, "nickname", "昵称重复");
        open();
        ListView lv = list(DynamicFragment.class, R.id.dynamic_lv, 2);
        // Newest first, so row 0 is the second refusal with its plain reason.
        assertEquals("昵称重复", text(lv.getAdapter().getView(0, null, lv), R.id.message_reason));
        Spanned cause = (Spanned) ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.message_reason)).getText();
        ClickableSpan span = cause.getSpans(0, cause.length(), ClickableSpan.class)[0];
        assertEquals("用户协议", cause.subSequence(cause.getSpanStart(span), cause.getSpanEnd(span)).toString());
    }

    @Test
    public void loggedOutShowsLoginThenAfterLoginAnEmptyListAndTheReminderDots() {
        // Set before open(), unlike the other tests, which leave it false from setUp.
        MyData.message_fragment_consist = true;
        open();
        View notice = message.getView().findViewById(R.id.notice_dot);
        message.getView().findViewById(R.id.notice_tv).performClick();
        TestSupport.idleUntil(() -> page(InformationFragment.class) != null);
        View inform = page(InformationFragment.class);
        // Signed out, the 通知 page shows the login prompt text.
        assertEquals("您还没有登录犯规APP", text(inform, R.id.nodata_tv));
        message.getView().findViewById(R.id.dynamic_tv).performClick();
        View dynamic = page(DynamicFragment.class);
        assertEquals(View.VISIBLE, dynamic.findViewById(R.id.home_nodata_ll).getVisibility());
        assertEquals("您还没有登录犯规APP", text(dynamic, R.id.nodata_tv));
        dynamic.findViewById(R.id.to_login_tv).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // 动态 after login: the empty list, and the reminder check shows the unread notices' dot
        TestSupport.login("13800138001", "123456");
        // Login is stored first, then result 201 with an empty intent is delivered, which triggers
        // the 动态 reload and the reminder check.
        shadowOf(activity).receiveResult(login, 201, new Intent());
        // Both conditions are awaited together: the empty-list text and the visible notice dot.
        TestSupport.idleUntil(() -> "暂无动态".equals(text(dynamic, R.id.nodata_tv))
                && notice.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dynamic.findViewById(R.id.to_login_tv).getVisibility());
        assertTrue(MyData.is_information_red);

        // 通知 after login: the notices (now read), then its own reminder check clears the dot
        inform.findViewById(R.id.to_login_tv).performClick();
        // The 通知 page's login prompt is answered the same way; loading its two notices clears the
        // unread flag and hides the dot.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 201, new Intent());
        list(InformationFragment.class, R.id.notice_lv, 2);
        TestSupport.idleUntil(() -> notice.getVisibility() == View.INVISIBLE);
        assertFalse(MyData.is_information_red);
    }

    @Test
    public void noticesOpenTheirPageAndSwitchingBackReloadsTheDynamicList() {
        TestSupport.login("13800138000", "123456");
        // Set before open() so the test can check that loading the 通知 list clears it.
        MyData.is_information_red = true;
        open();
        TestSupport.idleUntil(() -> "暂无动态".equals(text(page(DynamicFragment.class), R.id.nodata_tv)));
        message.getView().findViewById(R.id.notice_tv).performClick();
        ListView lv = list(InformationFragment.class, R.id.notice_lv, 2);
        assertFalse(MyData.is_information_red);
        assertEquals(View.INVISIBLE, message.getView().findViewById(R.id.notice_dot).getVisibility());
        View help = lv.getAdapter().getView(0, null, lv);
        assertEquals("使用帮助上线", text(help, R.id.notice_title_tv));
        assertEquals("点击查看如何投稿。", text(help, R.id.notice_content_tv));
        assertEquals("2018-07-17 10:00", text(help, R.id.notice_time_tv));

        lv.performItemClick(help, 0, 0);
        Intent wap = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageWapActivity.class.getName(), wap.getComponent().getClassName());
        // The notice's page URL is built from the backend's base URL plus the article path.
        assertEquals(backend.url() + "/weixin/article/article_detail?article_id=21", wap.getStringExtra("url"));
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        // The second notice opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // back on 动态 (after event 1008) the list reloads through its own onHiddenChanged
        makeMessages();
        message.getView().findViewById(R.id.dynamic_tv).performClick();
        list(DynamicFragment.class, R.id.dynamic_lv, 4);
    }

    /** Back on 通知 after a login elsewhere: the reload is answered status 3 and the list empties on screen too. */
    @Test
    public void noticesReloadedAfterALoginElsewhereEmptyTheList() {
        TestSupport.login("13800138000", "123456");
        open();
        message.getView().findViewById(R.id.notice_tv).performClick();
        ListView lv = list(InformationFragment.class, R.id.notice_lv, 2);
        // A direct login of the same account; the 通知 reload after the tab switch must sign the app
        // out and empty the list.
        TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=Pixel");
        message.getView().findViewById(R.id.dynamic_tv).performClick();
        message.getView().findViewById(R.id.notice_tv).performClick();
        TestSupport.idleUntil(() -> !Utils.isLogin(activity) && lv.getAdapter().getCount() == 0);
        assertEquals(0, lv.getCount());
    }

    /** Both lists reload on a tab switch; the screen is closed, then the notices fail and the account is found banned, and again the other way round: no crash. */
    @Test
    public void repliesAfterTheScreenClosesAreDropped() {
        TestSupport.login("13800138000", "123456");
        makeMessages();
        open();
        list(DynamicFragment.class, R.id.dynamic_lv, 4);
        message.getView().findViewById(R.id.notice_tv).performClick();
        list(InformationFragment.class, R.id.notice_lv, 2);
        // Notices fail and account 101 is banned; both tab switches are applied at once so their
        // reloads are out when the screen closes.
        backend.outage("message_inform");
        backend.ban("101", true);
        backend.hold("");
        message.getView().findViewById(R.id.dynamic_tv).performClick();
        message.getChildFragmentManager().executePendingTransactions();
        message.getView().findViewById(R.id.notice_tv).performClick();
        message.getChildFragmentManager().executePendingTransactions();
        TestSupport.closeWhileLoading(screen);
        // Again with the messages failing and the notices finding the account banned.
        backend.outage("message_dynamic");
        backend.hold("");
        // A new screen replaces screen, activity and message, so tearDown and the second close act
        // on it.
        open();
        message.getView().findViewById(R.id.notice_tv).performClick();
        message.getChildFragmentManager().executePendingTransactions();
        TestSupport.closeWhileLoading(screen);
    }

    @Test
    public void signedInElsewhereShowsTheOfflineDialog() {
        TestSupport.login("13800138000", "123456");
        TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=Pixel");
        open();
        // Opening with a session taken over signs the app out, and the latest dialog shows the
        // device name sent with the other login.
        TestSupport.idleUntil(() -> !Utils.isLogin(activity));
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        assertTrue(((TextView) offline.findViewById(R.id.text)).getText().toString().contains("Pixel"));
    }
}
