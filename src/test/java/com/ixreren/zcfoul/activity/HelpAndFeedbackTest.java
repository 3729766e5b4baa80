/*
 * Tests the help list in UsingHelpActivity and the form in FeedbackActivity. setUp logs out, so
 * each test starts logged out and logs in where it needs to. Feedback reaches the backend's inbox,
 * which the tests read back to check what was stored.
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        Utils.exitLogin(RuntimeEnvironment.getApplication());
    }

    /**
     * Class name of the next started activity; it throws if nothing was started.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void helpArticlesAndTheWayToFeedback() {
        UsingHelpActivity a = Robolectric.buildActivity(UsingHelpActivity.class, new Intent()).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        // The help articles load asynchronously, so the adapter appears only after the reply.
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // populateItems lays the rows out so getChildAt returns views.
        shadowOf(list).populateItems();
        TextView first = list.getChildAt(0).findViewById(R.id.help_title_tv);
        assertEquals("忘记密码怎么办", first.getText().toString());
        // The first help row opens WrapActivity with article_id 23.
        list.getChildAt(0).performClick();
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(WrapActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("23", article.getStringExtra("article_id"));

        // While logged out, the feedback entry goes to LoginActivity; after login it opens
        // FeedbackActivity.
        a.findViewById(R.id.feed_back_tv).performClick();
        assertEquals(LoginActivity.class.getName(), next(a));
        TestSupport.login("13800138000", "123456");
        a.findViewById(R.id.feed_back_tv).performClick();
        assertEquals(FeedbackActivity.class.getName(), next(a));
    }

    @Test
    public void feedbackChecksContentAndContact() {
        TestSupport.login("13800138000", "123456");
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
        EditText content = a.findViewById(R.id.content_edt);
        EditText contact = a.findViewById(R.id.edit_phone);
        Button send = a.findViewById(R.id.opinion_commit);
        // Send stays disabled for empty or whitespace-only content.
        assertFalse(send.isEnabled());
        content.setText("   ");
        assertFalse(send.isEnabled());
        content.setText("希望增加比赛直播");
        assertTrue(send.isEnabled());

        // Contact is validated locally: bare digits get the phone-format toast and an address
        // without a domain suffix gets the email-format toast. Neither reaches the inbox.
        contact.setText("12345");
        send.performClick();
        assertEquals("手机号格式有误,请重新输入", ShadowToast.getTextOfLatestToast());
        contact.setText("fan@mail");
        send.performClick();
        assertEquals("邮箱格式有误,请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.inbox().getJSONArray("feedback").isEmpty());

        contact.setText("fan@mail.com");
        send.performClick();
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JSONObject stored = backend.inbox().getJSONArray("feedback").getJSONObject(0);
        assertEquals("希望增加比赛直播", stored.getString("content"));
        assertEquals("fan@mail.com", stored.getString("contact_info"));
        // The stored feedback carries the logged-in user's id.
        assertEquals("101", stored.getString("user_id"));
    }

    @Test
    public void feedbackTextIsSentWhole() {
        TestSupport.login("13800138000", "123456");
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
        // Colon, ampersand, hash, percent and plus all have meaning in URL query strings, so the
        // text must be encoded to reach the inbox unchanged.
        String text = "比分 2:1 & 点球 #3, 100% 好看+";
        ((EditText) a.findViewById(R.id.content_edt)).setText(text);
        ((EditText) a.findViewById(R.id.edit_phone)).setText("fan+1@mail.com");
        a.findViewById(R.id.opinion_commit).performClick();
        TestSupport.idleUntil(a::isFinishing);
        JSONObject stored = backend.inbox().getJSONArray("feedback").getJSONObject(0);
        assertEquals(text, stored.getString("content"));
        assertEquals("fan+1@mail.com", stored.getString("contact_info"));
    }
}
