/*
 * Shows a two-tab score screen: a ranking tab that fills up to three top entries from one request,
 * and a personal tab that fills a list from another request. The int flag records the selected tab
 * (1 ranking, 2 personal); onResume reloads that tab, and the more button picks its intent extras
 * from it. Each of the three requests parses the text body with fastjson and branches on status: 0
 * renders the data, 3 opens the offline dialog with the last login time and device name, and any
 * other value shows the server message. The start-test button is made unclickable while the
 * qualification request runs and clickable again in onFinish, and the rule dialog hides the test
 * layout until its close image is tapped.
 */
package com.ixreren.zcfoul.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.VestTestActivity;
import com.ixreren.zcfoul.activity.VestTotalDataActivity;
import com.ixreren.zcfoul.adapter.MyScoreAdapter;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.http.URL;
import com.ixreren.zcfoul.model.IsTest;
import com.ixreren.zcfoul.model.MyScore;
import com.ixreren.zcfoul.model.TotalScore;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 小背心 测试页面
 */

public class VestTestFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Personal score entries; replaced wholesale by the response list on each successful
     * getMyData, so it never accumulates across requests.
     */
    private List<MyScore.DataBean> list;
    private ListView listView;
    /**
     * Selected tab: 1 for the ranking, 2 for the personal scores; starting at 1 makes the first
     * onResume load the ranking.
     */
    private int flag = 1;
    private TextView first, second, third;
    /**
     * One client from Utils.getClient serves all three requests of this fragment.
     */
    private AsyncHttpClient client = Utils.getClient();
    private TotalScore totalScore;
    private MyScore myScore;
    private RelativeLayout nodataRL;
    private TextView moreTextView;
    private TextView totalScoreTextView;
    private TextView myScoreTextView;
    private TextView testTextView;
    private TextView tag1, tag2;
    private TextView name1, score1;
    private TextView name2, score2;
    private TextView name3, score3;
    private LinearLayout ll;
    private MyScoreAdapter adapter;
    private LinearLayout totalLL, myLL;
    /**
     * Rule dialog; a new one is built and stored on every showRuleDialog call, and the close
     * listener dismisses whichever is stored.
     */
    private Dialog dialogs;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vest_test_fragment_layout, null);
        // context is set here because showRuleDialog builds its dialog and inflates its view from
        // it.
        context = getActivity();
        init(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading by flag on every resume refreshes whichever tab is showing when the user
        // returns from the test or the more screen.
        if (flag == 1) {
            getTotalData();
        } else {
            getMyData();
        }
    }

    /**
     * Looks up the views and wires the five click targets to onClick; the adapter is created here
     * but only attached to the list view when personal data first arrives.
     */
    private void init(View v) {

        first = (TextView) v.findViewById(R.id.first_tv);
        second = (TextView) v.findViewById(R.id.second_tv);
        third = (TextView) v.findViewById(R.id.third_tv);

        nodataRL = (RelativeLayout) v.findViewById(R.id.no_data_rl);
        moreTextView = (TextView) v.findViewById(R.id.more_tv);
        totalScoreTextView = (TextView) v.findViewById(R.id.total_score_tv);
        myScoreTextView = (TextView) v.findViewById(R.id.my_score_tv);
        testTextView = (TextView) v.findViewById(R.id.start_test_tv);
        listView = (ListView) v.findViewById(R.id.list_view);
        adapter = new MyScoreAdapter(getActivity());
        list = new ArrayList<>();

        testTextView.setOnClickListener(this);
        moreTextView.setOnClickListener(this);
        totalScoreTextView.setOnClickListener(this);
        myScoreTextView.setOnClickListener(this);

        tag1 = (TextView) v.findViewById(R.id.tv1);
        tag2 = (TextView) v.findViewById(R.id.tv2);

        totalLL = (LinearLayout) v.findViewById(R.id.total_ll);
        myLL = (LinearLayout) v.findViewById(R.id.my_ll);

        name1 = (TextView) v.findViewById(R.id.name1);
        name2 = (TextView) v.findViewById(R.id.name2);
        name3 = (TextView) v.findViewById(R.id.name3);
        score1 = (TextView) v.findViewById(R.id.score1);
        score2 = (TextView) v.findViewById(R.id.score2);
        score3 = (TextView) v.findViewById(R.id.score3);

        v.findViewById(R.id.rule_tv).setOnClickListener(this);

        ll = (LinearLayout) v.findViewById(R.id.test_ll);

    }

    /**
     * count is the number of top slots to show: 1 and 2 show that many slots, any value above 2
     * shows all three, 0 hides every slot and shows the no-data view, and a negative count changes
     * nothing. For example, count 2 shows first and second with their names and scores and hides
     * the third row.
     */
    private void showData(int count) {
        if (count == 1) {
            nodataRL.setVisibility(View.INVISIBLE);

            first.setVisibility(View.VISIBLE);
            name1.setVisibility(View.VISIBLE);
            score1.setVisibility(View.VISIBLE);

            second.setVisibility(View.INVISIBLE);
            name2.setVisibility(View.INVISIBLE);
            score2.setVisibility(View.INVISIBLE);

            third.setVisibility(View.INVISIBLE);
            name3.setVisibility(View.INVISIBLE);
            score3.setVisibility(View.INVISIBLE);

        } else if (count == 2) {
            nodataRL.setVisibility(View.INVISIBLE);
            first.setVisibility(View.VISIBLE);
            name1.setVisibility(View.VISIBLE);
            score1.setVisibility(View.VISIBLE);

            second.setVisibility(View.VISIBLE);
            name2.setVisibility(View.VISIBLE);
            score2.setVisibility(View.VISIBLE);

            third.setVisibility(View.INVISIBLE);
            name3.setVisibility(View.INVISIBLE);
            score3.setVisibility(View.INVISIBLE);

        } else if (count > 2) {
            nodataRL.setVisibility(View.INVISIBLE);

            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.VISIBLE);
            third.setVisibility(View.VISIBLE);

            name1.setVisibility(View.VISIBLE);
            score1.setVisibility(View.VISIBLE);
            name2.setVisibility(View.VISIBLE);
            score2.setVisibility(View.VISIBLE);
            name3.setVisibility(View.VISIBLE);
            score3.setVisibility(View.VISIBLE);

        } else if (count == 0) {
            nodataRL.setVisibility(View.VISIBLE);
            first.setVisibility(View.INVISIBLE);
            second.setVisibility(View.INVISIBLE);
            third.setVisibility(View.INVISIBLE);

            name1.setVisibility(View.INVISIBLE);
            score1.setVisibility(View.INVISIBLE);
            name2.setVisibility(View.INVISIBLE);
            score2.setVisibility(View.INVISIBLE);
            name3.setVisibility(View.INVISIBLE);
            score3.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Requests the ranking and fills the three top rows; the parsed response is kept in
     * totalScore.
     */
    private void getTotalData() {
        String url = URL.cg_rank_list + Utils.getVestPublicParameter(getActivity());
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showMessage("网络异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                totalScore = JSON.parseObject(responseString, TotalScore.class);
                if (totalScore.getStatus() == 0) {
                    // Any size above 2 takes this branch and only the first three entries are
                    // shown; for example, 5 entries call showData(3) and fill rows 0 to 2.
                    if (totalScore.getData().size() != 0 && totalScore.getData().size() > 2) {
                        showData(3);
                        name1.setText(totalScore.getData().get(0).getNickname());
                        // The integral value is concatenated with the "分" suffix to form the score
                        // text.
                        score1.setText(totalScore.getData().get(0).getIntegral() + "分");
                        name2.setText(totalScore.getData().get(1).getNickname());
                        score2.setText(totalScore.getData().get(1).getIntegral() + "分");
                        name3.setText(totalScore.getData().get(2).getNickname());
                        score3.setText(totalScore.getData().get(2).getIntegral() + "分");
                    } else if (totalScore.getData().size() == 1) {
                        showData(1);
                        name1.setText(totalScore.getData().get(0).getNickname());
                        score1.setText(totalScore.getData().get(0).getIntegral() + "分");
                    } else if (totalScore.getData().size() == 2) {
                        showData(2);
                        name1.setText(totalScore.getData().get(0).getNickname());
                        score1.setText(totalScore.getData().get(0).getIntegral() + "分");
                        name2.setText(totalScore.getData().get(1).getNickname());
                        score2.setText(totalScore.getData().get(1).getIntegral() + "分");
                    } else if (totalScore.getData().size() == 0) {
                        showData(0);
                    }
                } else if (totalScore.getStatus() == 3) {
                    showOfflineDialog(getActivity(), totalScore.getLast_login_time(), totalScore.getDevice_name());
                } else {
                    showMessage(totalScore.getMessage());
                }
            }
        });
    }

    /**
     * Requests the personal scores and shows them in the list view, or the no-data view when the
     * list is empty.
     */
    private void getMyData() {
        String url = URL.cg_my_integral + Utils.getVestPublicParameter(getActivity());
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showMessage("网络异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                myScore = JSON.parseObject(responseString, MyScore.class);
                if (myScore.getStatus() == 0) {
                    if (myScore.getData().size() != 0) {
                        nodataRL.setVisibility(View.INVISIBLE);
                        listView.setVisibility(View.VISIBLE);

                        list = myScore.getData();
                        adapter.setList(list);
                        // setAdapter runs on every non-empty success, so the adapter is attached
                        // the first time data arrives and rebound on later loads.
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty result hides the list view and shows the shared no-data view
                        // instead.
                        listView.setVisibility(View.INVISIBLE);
                        nodataRL.setVisibility(View.VISIBLE);
                    }
                } else if (myScore.getStatus() == 3) {
                    showOfflineDialog(getActivity(), myScore.getLast_login_time(), myScore.getDevice_name());
                } else {
                    showMessage(myScore.getMessage());
                }
            }
        });
    }

    /**
     * The two tab buttons swap the visible layout and the tag indicator, send that tab's request
     * and set flag; the other buttons open the rule dialog, the more screen or the qualification
     * check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.total_score_tv:
                totalLL.setVisibility(View.VISIBLE);
                myLL.setVisibility(View.INVISIBLE);
                getTotalData();
                // flag is set in the same click as the request, so onResume and the more button
                // afterwards act on the tab now shown.
                flag = 1;
                tag1.setVisibility(View.VISIBLE);
                tag2.setVisibility(View.INVISIBLE);
                break;
            case R.id.my_score_tv:
                totalLL.setVisibility(View.INVISIBLE);
                myLL.setVisibility(View.VISIBLE);
                // The no-data view is shared with the ranking tab, so it is hidden here until the
                // personal response decides whether to show it.
                nodataRL.setVisibility(View.INVISIBLE);
                getMyData();
                flag = 2;
                tag1.setVisibility(View.INVISIBLE);
                tag2.setVisibility(View.VISIBLE);
                break;
            case R.id.rule_tv:
                showRuleDialog();
                // The test layout stays hidden while the rule dialog is open; only the dialog's
                // close image makes it visible again.
                ll.setVisibility(View.INVISIBLE);
                break;
            case R.id.more_tv:
                // The ranking opens the more screen with type 1; the personal tab passes type 2
                // and a delay extra of 101.
                if (flag == 1)
                    startActivity(new Intent(getActivity(), VestTotalDataActivity.class).putExtra("type", 1));
                else
                    startActivity(new Intent(getActivity(), VestTotalDataActivity.class).putExtra("type", 2).putExtra("delay", 101));
                break;
            case R.id.start_test_tv:
                // Making the button unclickable blocks a second qualification request from
                // repeated taps; onFinish in getIsToTest restores it.
                testTextView.setClickable(false);
                getIsToTest();
                break;
        }
    }

    /**
     * Asks whether the user may take the test: outer status 0 with inner status 1 opens
     * VestTestActivity, while any other inner status shows the inner text.
     */
    private void getIsToTest() {
        String url = URL.cg_is_qualify + Utils.getVestPublicParameter(getActivity());
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showMessage("网络异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                IsTest data = JSON.parseObject(responseString, IsTest.class);
                if (data.getStatus() == 0) {
                    if (data.getData().getStatus() == 1) {
                        startActivity(new Intent(getContext(), VestTestActivity.class));
                    } else {
                        showMessage(data.getData().getTxt());
                    }
                } else if (data.getStatus() == 3) {
                    showOfflineDialog(getActivity(), data.getLast_login_time(), data.getDevice_name());
                } else {
                    showMessage(data.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                testTextView.setClickable(true);
            }
        });
    }

    /**
     * Builds a dialog that back and outside touches cannot close, so the close image is the only
     * way out and the only place the test layout is shown again.
     */
    public void showRuleDialog() {
        dialogs = new Dialog(context, R.style.mask_dialog);
        final View view = View.inflate(context, R.layout.vest_rule_dialog_layout, null);
        Window window = dialogs.getWindow();
        dialogs.setCanceledOnTouchOutside(false);
        dialogs.setCancelable(false);
        // A ColorDrawable created without a color is transparent, so only the inflated layout is
        // visible.
        window.setBackgroundDrawable(new ColorDrawable());
        ImageView close_img = (ImageView) view.findViewById(R.id.close_iv);
        window.setContentView(view);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialogs != null) {
                    dialogs.dismiss();
                    ll.setVisibility(View.VISIBLE);
                }
            }
        });

        // show is skipped if the stored dialog is already showing.
        if (dialogs != null && !dialogs.isShowing()) {
            dialogs.show();
        }
    }


}
