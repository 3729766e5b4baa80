/*
 * Robolectric tests of the daily quiz: the podium fragment, the timed question screen and the
 * result screen. Every controller a test starts is kept in screens, and tearDown drives each one
 * to destroyed. This way delayed work or timers from one test cannot reach the next. Backend
 * replies are awaited with TestSupport.idleUntil. idleFor moves the main looper's clock forward so
 * steps posted with delays run without real waiting. Only the countdown test waits in real time,
 * because its ticks come from a Timer.
 */
package com.ixreren.zcfoul.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.TestSupport;
import com.ixreren.zcfoul.activity.VestTestActivity;
import com.ixreren.zcfoul.activity.VestTotalDataActivity;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The daily quiz of the other version: VestTestFragment, VestTestActivity and VestTotalDataActivity. */
@RunWith(RobolectricTestRunner.class)
public class VestQuizTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Controllers to tear down; a test that destroys one itself also removes it here, so it is not
     * destroyed twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private FragmentActivity host;
    private View root;

    @Before
    public void setUp() {
        TestSupport.backend();
        Utils.exitLogin(ctx);
    }

    @After
    public void tearDown() {
        // Follows the lifecycle order pause, stop, destroy for every screen still listed.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    private void showFragment() {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        screens.add(c);
        host = c.get();
        // root is the content frame, so lookups search the fragment's views.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VestTestFragment()).commitNow();
        root = host.findViewById(android.R.id.content);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Goes through the decor view, so activities and dialog windows share the same View
        // helper.
        return text(a.getWindow().getDecorView(), id);
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock and runs whatever was posted to come due in that span;
        // real time does not pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The text of a list row as its adapter draws it. */
    private static String row(ListView list, int position, int id) {
        // getView with a null convertView builds a fresh row from the adapter. The check then
        // reads the adapter's text whether or not the ListView has laid out any rows.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private Intent clickAndNextStarted(int id) {
        root.findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private JSONArray questionBank() {
        // The request carries the vest public parameters of the logged-in user, so it counts as
        // that user's fetch.
        return TestSupport.get("/vest/i1/cg_question_bank" + Utils.getVestPublicParameter(ctx)).getJSONArray("data");
    }

    /** The quiz screen as the fragment's start button opens it, once question 1 is shown. */
    private ActivityController<VestTestActivity> startQuiz() {
        // The intent is empty, matching a start from the fragment's button. The helper returns
        // only after question 1, a countdown of 10 and the third choice are shown.
        ActivityController<VestTestActivity> c = Robolectric.buildActivity(VestTestActivity.class, new Intent()).setup();
        screens.add(c);
        TestSupport.idleUntil(() -> text(c.get(), R.id.title_tv).equals("世界杯每隔几年举办一次？"));
        assertEquals("10", text(c.get(), R.id.time_tv));
        assertEquals("C 4年", text(c.get(), R.id.answer_tv3));
        return c;
    }

    @Test
    public void podiumMyScoresMoreAndRules() {
        TestSupport.login("13800138001", "123456");
        showFragment();
        // The podium fills asynchronously from the ranking, top three names with their scores.
        TestSupport.idleUntil(() -> text(root, R.id.name1).equals("绿茵观察"));
        assertEquals("240分", text(root, R.id.score1));
        assertEquals("qiumi2018", text(root, R.id.name2));
        assertEquals("130分", text(root, R.id.score2));
        assertEquals("足球小郑", text(root, R.id.name3));
        assertEquals("120分", text(root, R.id.score3));
        Intent more = clickAndNextStarted(R.id.more_tv);
        assertEquals(VestTotalDataActivity.class.getName(), more.getComponent().getClassName());
        // From the podium, more opens the result screen with type 1; from my scores it passes type
        // 2 and delay 101 instead.
        assertEquals(1, more.getIntExtra("type", 0));

        ListView mine = root.findViewById(R.id.list_view);
        root.findViewById(R.id.my_score_tv).performClick();
        // The my-scores list is filled asynchronously; the test waits for its 3 rows.
        TestSupport.idleUntil(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 3);
        assertEquals("100分", row(mine, 0, R.id.score_tv));
        assertEquals("80分", row(mine, 2, R.id.score_tv));
        assertEquals(View.VISIBLE, root.findViewById(R.id.my_ll).getVisibility());
        more = clickAndNextStarted(R.id.more_tv);
        assertEquals(2, more.getIntExtra("type", 0));
        assertEquals(101, more.getIntExtra("delay", 0));

        root.findViewById(R.id.rule_tv).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        // test_ll is hidden while the rules dialog is open and shown again when it closes.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.test_ll).getVisibility());
        rules.findViewById(R.id.close_iv).performClick();
        assertFalse(rules.isShowing());
        assertEquals(View.VISIBLE, root.findViewById(R.id.test_ll).getVisibility());
    }

    @Test
    public void sessionTakenOverThenNoScoresYet() {
        TestSupport.login("13800138000", "123456");
        TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=Pixel%209");
        showFragment();
        TestSupport.idleUntil(() -> !Utils.isLogin(ctx) && ShadowDialog.getLatestDialog() != null);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text).contains(",在Pixel 9进行登录"));

        // The takeover logged the user out, so the test logs in again before asking for scores.
        TestSupport.login("13800138000", "123456");
        root.findViewById(R.id.my_score_tv).performClick();
        // With no scores yet, the empty view shows and the list is hidden.
        TestSupport.idleUntil(() -> root.findViewById(R.id.no_data_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.list_view).getVisibility());
    }

    /** The result screen's offline dialog, closed by back instead of its close button, shows again at the next take-over. */
    @Test
    public void offlineDialogClosedByBackShowsAgain() {
        // The second round checks that dismissing the first dialog with back does not keep the
        // next takeover's dialog from showing. before is compared by identity to detect a new
        // dialog.
        for (int round = 0; round < 2; round++) {
            TestSupport.login("13800138000", "123456");
            TestSupport.get("/users/i1/login?phone=13800138000&password=123456&device_name=Pixel%209");
            Dialog before = ShadowDialog.getLatestDialog();
            start(VestTotalDataActivity.class, new Intent(ctx, VestTotalDataActivity.class).putExtra("type", 2).putExtra("delay", 101));
            TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().onBackPressed();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void startTodaysQuizOnlyOnce() {
        TestSupport.login("13800138000", "123456");
        showFragment();
        root.findViewById(R.id.start_test_tv).performClick();
        // peekNextStartedActivity leaves the intent queued, so the assertion that follows can
        // still take it.
        TestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(VestTestActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        questionBank(); // the quiz screen fetched the bank: today's quiz is taken
        root.findViewById(R.id.start_test_tv).performClick();
        TestSupport.idleUntil(() -> "今日已答题，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
        // The second tap only toasts and starts nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void allRightPassesTheDayAndUploadsTheScore() {
        String userId = TestSupport.login("13800138000", "123456");
        ActivityController<VestTestActivity> c = startQuiz();
        VestTestActivity quiz = c.get();
        JSONArray bank = questionBank();
        int[] choices = {R.id.answer_rl1, R.id.answer_rl2, R.id.answer_rl3, R.id.answer_rl4};
        int[] texts = {R.id.answer_tv1, R.id.answer_tv2, R.id.answer_tv3, R.id.answer_tv4};
        for (int q = 0; q < bank.size(); q++) {
            assertEquals(bank.getJSONObject(q).getString("question"), text(quiz, R.id.title_tv));
            // right_choose is 1-based: "3" gives index 2, which is answer_rl3 and answer_tv3.
            int right = Integer.parseInt(bank.getJSONObject(q).getString("right_choose")) - 1;
            quiz.findViewById(choices[right]).performClick();
            assertEquals(Color.WHITE, ((TextView) quiz.findViewById(texts[right])).getCurrentTextColor());
            // Three seconds after each answer the next question appears; after the last one the
            // wait comes below, separately.
            if (q < bank.size() - 1) idleFor(3);
        }
        assertEquals("恭喜您今日已通关！", ShadowToast.getTextOfLatestToast());
        // Right after the last answer only the cleared-day toast appears; the result screen
        // follows three seconds later.
        assertNull(shadowOf(quiz).getNextStartedActivity());
        idleFor(3);
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals(VestTotalDataActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("type", 0));
        // num carries the count of right answers, 12 for the full bank.
        assertEquals(12, result.getIntExtra("num", -1));
        assertTrue(quiz.isFinishing());

        // The upload toast is awaited only after the quiz screen is destroyed; removing it from
        // screens keeps tearDown from destroying it again.
        c.pause().stop().destroy();
        screens.remove(c);
        TestSupport.idleUntil(() -> "成绩上传成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray mine = TestSupport.get("/vest/i1/cg_my_integral?user_id=" + userId + "&token="
                + Utils.getSPString(ctx, "user_info", "token")).getJSONArray("data");
        assertEquals(1, mine.size());
        // 12 right answers give 120 points, 10 each, matching 3 answers giving a score of 30 on
        // the result screen.
        assertEquals(120, mine.getJSONObject(0).getIntValue("integral"));
    }

    @Test
    public void wrongAnswerShowsTheRightOneAndEndsTheRun() {
        TestSupport.login("13800138000", "123456");
        VestTestActivity quiz = startQuiz().get();
        quiz.findViewById(R.id.answer_rl3).performClick(); // 4年: right
        idleFor(3);
        assertEquals("一场正式比赛中每队上场几名球员？", text(quiz, R.id.title_tv));
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.default_ll1).getVisibility());
        quiz.findViewById(R.id.answer_rl1).performClick(); // 9名: wrong, 11名 is right
        // A wrong pick reveals the right choice in white, shows the marker and leaves the right
        // choice unclickable.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.default_ll1).getVisibility());
        assertEquals(Color.WHITE, ((TextView) quiz.findViewById(R.id.answer_tv3)).getCurrentTextColor());
        assertFalse(quiz.findViewById(R.id.answer_rl3).isClickable());
        // The result screen is not started after 2 seconds but is after 3, with num 1 for the
        // single earlier right answer.
        idleFor(2);
        assertNull(shadowOf(quiz).getNextStartedActivity());
        idleFor(1);
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals(VestTotalDataActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("type", 0));
        assertEquals(1, result.getIntExtra("num", -1));
    }

    @Test
    public void timeoutEndsTheRun() {
        TestSupport.login("13800138000", "123456");
        VestTestActivity quiz = startQuiz().get();
        // The countdown is a java.util.Timer: its ticks come in real seconds (0 shows on the 10th).
        long end = System.currentTimeMillis() + 20_000;
        while (shadowOf(quiz).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertEquals("0", text(quiz, R.id.time_tv));
        assertEquals("时间到！", ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals(VestTotalDataActivity.class.getName(), result.getComponent().getClassName());
        // A timeout with no answers ends the run with num 0 after the countdown shows 0 and the
        // time-up toast.
        assertEquals(0, result.getIntExtra("num", -1));
    }

    @Test
    public void resultScreenRankingAndEmptyScores() {
        TestSupport.login("13800138000", "123456");
        VestTotalDataActivity result = start(VestTotalDataActivity.class,
                new Intent(ctx, VestTotalDataActivity.class).putExtra("type", 2).putExtra("num", 3));
        assertEquals("3", text(result, R.id.right_num_tv));
        // num 3 is shown as 3 right and a score of 30.
        assertEquals("30", text(result, R.id.score_tv));
        idleFor(1); // my scores load after a second
        TestSupport.idleUntil(() -> result.findViewById(R.id.no_data_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, result.findViewById(R.id.listview2).getVisibility());

        result.findViewById(R.id.total_score_tv).performClick();
        ListView ranking = result.findViewById(R.id.listview1);
        // Switching to the total tab loads the ranking asynchronously and hides the empty view;
        // rank text follows the position, first through third.
        TestSupport.idleUntil(() -> ranking.getAdapter() != null && ranking.getAdapter().getCount() == 3);
        assertEquals(View.INVISIBLE, result.findViewById(R.id.no_data_rl).getVisibility());
        assertEquals("第1名", row(ranking, 0, R.id.rank_tv));
        assertEquals("绿茵观察", row(ranking, 0, R.id.name_tv));
        assertEquals("240分", row(ranking, 0, R.id.score_tv));
        assertEquals("第3名", row(ranking, 2, R.id.rank_tv));
        assertEquals("足球小郑", row(ranking, 2, R.id.name_tv));
    }

    @Test
    public void noQuestionsNoAnswering() {
        TestSupport.login("13800138000", "123456");
        // The outage is switched on before the quiz screen loads, so the bank fetch fails and the
        // network toast shows.
        TestSupport.backend().outage(true);
        ActivityController<VestTestActivity> c = Robolectric.buildActivity(VestTestActivity.class, new Intent()).setup();
        screens.add(c);
        TestSupport.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        View choice = c.get().findViewById(R.id.answer_rl1);
        long t = SystemClock.uptimeMillis();
        // Raw touch events go through onTouchEvent, which honours the view's clickable and enabled
        // state, unlike performClick.
        choice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        choice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idleFor(1);
        // No result screen a second later shows the tap did not end a run.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
