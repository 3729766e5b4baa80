/*
 * Covers app start-up and push-notification routing. The splash helper runs SplashActivity,
 * advances the main looper by one second, waits until the launch configuration has written need_up
 * into the config preferences, and returns the activity the splash started next. The launch tests
 * then check what was stored in the config and phone_info preferences, including when the backend
 * is down or replies to launch_param with an empty body. The push helper hands a UMessage carrying
 * param1, param2 and sendtype extras to PushAgent's notification-click delivery and returns the
 * activity started from the application.
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.application.MyApplication;
import com.ixreren.zcfoul.utils.Utils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    private Intent splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the paused main looper's clock on by one second, so delayed work posted by the
        // splash and due by then runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // need_up is written whether launch_param succeeds or fails (the failure tests see "2"),
        // so it marks the request as finished.
        TestSupport.idleUntil(() -> !Utils.getSPString(app, "config", "need_up").isEmpty());
        // The splash closes itself once it hands off to the next screen.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashStoresConfigAndPushTokenThenOpensMain() {
        // Confirms Robolectric built the application from MyApplication.
        assertTrue(app instanceof MyApplication);
        Intent next = splash();
        // the first start shows the guide, whose tap goes on to the main screen; later starts open it at once
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.content_tv).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
        assertEquals("400-000-0000", Utils.getSPString(app, "config", "service_phone"));
        assertEquals("10000", Utils.getSPString(app, "config", "service_qq"));
        assertEquals("2", Utils.getSPString(app, "config", "force_up"));
        assertEquals("30", Utils.getSPString(app, "config", "register_agreement_id"));
        // The update URL is built on the backend's own base URL.
        assertEquals(backend.url() + "/download/app.apk", Utils.getSPString(app, "config", "up_url"));
        // phone_name holds Build.MODEL of the Robolectric device.
        assertEquals(Build.MODEL, Utils.getSPString(app, "phone_info", "phone_name"));
        assertEquals("official", Utils.getSPString(app, "phone_info", "channel_name"));
        // A non-empty device_token shows that push registration stored a token.
        assertFalse(Utils.getSPString(app, "phone_info", "device_token").isEmpty());
    }

    @Test
    public void failedLaunchParamStoresTwo() {
        // With the outage on, requests fail, so launch_param never delivers config.
        backend.outage(true);
        splash();
        assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
        // force_up still reads "2" after a failure, while service_phone stays empty because no
        // config was saved.
        assertEquals("2", Utils.getSPString(app, "config", "force_up"));
        assertEquals("", Utils.getSPString(app, "config", "service_phone"));
    }

    @Test
    public void emptyLaunchParamReplyCountsAsFailed() {
        // An empty body is treated like a failed request: the same toast, and need_up set to "2".
        backend.emptyReply("/configure/i1/launch_param");
        splash();
        assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
        assertEquals("2", Utils.getSPString(app, "config", "need_up"));
    }

    private Intent push(String p1, String p2, String sendtype) {
        UMessage msg = new UMessage();
        msg.extra.put("param1", p1);
        msg.extra.put("param2", p2);
        msg.extra.put("sendtype", sendtype);
        PushAgent.getInstance(app).deliverNotificationClick(msg);
        // Runs the main-thread work queued by the click delivery.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    @Test
    public void notificationClickOpensScreenBySendtype() {
        // sendtype "1" opens an article: param1 becomes article_id and param2 becomes author_id.
        Intent i = push("11", "102", "1");
        assertEquals(ArticleDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("11", i.getStringExtra("article_id"));
        assertEquals("102", i.getStringExtra("author_id"));
        // sendtype "2" opens an expert page with param1 as author_id.
        i = push("103", "", "2");
        assertEquals(ExpertDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("103", i.getStringExtra("author_id"));
        // sendtype "3" opens a web page whose address is param1.
        i = push(backend.url() + "/weixin/article/article_detail?article_id=21", "", "3");
        assertEquals(MessageWapActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(backend.url() + "/weixin/article/article_detail?article_id=21", i.getStringExtra("url"));
        MessageWapActivity wap = Robolectric.buildActivity(MessageWapActivity.class, i).setup().get();
        // The web page loads the URL exactly as it came in the notification.
        assertEquals(i.getStringExtra("url"), shadowOf((WebView) wap.findViewById(R.id.web_view)).getLastLoadedUrl());
        wap.findViewById(R.id.back_iv).performClick();
        assertTrue(wap.isFinishing());
        // sendtype "0" falls back to the main screen.
        i = push("", "", "0");
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
    }

    /** The extras may come in any order: each is read by its key. */
    @Test
    public void notificationExtrasInAnotherOrder() {
        UMessage msg = new UMessage();
        msg.extra.put("sendtype", "1");
        msg.extra.put("param2", "102");
        msg.extra.put("param1", "11");
        PushAgent.getInstance(app).deliverNotificationClick(msg);
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("11", i.getStringExtra("article_id"));
        assertEquals("102", i.getStringExtra("author_id"));
    }
}
