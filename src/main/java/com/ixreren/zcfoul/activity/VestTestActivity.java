/*
 * Runs a timed multiple-choice quiz. getData fetches the question list, nextTest shows one
 * question with a ten-second countdown, and onClick grades the tapped choice. The shared pos field
 * is both the index of the current question and the count of correct answers, because it only
 * advances on a right answer. A right answer waits three seconds and then shows the next question,
 * or ends the run when pos reaches the list size; a wrong answer or the countdown reaching zero
 * ends it. testOver opens VestTotalDataActivity with pos as "num", and onDestroy uploads pos * 10
 * as the score.
 */
package com.ixreren.zcfoul.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseAppCompatActivity;
import com.ixreren.zcfoul.http.URL;
import com.ixreren.zcfoul.model.TittleList;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VestTestActivity extends BaseAppCompatActivity implements View.OnClickListener {


    private TextView difficultyNum, time, answer1, answer2, answer3, answer4, title;
    private LinearLayout defaultLL1, defaultLL2, defaultLL3, defaultLL4;
    private RelativeLayout answerRL1, answerRL2, answerRL3, answerRL4;
    /**
     * Obtained from Utils.getClient and used for both the question fetch and the score upload.
     */
    private AsyncHttpClient client = Utils.getClient();
    /**
     * Starts empty and is replaced only when the server answers with status 0 and a non-empty
     * list; until then no question is shown and the choices stay unclickable.
     */
    private List<TittleList.DataBean> titles = new ArrayList<>();
    /**
     * Null until the first nextTest, which creates a fresh Timer for each question; onClick, the
     * countdown reaching zero and onDestroy cancel it.
     */
    private Timer timer = null;
    /**
     * pos is the index of the current question and also the count of correct answers so far.
     * secondsLeft is the number of seconds left, reset to 10 for each question.
     */
    private int pos = 0,secondsLeft=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vest_test);
        context = this;
        // init runs before getData so the views exist by the time the asynchronous response fills
        // them.
        init();
        getData();
    }

    private void init() {
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Hidden together with the swallowed back key, so leaving the screen goes through
        // testOver.
        findViewById(R.id.back_iv).setVisibility(View.INVISIBLE);
        difficultyNum = (TextView) findViewById(R.id.difficulty_num_tv);
        time = (TextView) findViewById(R.id.time_tv);
        answer1 = (TextView) findViewById(R.id.answer_tv1);
        answer2 = (TextView) findViewById(R.id.answer_tv2);
        answer3 = (TextView) findViewById(R.id.answer_tv3);
        answer4 = (TextView) findViewById(R.id.answer_tv4);
        answerRL1 = (RelativeLayout) findViewById(R.id.answer_rl1);
        answerRL2 = (RelativeLayout) findViewById(R.id.answer_rl2);
        answerRL3 = (RelativeLayout) findViewById(R.id.answer_rl3);
        answerRL4 = (RelativeLayout) findViewById(R.id.answer_rl4);
        defaultLL1 = (LinearLayout) findViewById(R.id.default_ll1);
        defaultLL2 = (LinearLayout) findViewById(R.id.default_ll2);
        defaultLL3 = (LinearLayout) findViewById(R.id.default_ll3);
        defaultLL4 = (LinearLayout) findViewById(R.id.default_ll4);
        title = (TextView) findViewById(R.id.title_tv);
        answerRL1.setOnClickListener(this);
        answerRL2.setOnClickListener(this);
        answerRL3.setOnClickListener(this);
        answerRL4.setOnClickListener(this);
        // The choices stay untappable until nextTest shows a question.
        notCliable();
    }

    // The back key is swallowed while the test is running
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the question-bank URL from the common parameters and fetches it asynchronously.
     * Status 0 with a non-empty list starts the first question; status 3 shows the offline dialog
     * with the last login time and device name; any other status shows the server message. An
     * empty list leaves the screen unchanged with the choices disabled.
     */
    private void getData() {
        String params = Utils.getVestPublicParameter(this);
        String url = URL.cg_question_bank + params;
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showMessage("网络异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TittleList tittleList = JSON.parseObject(responseString, TittleList.class);
                if (tittleList.getStatus() == 0) {
                    if (tittleList.getData().size() != 0) {
                        titles = tittleList.getData();
                        // pos is still 0 here, so the first question in the list is shown.
                        nextTest(getRandomNum(),pos);
                    }
                } else if (tittleList.getStatus() == 3) {
                    showOfflineDialog(VestTestActivity.this, tittleList.getLast_login_time(), tittleList.getDevice_name());
                } else {
                    showMessage(tittleList.getMessage());
                }
            }
        });
    }

    /**
     * Sends the score as the "integral" query parameter, e.g. 3 correct answers give
     * "&integral=30". The reply is parsed with TittleList only for its status, offline fields and
     * message.
     */
    private void inputData(int score) {
        String params = Utils.getVestPublicParameter(this);
        String url = URL.cg_input_integral + params + "&integral=" + score;
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showMessage("网络异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TittleList tittleList = JSON.parseObject(responseString, TittleList.class);
                if (tittleList.getStatus() == 0) {
                    showMessage("成绩上传成功");
                } else if (tittleList.getStatus() == 3) {
                    showOfflineDialog(VestTestActivity.this, tittleList.getLast_login_time(), tittleList.getDevice_name());
                } else {
                    showMessage(tittleList.getMessage());
                }
            }
        });
    }
/**
 * Type 1 is used after the last question is answered right and waits 3000 ms so the highlighted
 * answer stays visible; any other type switches at once. Both paths pass type 2 and num = pos, so
 * the next screen opens its own-score list and shows pos correct answers. finish() then triggers
 * onDestroy, which uploads the score.
 */
private void testOver(int type){
    if (type==1){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(VestTestActivity.this,VestTotalDataActivity.class).putExtra("type",2).putExtra("num",pos));
                finish();
            }
        },3000);
    }else{
        startActivity(new Intent(this,VestTotalDataActivity.class).putExtra("type",2).putExtra("num",pos));
        finish();
    }

}

    /**
     * d_num is only shown as the difficulty label; index selects the question. The Timer fires
     * every 1000 ms after a 1000 ms wait on its own thread, so it only posts an empty message and
     * handler updates the views. initChioceButton at the end clears the previous question's marks
     * and enables the choices.
     */
    private void nextTest(int d_num, int index) {
      timer = new Timer();
        // Reset before scheduling so each question counts down from 10 again.
        secondsLeft=10;
        time.setText(secondsLeft+"");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        },1000,1000);
        difficultyNum.setText("难度：" + d_num);
        title.setText(titles.get(index).getQuestion());
        answer1.setText("A " + titles.get(index).getChoose1());
        answer2.setText("B " + titles.get(index).getChoose2());
        answer3.setText("C " + titles.get(index).getChoose3());
        answer4.setText("D " + titles.get(index).getChoose4());
        initChioceButton();

    }

    /**
     * Math.random() lies in [0, 1), so times 5 plus 1 lies in [1, 6) and the floor gives 1 to 5;
     * e.g. 0.73 gives 4.65, then 4.
     */
    private int getRandomNum() {
        return (int) Math.floor(Math.random() * 5 + 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit from this screen, including the finish() in testOver; e.g. 4 right
        // answers upload 40. The null check covers the case where no question was ever shown.
        inputData(pos * 10);
        if (timer != null) {
            timer.cancel();
        }
    }

    // Counts down the seconds left for the current question
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The value is decremented before it is shown. nextTest already shows 10, so the first
            // tick shows 9 and 0 appears on the 10th tick, ten seconds after the question is shown.
            secondsLeft--;
            time.setText(secondsLeft+"");
            if(secondsLeft==0){
                showMessage("时间到！");
                // Cancelling stops further ticks; testOver(2) then leaves at once with pos correct
                // answers.
                timer.cancel();
                testOver(2);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // All four cases follow one flow: cancel the countdown, disable every choice so a second
        // tap is ignored, then compare the choice number with right_choose as a string from "1" to
        // "4".
        switch (view.getId()) {
            case R.id.answer_rl1:
                timer.cancel();
                notCliable();
                if (titles.get(pos).getRight_choose().equals("1")) {
                    showRightAnswer(answer1);
                    // pos grows before judgeLastOne so the check sees the count including this
                    // question; e.g. with 5 questions, a right answer at index 4 makes pos 5 and
                    // ends the run.
                    pos++;
                    if (judgeLastOne()) {
                        showMessage("恭喜您今日已通关！");
                        testOver(1);
                    } else {
                        // The 3000 ms delay keeps the highlight visible; nextTest then reads pos,
                        // which already points at the next question.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextTest(getRandomNum(),pos);
                            }
                        }, 3000);
                    }
                } else {
                    // A wrong answer marks the tapped choice, reveals the right one by testing the
                    // other three values, and ends after 3000 ms without changing pos. If
                    // right_choose matches none of them, no answer is highlighted.
                    showWrongAnswer(1, answer1);
                    if (titles.get(pos).getRight_choose().equals("2")) {
                        showRightAnswer(answer2);
                    } else if (titles.get(pos).getRight_choose().equals("3")) {
                        showRightAnswer(answer3);
                    } else if (titles.get(pos).getRight_choose().equals("4")) {
                        showRightAnswer(answer4);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            testOver(2);
                        }
                    }, 3000);

                }
                break;
            // Same flow as the first choice, with "2" as this choice's value.
            case R.id.answer_rl2:
                timer.cancel();
                notCliable();
                if (titles.get(pos).getRight_choose().equals("2")) {
                    showRightAnswer(answer2);
                    pos++;
                    if (judgeLastOne()) {
                        showMessage("恭喜您今日已通关！");
                        testOver(1);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextTest(getRandomNum(),pos);
                            }
                        }, 3000);

                    }
                } else {
                    showWrongAnswer(2, answer2);
                    if (titles.get(pos).getRight_choose().equals("1")) {
                        showRightAnswer(answer1);
                    } else if (titles.get(pos).getRight_choose().equals("3")) {
                        showRightAnswer(answer3);
                    } else if (titles.get(pos).getRight_choose().equals("4")) {
                        showRightAnswer(answer4);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            testOver(2);
                        }
                    }, 3000);
                }
                break;
            // Same flow as the first choice, with "3" as this choice's value.
            case R.id.answer_rl3:
                timer.cancel();
                notCliable();
                if (titles.get(pos).getRight_choose().equals("3")) {
                    showRightAnswer(answer3);
                    pos++;
                    if (judgeLastOne()) {
                        showMessage("恭喜您今日已通关！");
                        testOver(1);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextTest(getRandomNum(),pos);
                            }
                        }, 3000);

                    }
                } else {
                    showWrongAnswer(3, answer3);
                    if (titles.get(pos).getRight_choose().equals("1")) {
                        showRightAnswer(answer1);
                    } else if (titles.get(pos).getRight_choose().equals("2")) {
                        showRightAnswer(answer2);
                    } else if (titles.get(pos).getRight_choose().equals("4")) {
                        showRightAnswer(answer4);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            testOver(2);
                        }
                    }, 3000);

                }
                break;
            // Same flow as the first choice, with "4" as this choice's value.
            case R.id.answer_rl4:
                timer.cancel();
                notCliable();
                if (titles.get(pos).getRight_choose().equals("4")) {
                    showRightAnswer(answer4);
                    pos++;
                    if (judgeLastOne()) {
                        showMessage("恭喜您今日已通关！");
                        testOver(1);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextTest(getRandomNum(),pos);
                            }
                        }, 3000);

                    }
                } else {
                    showWrongAnswer(4, answer4);
                    if (titles.get(pos).getRight_choose().equals("1")) {
                        showRightAnswer(answer1);
                    } else if (titles.get(pos).getRight_choose().equals("3")) {
                        showRightAnswer(answer3);
                    } else if (titles.get(pos).getRight_choose().equals("2")) {
                        showRightAnswer(answer2);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            testOver(2);
                        }
                    }, 3000);

                }


                break;
        }
    }

    /**
     * True only when pos equals the list size, which happens only after every question was
     * answered right.
     */
    private boolean judgeLastOne() {
        if (pos == titles.size()) {
            return true;
        }
        return false;
    }

    /**
     * Marks a choice as the right answer with white text and the highlight drawable;
     * initChioceButton undoes it.
     */
    private void showRightAnswer(TextView tv) {
        tv.setTextColor(Color.WHITE);
        Drawable drawable = getResources().getDrawable(R.drawable.vest_answer_red_bcg_corners);
        tv.setBackground(drawable);
    }

    /**
     * Click listeners sit on the RelativeLayout containers, so disabling those blocks taps on the
     * choices.
     */
    private void notCliable() {
        answerRL1.setClickable(false);
        answerRL2.setClickable(false);
        answerRL3.setClickable(false);
        answerRL4.setClickable(false);
    }

    private void canClicable() {
        answerRL1.setClickable(true);
        answerRL2.setClickable(true);
        answerRL3.setClickable(true);
        answerRL4.setClickable(true);
    }

    /**
     * The parameter pos hides the field and is the choice number 1 to 4 that picks which overlay
     * becomes visible; any other value only changes the background.
     */
    private void showWrongAnswer(int pos, TextView tv) {
        Drawable drawable = getResources().getDrawable(R.drawable.vest_red_corner);
        tv.setBackground(drawable);
        if (pos == 1) {
            defaultLL1.setVisibility(View.VISIBLE);
        } else if (pos == 2) {
            defaultLL2.setVisibility(View.VISIBLE);
        } else if (pos == 3) {
            defaultLL3.setVisibility(View.VISIBLE);
        } else if (pos == 4) {
            defaultLL4.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Undoes both showRightAnswer and showWrongAnswer: enables the choices, restores the default
     * background and text color, and hides the four wrong-answer overlays.
     */
    private void initChioceButton() {
        canClicable();
        Drawable drawable = getResources().getDrawable(R.drawable.vest_answer_bcg_corners);
        answer1.setBackground(drawable);
        answer2.setBackground(drawable);
        answer3.setBackground(drawable);
        answer4.setBackground(drawable);
        defaultLL1.setVisibility(View.INVISIBLE);
        defaultLL2.setVisibility(View.INVISIBLE);
        defaultLL3.setVisibility(View.INVISIBLE);
        defaultLL4.setVisibility(View.INVISIBLE);
        answer1.setTextColor(Color.parseColor("#3d3d3d"));
        answer2.setTextColor(Color.parseColor("#3d3d3d"));
        answer3.setTextColor(Color.parseColor("#3d3d3d"));
        answer4.setTextColor(Color.parseColor("#3d3d3d"));
    }

}
