/*
 * Shows one match's details and the history of its odds as line charts. onCreate reads the match
 * id, title, concede text and odds type from the Intent, derives text sizes from the screen, then
 * starts two asynchronous requests: getMatchInfo fills the header with teams, logos, time and
 * score, and getData hands the parsed odds to showOdds. showOdds stores up to six series and their
 * min/max values in fields, then builds chart pairs, each an XView with axis labels and row
 * captions plus a DrawView with bars, a polyline and an odds table, added to fixed layouts from
 * the content view. Two radio groups switch which of the three pairs in each group is visible.
 * Both horizontal scroll views are kept scrolled to their right end, where the newest column sits.
 */
package com.ixreren.zcfoul.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseAppCompatActivity;
import com.ixreren.zcfoul.http.URL;
import com.ixreren.zcfoul.model.PeilvInfo;
import com.ixreren.zcfoul.model.Schedule_Calendar;
import com.ixreren.zcfoul.model.Schedule_info;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The inner XView and DrawView classes read the outer fields mScreenWidth, textSize, textSize2,
 * view01 and view02, so they only draw correctly once onCreate and init() have set those fields.
 */
public class VestMatchDetailActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Shared by both requests of this screen.
     */
    private AsyncHttpClient client = Utils.getClient();
    private TextView team1_name, team2_name, week, date_time, game, score;
    /**
     * match_id starts as "" but is overwritten in onCreate by the Intent extra, which is null when
     * the extra is absent.
     */
    private String title, match_id = "";

    private TextView titleTextView;

    /**
     * Filled only by showOdds. The first three lists and timeList feed the upper chart group; the
     * r-prefixed lists and rTimeList feed the lower group. maxList and minList each hold six
     * numeric strings in the order s, p, f, rs, rp, rf.
     */
    List<String> sList, pList, fList, rsList, rpList, rfList, timeList, rTimeList, maxList, minList;
    /**
     * Parsed from maxList and minList by position. showOdds widens any pair whose max equals its
     * min before passing it to the draw methods.
     */
    float s_max, p_max, f_max, rs_max, rp_max, rf_max;
    float s_min, p_min, f_min, rs_min, rp_min, rf_min;
    RadioGroup radioGroup01, radioGroup02;
    RadioButton shengRadioButton01, pingRadioButton01, fuRadioButton01;
    RadioButton shengRadioButton02, pingRadioButton02, fuRadioButton02;
    LinearLayout chartLinearLayout, radioGroupLinearLayout;
    LinearLayout chartLinearLayout2, radioGroupLinearLayout2;
    LinearLayout xLayout1, xLayout2, xLayout3, xLayout4, xLayout5, xLayout6;
    RelativeLayout noDataLayout, dataLayout;
    RelativeLayout drawLayout1, drawLayout2, drawLayout3, drawLayout4, drawLayout5, drawLayout6;
    private ImageView team_1, team_2;
    HorizontalScrollView view01, view02;
    /**
     * Screen size in pixels. Nearly every coordinate below is written for a 1080-pixel-wide
     * reference and scaled by mScreenWidth / 1080, so on a 720-wide screen 610 becomes 406.
     */
    private int mScreenWidth, mScreenHeight;
    /**
     * textSize is used for row captions and table values, textSize2 for axis labels and the axis
     * title; both are set once in onCreate.
     */
    private int textSize, textSize2;
    String concede;
    TextView concedeTextView;
    /**
     * Sent as the type query parameter of the odds request; defaults to 1 when the Intent carries
     * no "t" extra.
     */
    int oddsType=1;
    private Dialog dialogs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vest_match_detail);
        context = this;
        match_id = getIntent().getStringExtra("match_id");
        title = getIntent().getStringExtra("match_class");
        concede = getIntent().getStringExtra("concede");
        oddsType=getIntent().getIntExtra("t",1);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // Takes the smaller of the width and height ratios against a 1080x1920 reference, so text
        // does not outgrow a narrow or short screen. For example, 720x1280 gives 0.667 for both,
        // so textSize is round(26.7) = 27 and textSize2 is 20.
        float scale1 = mScreenWidth / 1080f;
        float scale2 = mScreenHeight / 1920f;
        float scale = Math.min(scale1, scale2);
        textSize = Math.round(40 * scale);
        textSize2 = Math.round(30 * scale);
        // getData only starts an asynchronous request. Its callback reaches showOdds, which uses
        // the views bound in init(), and it runs on the main thread after onCreate has returned,
        // so calling it before init() still finds the views set.
        getData(oddsType,match_id);
        init();


        getMatchInfo(match_id);
    }


    //初始化页面
    private void init() {
        // Binds every view used later and installs the two radio listeners. The response callbacks
        // write into these fields, so this must finish before any response is handled.
        titleTextView = (TextView) findViewById(R.id.title_tv);
        titleTextView.setText(title);
        findViewById(R.id.back_iv).setOnClickListener(this);

        team1_name = (TextView) findViewById(R.id.team1_name);
        team2_name = (TextView) findViewById(R.id.team2_name);
        week = (TextView) findViewById(R.id.ball_week);
        date_time = (TextView) findViewById(R.id.year_month);
        score = (TextView) findViewById(R.id.score_tv_foot);
        game = (TextView) findViewById(R.id.game);
        team_1 = (ImageView) findViewById(R.id.team_1);
        team_2 = (ImageView) findViewById(R.id.team_2);
        concedeTextView = (TextView) findViewById(R.id.concede);

        // concede comes from an optional Intent extra; when it is absent the label keeps its
        // layout text.
        if(concede!=null){
            concedeTextView.setText("主队 "+concede+"球");
        }
        // view01 and view02 are always scrolled together, by every show method and by
        // DrawView.onDraw.
        view01 = (HorizontalScrollView) findViewById(R.id.horizontal_view01);
        view02 = (HorizontalScrollView) findViewById(R.id.horizontal_view02);
        radioGroupLinearLayout = (LinearLayout) findViewById(R.id.match_view01);
        chartLinearLayout = (LinearLayout) findViewById(R.id.chart_part01);
        radioGroupLinearLayout2 = (LinearLayout) findViewById(R.id.match_view02);
        chartLinearLayout2 = (LinearLayout) findViewById(R.id.chart_part02);
        // showOdds shows noDataLayout only when both the upper and the lower series are empty, and
        // shows dataLayout otherwise.
        noDataLayout = (RelativeLayout) findViewById(R.id.peilv_no_data);
        dataLayout = (RelativeLayout) findViewById(R.id.peilv_data);
        //初始化图层
        drawLayout1 = (RelativeLayout) findViewById(R.id.root1);
        drawLayout2 = (RelativeLayout) findViewById(R.id.root2);
        drawLayout3 = (RelativeLayout) findViewById(R.id.root3);
        drawLayout4 = (RelativeLayout) findViewById(R.id.root4);
        drawLayout5 = (RelativeLayout) findViewById(R.id.root5);
        drawLayout6 = (RelativeLayout) findViewById(R.id.root6);

        // xLayout n holds the XView axis and drawLayout n the DrawView of the same chart; indexes
        // 1 to 3 form the upper group and 4 to 6 the lower one.
        xLayout1 = (LinearLayout) findViewById(R.id.x_data1);
        xLayout2 = (LinearLayout) findViewById(R.id.x_data2);
        xLayout3 = (LinearLayout) findViewById(R.id.x_data3);
        xLayout4 = (LinearLayout) findViewById(R.id.x_data4);
        xLayout5 = (LinearLayout) findViewById(R.id.x_data5);
        xLayout6 = (LinearLayout) findViewById(R.id.x_data6);

        //初始化tab按钮
        shengRadioButton01 = (RadioButton) findViewById(R.id.sheng01);
        pingRadioButton01 = (RadioButton) findViewById(R.id.ping01);
        fuRadioButton01 = (RadioButton) findViewById(R.id.fu01);

        shengRadioButton02 = (RadioButton) findViewById(R.id.sheng02);
        pingRadioButton02 = (RadioButton) findViewById(R.id.ping02);
        fuRadioButton02 = (RadioButton) findViewById(R.id.fu02);

        //按钮事件
        radioGroup01 = (RadioGroup) findViewById(R.id.radio_group01);
        // Each branch gives the chosen button a solid colour and resets the other two to their
        // border drawables, then shows the matching upper chart. The colours are red, grey #9d9d9d
        // and green #00D14F, the same ones the charts use for that tab.
        radioGroup01.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.sheng01:
                        shengRadioButton01.setBackgroundColor(Color.RED);
                        pingRadioButton01.setBackgroundResource(R.mipmap.state_button_border);
                        fuRadioButton01.setBackgroundResource(R.mipmap.state_button_border_3);

                        showFirst();
                        break;

                    case R.id.ping01:
                        shengRadioButton01.setBackgroundResource(R.mipmap.state_button_border_2);
                        pingRadioButton01.setBackgroundColor(Color.parseColor("#9d9d9d"));
                        fuRadioButton01.setBackgroundResource(R.mipmap.state_button_border_3);

                        showSecond();
                        break;

                    case R.id.fu01:
                        shengRadioButton01.setBackgroundResource(R.mipmap.state_button_border_2);
                        pingRadioButton01.setBackgroundResource(R.mipmap.state_button_border);
                        fuRadioButton01.setBackgroundColor(Color.parseColor("#00D14F"));
                        showThird();
                        break;
                }
            }
        });

        // Mirrors the upper group's listener for charts 4 to 6.
        radioGroup02 = (RadioGroup) findViewById(R.id.radio_group02);
        radioGroup02.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.sheng02:
                        shengRadioButton02.setBackgroundColor(Color.RED);
                        pingRadioButton02.setBackgroundResource(R.mipmap.state_button_border);
                        fuRadioButton02.setBackgroundResource(R.mipmap.state_button_border_3);

                        showForth();
                        break;

                    case R.id.ping02:
                        shengRadioButton02.setBackgroundResource(R.mipmap.state_button_border_2);
                        fuRadioButton02.setBackgroundResource(R.mipmap.state_button_border_3);
                        pingRadioButton02.setBackgroundColor(Color.parseColor("#9d9d9d"));

                        showFifth();
                        break;

                    case R.id.fu02:
                        shengRadioButton02.setBackgroundResource(R.mipmap.state_button_border_2);
                        pingRadioButton02.setBackgroundResource(R.mipmap.state_button_border);
                        fuRadioButton02.setBackgroundColor(Color.parseColor("#00D14F"));

                        showSixth();
                        break;
                }
            }
        });

        //显示默认UI
        showFirst();
        // Both groups start on their first chart. This only sets visibility, so it works before
        // the charts exist; showOdds later adds views into layouts whose visibility is already
        // decided.
        showForth();
    }

    //全场赛程信息
    private void getMatchInfo(String id) {
        // The type is fixed at 1 here and does not follow oddsType; the response is parsed by
        // fastjson into Schedule_info.
        String url = URL.jc_schedule_info + Utils.getVestPublicParameter(context) + "&schedule_id=" + id+"&type=1";
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Schedule_info football = JSON.parseObject(responseString, Schedule_info.class);
                // Status 0 fills the header; any other status shows the message from the response.
                // A failed request leaves the header as laid out.
                if (football.getStatus() == 0) {
                    Schedule_Calendar sc = football.getData();
                    ImageLoader.getInstance().displayImage(sc.getUrl_home(), team_1);
                    ImageLoader.getInstance().displayImage(sc.getUrl_guest(), team_2);
                    team1_name.setText(sc.getHome_team());
                    team2_name.setText(sc.getGuest_team());
                    week.setText(sc.getSerial_num());
                    date_time.setText(sc.getMatch_time());
                    // match_state "1" shows "VS" and "未开赛". States "2" and "3" show the score,
                    // plus "进行中" when the half score is "-", or "半" followed by the half score
                    // otherwise. Any other state leaves both labels unchanged.
                    if (sc.getMatch_state().equals("1")) {
                        score.setText("VS");
                        game.setText("未开赛");

                    }
                    if (sc.getMatch_state().equals("2") || sc.getMatch_state().equals("3")) {
                        score.setText(sc.getScore());
                        if (sc.getHalf_score().equals("-"))
                            game.setText("进行中");
                        else
                            game.setText("半" + sc.getHalf_score());
                    }


                } else {
                    showMessage(football.getMessage());
                }
            }
        });

    }



    //获取赔率变化接口
    private void getData(int type, String id) {
        // type carries oddsType and schedule_id carries the match id, both appended after the
        // shared parameters from Utils.
        String url = URL.jc_odds_change + Utils.getVestPublicParameter(context) + "&type=" + type + "&schedule_id=" + id;
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                PeilvInfo info = JSON.parseObject(responseString, PeilvInfo.class);
                // Status 0 draws the charts. Status 3 opens the offline dialog with the last login
                // time and device name from the response. Any other status shows the response
                // message, and a failed request changes nothing on screen.
                if (info.getStatus() == 0) {
                    showOdds(info);
                } else if (info.getStatus() == 3){
                    showOfflineDialog(VestMatchDetailActivity.this,info.getLast_login_time(),info.getDevice_name());
                }else{
                    showMessage(info.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Copies the response into the fields and decides which groups and which panel to show. It
     * then draws a group only when all three of its series are non-empty. The max and min lists
     * are read at fixed indexes 0 to 5, so each must carry six entries.
     */
    private void showOdds(PeilvInfo peilvInfo) {
        sList = new ArrayList<>();
        pList = new ArrayList<>();
        fList = new ArrayList<>();
        rsList = new ArrayList<>();
        rpList = new ArrayList<>();
        rfList = new ArrayList<>();
        timeList = new ArrayList<>();
        rTimeList = new ArrayList<>();
        maxList = new ArrayList<>();
        minList = new ArrayList<>();
        //获取最大值，最小值，时间
        maxList = peilvInfo.getData().getMax();
        minList = peilvInfo.getData().getMin();
        //最大
        s_max = Float.parseFloat(maxList.get(0));
        p_max = Float.parseFloat(maxList.get(1));
        f_max = Float.parseFloat(maxList.get(2));
        rs_max = Float.parseFloat(maxList.get(3));
        rp_max = Float.parseFloat(maxList.get(4));
        rf_max = Float.parseFloat(maxList.get(5));
        ///时间
        timeList = peilvInfo.getData().getTime();
        rTimeList = peilvInfo.getData().getTimer();
        //最小
        s_min = Float.parseFloat(minList.get(0));
        p_min = Float.parseFloat(minList.get(1));
        f_min = Float.parseFloat(minList.get(2));
        rs_min = Float.parseFloat(minList.get(3));
        rp_min = Float.parseFloat(minList.get(4));
        rf_min = Float.parseFloat(minList.get(5));
        //赔率
        sList = peilvInfo.getData().getVictory();
        pList = peilvInfo.getData().getDraw();
        fList = peilvInfo.getData().getLoss();
        rsList = peilvInfo.getData().getVictoryr();
        rpList = peilvInfo.getData().getDrawr();
        rfList = peilvInfo.getData().getLossr();

        // Visibility of the upper group depends only on sList and that of the lower group only on
        // rsList. Drawing below requires all three lists of a group to be non-empty.
        if (sList.size() > 0) {

            shengRadioButton01.setText("胜");
            pingRadioButton01.setText("平");
            fuRadioButton01.setText("负");

            radioGroupLinearLayout.setVisibility(View.VISIBLE);
            chartLinearLayout.setVisibility(View.VISIBLE);
        }else{
            radioGroupLinearLayout.setVisibility(View.GONE);
            chartLinearLayout.setVisibility(View.GONE);
        }
        if (rsList.size() > 0) {

            shengRadioButton02.setText("胜");
            pingRadioButton02.setText("平");
            fuRadioButton02.setText("负");

            radioGroupLinearLayout2.setVisibility(View.VISIBLE);
            chartLinearLayout2.setVisibility(View.VISIBLE);


        }else{
            radioGroupLinearLayout2.setVisibility(View.GONE);
            chartLinearLayout2.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the hidden panel's space in the layout.
        if (rsList.size() == 0 && sList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.INVISIBLE);

        } else {
            noDataLayout.setVisibility(View.INVISIBLE);
            dataLayout.setVisibility(View.VISIBLE);
        }

        if (sList.size() != 0 && pList.size() != 0 && fList.size() != 0) {
            // When max equals min, the range is widened by one on each side, because DrawView
            // divides stepHeight by (max-min)/7. For example, max = min = 2.00 becomes 3.00 and
            // 1.00, a gridline step of 0.2857, and 2.00 plots at mid-height instead of giving an
            // infinite scale.
            drawFirst(s_max == s_min ? s_max + 1 : s_max,s_max == s_min ? s_min - 1 : s_min);
            drawSecond(p_max == p_min ? p_max + 1 : p_max,p_max == p_min ? p_min - 1 : p_min);
            drawThird(f_max == f_min ? f_max + 1 : f_max,f_max == f_min ? f_min - 1 : f_min);
        }
        if (rsList.size() != 0 && rpList.size() != 0 && rfList.size() != 0) {
            drawForth(rs_max == rs_min ? rs_max + 1 : rs_max,rs_max == rs_min ? rs_min - 1 : rs_min);
            drawFifth(rp_max == rp_min ? rp_max + 1 : rp_max,rp_max == rp_min ? rp_min - 1 : rp_min);
            drawSixth(rf_max == rf_min ? rf_max + 1 : rf_max,rf_max == rf_min ? rf_min - 1 : rf_min);
        }
    }



    /**
     * Builds eight y-axis labels from min to max in seven equal steps; min 1.50 and max 2.20 give
     * 1.50, 1.60 and so on up to 2.20. It then adds an XView with those labels and a DrawView
     * plotting sList against timeList, tagged "1" so both highlight the first row. The other five
     * draw methods differ only in series, tag and target layouts.
     */
    private void drawFirst(float max, float min) {
        List<String> yList = new ArrayList<>();

        for (int i=0;i<8;i++){
            float data = min + (max-min)/7*i;
            if(data==0){
                yList.add("0.00");
            }else{
                // The "0.00" pattern always prints two decimals and at least one integer digit, so
                // 1.6 becomes "1.60" and 0.5 becomes "0.50".
                DecimalFormat df = new DecimalFormat("0.00");
                yList.add(df.format(data));

            }
        }

        XView xView = new XView(VestMatchDetailActivity.this, yList);
        xView.setTag("1");
        xView.invalidate();
        xLayout1.addView(xView);

        // The first list is the series drawn as bars and line; the last three are the table rows
        // under the chart. All three upper charts therefore show the same table and differ only in
        // the plotted series.
        DrawView drawView = new DrawView(VestMatchDetailActivity.this, sList, timeList, sList, pList, fList);
        drawView.setTag("1");
        // max and min must be set before drawing because onDraw derives its vertical scale from
        // them. invalidate only requests a draw; onDraw runs after addView attaches the view.
        drawView.setMax(max);
        drawView.setMin(min);
        drawView.invalidate();
        drawLayout1.addView(drawView);

    }

    /**
     * Same as drawFirst, but plots pList with tag "2", so the second row is highlighted in grey;
     * the axis spans p_min to p_max.
     */
    private void drawSecond(float max, float min) {
        List<String> yList = new ArrayList<>();

        for (int i=0;i<8;i++){
            float data = min + (max-min)/7*i;
            if(data==0){
                yList.add("0.00");
            }else{
                DecimalFormat df = new DecimalFormat("0.00");
                yList.add(df.format(data));
            }
        }

        XView xView = new XView(VestMatchDetailActivity.this, yList);
        xView.setTag("2");
        xView.invalidate();

        xLayout2.addView(xView);

        DrawView drawView = new DrawView(VestMatchDetailActivity.this, pList, timeList, sList, pList, fList);
        drawView.setTag("2");
        drawView.setMax(max);
        drawView.setMin(min);
        drawView.invalidate();
        drawLayout2.addView(drawView);

    }

    /**
     * Same as drawFirst, but plots fList with tag "3", so the third row is highlighted in green;
     * the axis spans f_min to f_max.
     */
    private void drawThird(float max, float min) {
        List<String> yList = new ArrayList<>();

        for (int i=0;i<8;i++){
            float data = min + (max-min)/7*i;
            if(data==0){
                yList.add("0.00");
            }else{
                DecimalFormat df = new DecimalFormat("0.00");
                yList.add(df.format(data));
            }
        }

        XView xView = new XView(VestMatchDetailActivity.this, yList);
        xView.setTag("3");
        xView.invalidate();
        xLayout3.addView(xView);

        DrawView drawView = new DrawView(VestMatchDetailActivity.this, fList, timeList, sList, pList, fList);
        drawView.setTag("3");
        drawView.setMax(max);
        drawView.setMin(min);
        drawView.invalidate();
        drawLayout3.addView(drawView);
    }


    /**
     * First chart of the lower group: plots rsList against rTimeList with rsList, rpList and
     * rfList as table rows. Tags repeat between groups because they only pick the highlighted row
     * and the line colour.
     */
    private void drawForth(float max, float min) {
        List<String> yList = new ArrayList<>();

        for (int i=0;i<8;i++){
            float data = min + (max-min)/7*i;
            if(data==0){
                yList.add("0.00");
            }else{
                DecimalFormat df = new DecimalFormat("0.00");
                yList.add(df.format(data));
            }
        }

        XView xView = new XView(VestMatchDetailActivity.this, yList);
        xView.setTag("1");
        xView.invalidate();
        xLayout4.addView(xView);

        DrawView drawView = new DrawView(VestMatchDetailActivity.this, rsList, rTimeList, rsList, rpList, rfList);
        drawView.setTag("1");
        drawView.setMax(max);
        drawView.setMin(min);
        drawView.invalidate();
        drawLayout4.addView(drawView);
    }

    /**
     * Lower-group counterpart of drawSecond, plotting rpList with tag "2".
     */
    private void drawFifth(float max, float min) {
        List<String> yList = new ArrayList<>();

        for (int i=0;i<8;i++){
            float data = min + (max-min)/7*i;
            if(data==0){
                yList.add("0.00");
            }else{
                DecimalFormat df = new DecimalFormat("0.00");
                yList.add(df.format(data));
            }
        }

        XView xView = new XView(VestMatchDetailActivity.this, yList);
        xView.setTag("2");
        xView.invalidate();
        xLayout5.addView(xView);

        DrawView drawView = new DrawView(VestMatchDetailActivity.this, rpList, rTimeList, rsList, rpList, rfList);
        drawView.setTag("2");
        drawView.setMax(max);
        drawView.setMin(min);
        drawView.invalidate();
        drawLayout5.addView(drawView);
    }

    /**
     * Lower-group counterpart of drawThird, plotting rfList with tag "3".
     */
    private void drawSixth(float max, float min) {
        List<String> yList = new ArrayList<>();

        for (int i=0;i<8;i++){
            float data = min + (max-min)/7*i;
            if(data==0){
                yList.add("0.00");
            }else{
                DecimalFormat df = new DecimalFormat("0.00");
                yList.add(df.format(data));
            }
        }

        XView xView = new XView(VestMatchDetailActivity.this, yList);
        xView.setTag("3");
        xView.invalidate();
        xLayout6.addView(xView);

        DrawView drawView = new DrawView(VestMatchDetailActivity.this, rfList, rTimeList, rsList, rpList, rfList);
        drawView.setTag("3");
        drawView.setMax(max);
        drawView.setMin(min);
        drawView.invalidate();
        drawLayout6.addView(drawView);

    }

    /**
     * Shows chart 1 and hides charts 2 and 3 with INVISIBLE, so the hidden ones keep their size in
     * the layout. It then sends both scroll views, not only the upper one, to their right end so
     * the newest column is in view.
     */
    private void showFirst() {
        xLayout1.setVisibility(View.VISIBLE);
        drawLayout1.setVisibility(View.VISIBLE);

        xLayout2.setVisibility(View.INVISIBLE);
        drawLayout2.setVisibility(View.INVISIBLE);

        xLayout3.setVisibility(View.INVISIBLE);
        drawLayout3.setVisibility(View.INVISIBLE);

        view01.fullScroll(ScrollView.FOCUS_RIGHT);
        view02.fullScroll(ScrollView.FOCUS_RIGHT);
    }

    /**
     * Shows chart 2 of the upper group and hides charts 1 and 3.
     */
    private void showSecond() {
        xLayout2.setVisibility(View.VISIBLE);
        drawLayout2.setVisibility(View.VISIBLE);

        xLayout1.setVisibility(View.INVISIBLE);
        drawLayout1.setVisibility(View.INVISIBLE);

        xLayout3.setVisibility(View.INVISIBLE);
        drawLayout3.setVisibility(View.INVISIBLE);
        view01.fullScroll(ScrollView.FOCUS_RIGHT);
        view02.fullScroll(ScrollView.FOCUS_RIGHT);
    }

    /**
     * Shows chart 3 of the upper group and hides charts 1 and 2.
     */
    private void showThird() {
        xLayout3.setVisibility(View.VISIBLE);
        drawLayout3.setVisibility(View.VISIBLE);

        xLayout2.setVisibility(View.INVISIBLE);
        drawLayout2.setVisibility(View.INVISIBLE);

        xLayout1.setVisibility(View.INVISIBLE);
        drawLayout1.setVisibility(View.INVISIBLE);
        view01.fullScroll(ScrollView.FOCUS_RIGHT);
        view02.fullScroll(ScrollView.FOCUS_RIGHT);
    }

    /**
     * Shows chart 4, the first of the lower group, and hides charts 5 and 6.
     */
    private void showForth() {
        xLayout4.setVisibility(View.VISIBLE);
        drawLayout4.setVisibility(View.VISIBLE);

        xLayout5.setVisibility(View.INVISIBLE);
        drawLayout5.setVisibility(View.INVISIBLE);

        xLayout6.setVisibility(View.INVISIBLE);
        drawLayout6.setVisibility(View.INVISIBLE);
        view01.fullScroll(ScrollView.FOCUS_RIGHT);
        view02.fullScroll(ScrollView.FOCUS_RIGHT);
    }

    /**
     * Shows chart 5 and hides charts 4 and 6.
     */
    private void showFifth() {
        xLayout5.setVisibility(View.VISIBLE);
        drawLayout5.setVisibility(View.VISIBLE);

        xLayout4.setVisibility(View.INVISIBLE);
        drawLayout4.setVisibility(View.INVISIBLE);

        xLayout6.setVisibility(View.INVISIBLE);
        drawLayout6.setVisibility(View.INVISIBLE);
        view01.fullScroll(ScrollView.FOCUS_RIGHT);
        view02.fullScroll(ScrollView.FOCUS_RIGHT);
    }

    /**
     * Shows chart 6 and hides charts 4 and 5.
     */
    private void showSixth() {
        xLayout6.setVisibility(View.VISIBLE);
        drawLayout6.setVisibility(View.VISIBLE);

        xLayout4.setVisibility(View.INVISIBLE);
        drawLayout4.setVisibility(View.INVISIBLE);

        xLayout5.setVisibility(View.INVISIBLE);
        drawLayout5.setVisibility(View.INVISIBLE);

        view01.fullScroll(ScrollView.FOCUS_RIGHT);
        view02.fullScroll(ScrollView.FOCUS_RIGHT);
    }


    @Override
    public void onClick(View v) {
        // init() registers only the back arrow with this listener, and it closes the activity.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }

    /**
     * Draws the left axis strip of a chart: eight value labels level with DrawView's gridlines and
     * three row captions whose highlight follows the tag. All geometry is fixed at construction
     * from mScreenWidth, which scales both x and y from the 1080-pixel reference.
     */
    public class XView extends View {

        private List<String> yList = new ArrayList<>();
        /**
         * Vertical distance between axis labels. It equals DrawView.stepHeight, so label i lands
         * beside gridline i.
         */
        int stepHeight = mScreenWidth * 60 / 1080;
        int left = mScreenWidth * 40 / 1080;
        /**
         * top and bottom bound the first caption row, 610 to 680 at 1080 width. The second and
         * third rows sit rowHeight lower, at 690–760 and 770–840, which still fits inside the 900
         * measured height.
         */
        int top = mScreenWidth * 610 / 1080;
        int right =  mScreenWidth * 160 / 1080;
        int bottom = mScreenWidth * 680 / 1080;
        int rowHeight = mScreenWidth *  80 / 1080;
        int textX = mScreenWidth * 60 / 1080;
        int textY = mScreenWidth * 660 / 1080;
        /**
         * Set through setTag(String) below and compared in onDraw with "1", "2" and "3".
         */
        String tag;

        public XView(Context context) {
            super(context);

        }

        public XView(Context context, List<String> yList) {
            super(context);
            this.yList = yList;
        }

        /**
         * Has the same signature as View.getTag(), so it returns this string field instead of the
         * object View keeps. setTag(String) below is an overload, so only a String argument
         * reaches the field.
         */
        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Paint textPaint = new Paint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(textSize2);
            textPaint.setStrokeWidth(3f);
            textPaint.setAntiAlias(true);

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            for (int i=0;i<yList.size();i++){
                // Label i is drawn at 530 - 60i reference pixels, ten below DrawView's gridline at
                // 520 - 60i. So label 0 (min) sits by the bottom gridline and label 7 (max) by the
                // top one at 100.
                canvas.drawText(yList.get(i), mScreenWidth * 80 / 1080,mScreenWidth * 530 / 1080 - stepHeight*i,textPaint);
            }

            // The axis title sits 20 left of and 30 above the first caption row.
            canvas.drawText("赔率/时间", left - mScreenWidth * 20 / 1080 , top - mScreenWidth * 30 / 1080, textPaint);
            // For each tag, one row is filled with the tab colour and its caption drawn in white;
            // the other two rows get light grey fills and black captions. Captions switch to
            // textSize here, after the labels above were drawn with textSize2.
            if(tag.equals("1")){
                paint.setColor(Color.RED);
                canvas.drawRect(left, top, right, bottom, paint);
                paint.setColor(Color.parseColor("#f2f2f2"));
                canvas.drawRect(left, top + rowHeight, right, bottom + rowHeight, paint);
                canvas.drawRect(left, top + rowHeight * 2, right, bottom + rowHeight * 2, paint);

                textPaint.setTextSize(textSize);
                textPaint.setColor(Color.WHITE);
                canvas.drawText("主胜", textX, textY, textPaint);
                textPaint.setColor(Color.BLACK);
                canvas.drawText("平局", textX , textY + rowHeight, textPaint);
                canvas.drawText("客胜", textX , textY + rowHeight * 2, textPaint);
            }

            if(tag.equals("2")){
                paint.setColor(Color.parseColor("#9D9D9D"));
                canvas.drawRect(left, top + rowHeight, right, bottom + rowHeight, paint);
                paint.setColor(Color.parseColor("#f2f2f2"));
                canvas.drawRect(left, top, right, bottom, paint);
                canvas.drawRect(left, top + rowHeight * 2, right, bottom + rowHeight * 2, paint);

                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(textSize);
                canvas.drawText("平局", textX, textY + rowHeight, textPaint);
                textPaint.setColor(Color.BLACK);
                canvas.drawText("主胜", textX, textY , textPaint);
                canvas.drawText("客胜", textX, textY + rowHeight * 2, textPaint);
            }

            if(tag.equals("3")){
                paint.setColor(Color.parseColor("#00D14F"));
                canvas.drawRect(left, top + rowHeight * 2, right, bottom + rowHeight * 2, paint);
                paint.setColor(Color.parseColor("#f2f2f2"));
                canvas.drawRect(left, top + rowHeight, right, bottom + rowHeight, paint);
                canvas.drawRect(left, top, right, bottom, paint);
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(textSize);
                canvas.drawText("客胜", textX, textY + rowHeight * 2, textPaint);
                textPaint.setColor(Color.BLACK);
                canvas.drawText("平局", textX, textY + rowHeight , textPaint);
                canvas.drawText("主胜", textX, textY , textPaint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The default size is 180 by 900 reference pixels, which is 120 by 600 on a 720-wide
            // screen.
            int width = measureDimension(180 * mScreenWidth / 1080, widthMeasureSpec);
            int height = measureDimension(900 * mScreenWidth / 1080, heightMeasureSpec);
            setMeasuredDimension(width, height);
        }

        /**
         * An EXACTLY spec returns its size. An AT_MOST spec returns the smaller of the default and
         * the limit, so a default of 600 with a limit of 500 gives 500. An UNSPECIFIED spec keeps
         * the default.
         */
        public int measureDimension(int defaultSize, int measureSpec) {
            int result = defaultSize;
            int specMode = MeasureSpec.getMode(measureSpec);
            int specSize = MeasureSpec.getSize(measureSpec);
            if (specMode == MeasureSpec.EXACTLY) {
                result = specSize;
            } else {
                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
            }
            return result;
        }
    }


    /**
     * Draws one scrolling chart: grey bars and a coloured polyline for yValue, eight horizontal
     * gridlines, and one time label per column. Below them is a three-row table of yValue1 to
     * yValue3, where the newest cell of the tagged row is filled with the tab colour. Columns are
     * length apart, so the width grows with the number of points.
     */
    public class DrawView extends View {
        /**
         * yValue is the plotted series and sets the column count. xValue supplies the time labels.
         * yValue1 to yValue3 are the table rows, each drawn over its own size.
         */
        private List<String> yValue = new ArrayList<>();
        private List<String> xValue = new ArrayList<>();
        private List<String> yValue1 = new ArrayList<>();
        private List<String> yValue2 = new ArrayList<>();
        private List<String> yValue3 = new ArrayList<>();

        /**
         * Column pitch of 250 reference pixels per data point.
         */
        int length = mScreenWidth * 250 / 1080;
        int stepHeight = mScreenWidth * 60 / 1080;
        int left = mScreenWidth * 10 / 1080;
        int top = mScreenWidth * 610 / 1080;
        int right = mScreenWidth * 150 / 1080;
        int bottom = mScreenWidth * 680 / 1080;
        int rowHeight = mScreenWidth *  80 / 1080;
        int textX = mScreenWidth * 35 / 1080;
        int textY = mScreenWidth * 660 / 1080;
        /**
         * Column i is centred at startX + length*i. At 1080 width this is 80, the middle of the
         * table cell from left 10 to right 150.
         */
        int startX = mScreenWidth * 80 / 1080;
        /**
         * Range of the vertical axis: min maps to the bottom gridline at 520 and max to the top
         * one at 100.
         */
        float max;
        float min;
        String tag;

        public float getMax() {
            return max;
        }

        public void setMax(float max) {
            this.max = max;
        }

        public float getMin() {
            return min;
        }

        public void setMin(float min) {
            this.min = min;
        }

        public DrawView(Context context) {
            super(context);
        }

        public DrawView(Context context, List<String> yList, List<String> xList, List<String> yList1, List<String> yList2, List<String> yList3) {
            super(context);

            this.yValue = yList;
            this.xValue = xList;
            this.yValue1 = yList1;
            this.yValue2 = yList2;
            this.yValue3 = yList3;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // height is the value per gridline and step the pixels per unit of value. For example,
            // min 1.50 and max 2.20 give height 0.1 and step 600 at 1080 width, so 1.80 plots 180
            // above 520, at 340.
            float height = (max-min)/7;
            float step =  stepHeight/Math.abs(height);


            //Paint对象，定义画笔
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStrokeWidth(5f);
            paint.setAntiAlias(true); //抗锯齿


            Paint txtPaint = new Paint();
            txtPaint.setColor(Color.BLACK);
            txtPaint.setStrokeWidth(5f);
            txtPaint.setTextSize(textSize);
            txtPaint.setAntiAlias(true);

            Paint barPaint = new Paint();
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setColor(Color.parseColor("#e2e2e2"));
            barPaint.setAlpha(180);
            barPaint.setAntiAlias(true);

            for(int j = 0; j < yValue.size(); j++){
                // Each bar is 140 reference pixels wide around its column centre. It rises from
                // the bottom line at 520 by the same distance as its point, so it ends under the
                // polyline.
                canvas.drawRect(startX - mScreenWidth * 70 / 1080 + length * j,mScreenWidth * 520 / 1080 - Math.abs(Float.parseFloat(yValue.get(j))- min)*step,startX + mScreenWidth * 70 / 1080 + length * j,mScreenWidth * 520 / 1080, barPaint);
            }
            Paint paint1 = new Paint();
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setColor(Color.parseColor("#a1a1a1"));
            paint1.setAntiAlias(true);

            // Eight gridlines run from y 100 to 520, sixty apart. Each extends to points*length -
            // 50, which is the measured width.
            for (int i =0;i<8; i++){
                canvas.drawLine(mScreenWidth * 10 / 1080,mScreenWidth * 100 / 1080 + stepHeight*i, (yValue.size() * length) - mScreenWidth * 50 / 1080,mScreenWidth * 100 / 1080 + stepHeight*i, paint1);
            }

            // One vertical line per column through its centre, spanning the same 100 to 520 band.
            for (int i = 0; i < yValue.size(); i++){
                canvas.drawLine(startX + length*i, mScreenWidth * 100 / 1080, startX + length*i, mScreenWidth * 520 / 1080, paint1 );
            }
            // Time labels sit at y 570, starting 30 reference pixels right of the column origin;
            // labels past yValue's size would fall outside the measured width.
            for(int i = 0; i < xValue.size(); i++){
                canvas.drawText(xValue.get(i), mScreenWidth * 30 / 1080 + length*i, mScreenWidth * 570 / 1080, txtPaint);
            }


            // paintGreen fills the earlier cells of the highlighted row in pale yellow #FFFBD8,
            // and paintGray fills the other rows. paintSpinach takes the tab colour for the newest
            // cell of the highlighted row.
            Paint paintGreen = new Paint();
            paintGreen.setStyle(Paint.Style.FILL);
            paintGreen.setColor(Color.parseColor("#FFFBD8"));
            paintGreen.setAntiAlias(true);
            Paint paintGray = new Paint();
            paintGray.setStyle(Paint.Style.FILL);
            paintGray.setColor(Color.parseColor("#f5f5f5"));
            paintGray.setAntiAlias(true);
            Paint paintSpinach = new Paint();
            paintSpinach.setStyle(Paint.Style.FILL);
            paintSpinach.setAntiAlias(true);


            // The three tag branches differ only in which row is highlighted and in the line
            // colour. paint starts red for tag "1", and tags "2" and "3" recolour it before
            // plotting.
            if (tag.equals("1")) {
                for (int i = 0; i < yValue.size(); i++) {
                    if(i==yValue.size()-1){
                        paintSpinach.setColor(Color.RED);
                        canvas.drawRect(left + length * i, top, right + length * i, bottom, paintSpinach);
                    }else {
                        canvas.drawRect(left + length * i, top, right + length * i, bottom, paintGreen);
                    }
                }

                for (int i = 0; i < yValue.size(); i++) {
                    canvas.drawRect(left + length * i, top + rowHeight, right + length * i, bottom + rowHeight, paintGray);
                }
                for (int i = 0; i < yValue.size(); i++) {
                    canvas.drawRect(left + length * i, top + rowHeight * 2, right + length * i, bottom + rowHeight * 2, paintGray);
                }

                for (int i = 0; i < yValue.size(); i++) {

                    // Each point is plotted by its distance above min, with an unscaled radius of
                    // 6 pixels. Every point except the last is joined to the next, so n points
                    // give n-1 segments.
                    float y = Math.abs(Float.parseFloat(yValue.get(i))- min);
                    canvas.drawCircle(startX + length*i, mScreenWidth * 520 / 1080 - step*y, 6, paint);
                    if(i < yValue.size() - 1){
                        float y2 = Math.abs(Float.parseFloat(yValue.get(i+1)) - min);
                        canvas.drawLine(startX + length*i, mScreenWidth * 520 / 1080 - step*y, startX + length*(i+1), mScreenWidth * 520 / 1080 - step*y2,paint);
                    }

                }

            }

            if (tag.equals("2")) {
                for (int i = 0; i < yValue.size(); i++) {
                    canvas.drawRect(left + length * i, top, right + length * i, bottom, paintGray);
                }

                for (int i = 0; i < yValue.size(); i++) {
                    if(i==yValue.size()-1){
                        paintSpinach.setColor(Color.parseColor("#9D9D9D"));
                        canvas.drawRect(left + length * i, top + rowHeight, right + length * i, bottom + rowHeight, paintSpinach);
                    }else{
                        canvas.drawRect(left + length * i, top + rowHeight, right + length * i, bottom + rowHeight, paintGreen);
                    }
                }
                for (int i = 0; i < yValue.size(); i++) {
                    canvas.drawRect(left + length * i, top + rowHeight * 2, right + length * i, bottom + rowHeight * 2, paintGray);
                }
                paint.setColor(Color.parseColor("#9d9d9d"));
                for (int i = 0; i < yValue.size(); i++) {
                    float y = Math.abs(Float.parseFloat(yValue.get(i))- min);
                    canvas.drawCircle(startX + length*i, mScreenWidth * 520 / 1080 - step*y, 6, paint);
                    if(i < yValue.size() - 1){
                        float y2 = Math.abs(Float.parseFloat(yValue.get(i+1)) - min);
                        canvas.drawLine(startX + length*i, mScreenWidth * 520 / 1080 - step*y, startX + length*(i+1), mScreenWidth * 520 / 1080 - step*y2,paint);
                    }
                }

            }

            if (tag.equals("3")) {
                for (int i = 0; i < yValue.size(); i++) {
                    canvas.drawRect(left + length * i, top, right + length * i, bottom, paintGray);
                }

                for (int i = 0; i < yValue.size(); i++) {
                    canvas.drawRect(left + length * i, top + rowHeight, right + length * i, bottom + rowHeight, paintGray);
                }
                for (int i = 0; i < yValue.size(); i++) {

                    if(i==yValue.size()-1){
                        paintSpinach.setColor(Color.parseColor("#00D14F"));
                        canvas.drawRect(left + length * i, top + rowHeight * 2, right + length * i, bottom + rowHeight * 2, paintSpinach);
                    }else{
                        canvas.drawRect(left + length * i, top + rowHeight * 2, right + length * i, bottom + rowHeight * 2, paintGreen);
                    }
                }
                paint.setColor(Color.parseColor("#00D14F"));
                for (int i = 0; i < yValue.size(); i++) {
                    float y = Math.abs(Float.parseFloat(yValue.get(i))- min);
                    canvas.drawCircle(startX + length*i, mScreenWidth * 520 / 1080 - step*y, 6, paint);
                    if(i < yValue.size() - 1){
                        float y2 = Math.abs(Float.parseFloat(yValue.get(i+1)) - min);
                        canvas.drawLine(startX + length*i, mScreenWidth * 520 / 1080 - step*y, startX + length*(i+1), mScreenWidth * 520 / 1080 - step*y2,paint);
                    }
                }

            }

            // Table values go to textX + length*i on three rows, at textY, textY + rowHeight and
            // textY + 2*rowHeight. The last value of the tagged row is white so it reads on the
            // coloured cell; all others are black.
            if(tag.equals("1")){
                for(int i = 0; i < yValue1.size(); i++){
                    if(i==yValue1.size()-1){
                        txtPaint.setColor(Color.WHITE);
                        canvas.drawText(yValue1.get(i), textX + length*i, textY ,txtPaint);
                    }else{
                        txtPaint.setColor(Color.BLACK);
                        canvas.drawText(yValue1.get(i), textX + length*i, textY,txtPaint);
                    }
                }

                for(int i = 0; i < yValue2.size(); i++){
                    txtPaint.setColor(Color.BLACK);
                    canvas.drawText(yValue2.get(i), textX + length*i, textY + rowHeight ,txtPaint);
                }
                for(int i = 0; i < yValue3.size(); i++){
                    txtPaint.setColor(Color.BLACK);
                    canvas.drawText(yValue3.get(i), textX + length*i, textY + rowHeight * 2 ,txtPaint);
                }
            }

            if(tag.equals("2")){
                for(int i = 0; i < yValue1.size(); i++){
                    txtPaint.setColor(Color.BLACK);
                    canvas.drawText(yValue1.get(i), textX + length*i, textY ,txtPaint);
                }

                for(int i = 0; i < yValue2.size(); i++){
                    if(i==yValue2.size()-1){
                        txtPaint.setColor(Color.WHITE);
                        canvas.drawText(yValue2.get(i), textX + length*i, textY + rowHeight ,txtPaint);
                    }else{
                        txtPaint.setColor(Color.BLACK);
                        canvas.drawText(yValue2.get(i), textX + length*i, textY + rowHeight ,txtPaint);
                    }
                }
                for(int i = 0; i < yValue3.size(); i++){
                    txtPaint.setColor(Color.BLACK);
                    canvas.drawText(yValue3.get(i), textX + length*i, textY + rowHeight * 2 ,txtPaint);
                }
            }

            if(tag.equals("3")){
                for(int i = 0; i < yValue1.size(); i++){
                    txtPaint.setColor(Color.BLACK);
                    canvas.drawText(yValue1.get(i), textX + length*i, textY ,txtPaint);
                }

                for(int i = 0; i < yValue2.size(); i++){
                    txtPaint.setColor(Color.BLACK);
                    canvas.drawText(yValue2.get(i), textX + length*i, textY + rowHeight ,txtPaint);
                }
                for(int i = 0; i < yValue3.size(); i++){
                    if(i==yValue3.size()-1){
                        txtPaint.setColor(Color.WHITE);
                        canvas.drawText(yValue3.get(i), textX + length*i, textY + rowHeight * 2 ,txtPaint);
                    }else {
                        txtPaint.setColor(Color.BLACK);
                        canvas.drawText(yValue3.get(i), textX + length * i, textY + rowHeight * 2, txtPaint);
                    }
                }
            }
            // Runs on every draw, after measurement has given this view its width, so both scroll
            // views can reach the newest column.
            view01.fullScroll(ScrollView.FOCUS_RIGHT);
            view02.fullScroll(ScrollView.FOCUS_RIGHT);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Width is points × 250 − 50 reference pixels, so 4 points at 1080 width give 950, the
            // same end as the gridlines. The height matches XView's 900.
            int width = measureDimension((yValue.size() * length) - mScreenWidth * 50 / 1080, widthMeasureSpec);
            int height = measureDimension(900 * mScreenWidth / 1080, heightMeasureSpec);
            setMeasuredDimension(width, height);
        }

        /**
         * Same rule as XView.measureDimension: EXACTLY wins, AT_MOST caps the default, and
         * UNSPECIFIED keeps it.
         */
        public int measureDimension(int defaultSize, int measureSpec) {
            int result = defaultSize;
            int specMode = MeasureSpec.getMode(measureSpec);
            int specSize = MeasureSpec.getSize(measureSpec);
            if (specMode == MeasureSpec.EXACTLY) {
                result = specSize;
            } else {
                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
            }
            return result;
        }

    }
}
