/*
 * Checks ReportActivity opened with comment_id "1" after a login. Tests tap reason views and the
 * submit button, then read what the backend recorded under "reports" in its inbox. setUp provides
 * a fresh backend and login for each test. The last test logs the same account in again from
 * another device name and expects the report request to bring up a dialog naming that device.
 */
package com.ixreren.zcfoul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        TestSupport.login("13800138000", "123456");
    }

    private static ReportActivity open() {
        // The comment_id extra is the id the backend records with the report.
        return Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("comment_id", "1")).setup().get();
    }

    @Test
    public void reportsTheChosenReason() {
        ReportActivity a = open();
        TextView third = a.findViewById(R.id.report_reason_tv3);
        a.findViewById(R.id.report_reason_tv1).performClick();
        // Tapping a second reason moves the choice: the new one takes the highlight colour and the
        // first reverts.
        third.performClick();
        assertEquals(0xffe02d28, third.getCurrentTextColor());
        assertEquals(0xff2d2d2d, ((TextView) a.findViewById(R.id.report_reason_tv1)).getCurrentTextColor());
        a.findViewById(R.id.submit_tv).performClick();
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        JSONArray reports = backend.inbox().getJSONArray("reports");
        assertEquals("1", reports.getJSONObject(0).getString("comment_id"));
        assertEquals("人身攻击", reports.getJSONObject(0).getString("content"));
    }

    @Test
    public void withoutAChoiceReportsTheDefaultReason() {
        ReportActivity a = open();
        a.findViewById(R.id.submit_tv).performClick();
        TestSupport.idleUntil(a::isFinishing);
        // With no reason tapped, submitting still sends a reason, the one this test expects.
        assertEquals("广告垃圾信息", backend.inbox().getJSONArray("reports").getJSONObject(0).getString("content"));
    }

    @Test
    public void reportWhenLoggedInElsewhereShowsOffline() {
        // A second login from a device named MI6 takes over the session the activity still holds.
        TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=MI6");
        ReportActivity a = open();
        a.findViewById(R.id.submit_tv).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text))
                .getText().toString().contains("MI6"));
        // The screen stays open while the dialog shows.
        assertTrue(!a.isFinishing());
    }
}
