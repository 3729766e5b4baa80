/*
 * Shows a strip of dates and a paged list of matches for the chosen date, loaded from two server
 * requests. When the activity is created, the calendar request fills the date grid, takes the date
 * and three counts from the entry flagged as today, and then asks for page one of that date's
 * matches. Refresh, load more, a date tap and the home-page link all go through jc_schedule.
 * jc_schedule appends results to the shared list and sets requestFinished to 1 when it ends. init
 * must bind the views before either request returns, because both callbacks write to them.
 */
package com.ixreren.zcfoul.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.adapter.DateAdapter;
import com.ixreren.zcfoul.adapter.VestFootballMatchAdapter;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.http.URL;
import com.ixreren.zcfoul.model.ScheduleList;
import com.ixreren.zcfoul.model.Schedule_Calendar;
import com.ixreren.zcfoul.utils.Utils;
import com.ixreren.zcfoul.view.XListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class VestMatchFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private VestFootballMatchAdapter adapter;
    private DateAdapter dateAdapter;
    private GridView gv;
    private XListView lv;
    private TextView total_having, total_num, total_no;
    private LinearLayout no_detail;
    private AsyncHttpClient client = Utils.getClient();
    /**
     * One-based page of the match list. Load more raises it, refresh and an accepted date tap
     * reset it to 1, and a failed later page steps it back.
     */
    private int page = 1;
    /**
     * Collects match rows across pages. Refresh and an accepted date tap clear it before page one
     * is fetched, and init replaces it with an empty list.
     */
    private List<Schedule_Calendar> list = new ArrayList<Schedule_Calendar>();
    private List<Schedule_Calendar> list_Calendar = new ArrayList<Schedule_Calendar>();
    /**
     * dates stays empty until the calendar response holds an entry flagged as today. num is sent
     * as sclass_id, and the code here only ever sets it to an empty string.
     */
    private String dates = "", num = "";
    /**
     * Starts at 0, so a date tap before the first match request finishes changes the date but
     * fetches nothing.
     */
    private int requestFinished = 0;//解决快速切换日期的bug

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.vest_match, null);
        init(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        schedule_calendar();
    }

    private void schedule_calendar() {
        showLoadingDialog(context);
        String url = URL.schedule_calendar + Utils.getVestPublicParameter(context)+"&type=1";
        client.get(url, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Shows the empty view instead of the list; onFinish still closes the loading
                // dialog.
                no_detail.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
                showMessage("网络异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ScheduleList bb = JSON.parseObject(responseString, ScheduleList.class);
                if (bb.getStatus() == 0) {
                    list_Calendar = bb.getData();
                    dateAdapter = new DateAdapter(getActivity(), list_Calendar);//日历适配器
                    gv.setAdapter(dateAdapter);//日历
                    // Every entry is checked, so if several are flagged as today the last one
                    // wins. If none is flagged, dates keeps its old value, which is empty on the
                    // first load.
                    for (int j = 0; j < list_Calendar.size(); j++) {  //遍历是否有今天
                        if (list_Calendar.get(j).getIs_today() == 1) {  //取今天的日期和场次数
                            dates = list_Calendar.get(j).getDate();
                            // total_having takes num2 and total_no takes num1; the date tap uses
                            // the same crossed mapping.
                            total_num.setText(list_Calendar.get(j).getNum() + "");
                            total_having.setText(list_Calendar.get(j).getNum2() + "");
                            total_no.setText(list_Calendar.get(j).getNum1() + "");
                        }
                    }
                    // Asks for page 1 with no filter but leaves the page field and the list as
                    // they are.
                    jc_schedule(dates, 1, "");//赛事列表
                    // Load more is switched on here, and the match response switches it off again
                    // if it gets fewer than 10 rows.
                    lv.setPullLoadEnable(true);
                } else if (bb.getStatus() == 3) {
                    // Status 3 opens the offline dialog with the last login time and device name
                    // from the response.
                    showOfflineDialog(getActivity(), bb.getLast_login_time(), bb.getDevice_name());
                } else {
                    showMessage(bb.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hide();
            }

        });
    }

    /**
     * The parameters hide the fields of the same name. The callbacks read the page parameter and
     * write the field through VestMatchFragment.this. For example, if load more moves from page 2
     * to page 3 and that request fails, the field goes back to 2, so the next load more asks for
     * page 3 again.
     */
    private void jc_schedule(String dates, int page, String num) {
        // Date taps only fetch while requestFinished is 1, so a tap during a match request still
        // updates the date and counts but starts no new request.
        requestFinished = 0;
        String url = URL.jc_schedule + Utils.getVestPublicParameter(context) + "&date=" + dates
                + "&page=" + page + "&sclass_id=" + num + "&type=1";
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showMessage("网络异常");
                // A failed later page is asked for again by the next load more.
                if (page > 1) VestMatchFragment.this.page = page - 1;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ScheduleList football = JSON.parseObject(responseString, ScheduleList.class);
                if (football.getStatus() == 0) {
                    if (football.getData().size() != 0) {
                        // Ten rows count as a full page. Fewer than 10 ends paging. Exactly 10
                        // keeps load more on, and an empty next page then shows the no-more-data
                        // message.
                        if (football.getData().size() < 10) {
                            lv.setPullLoadEnable(false);
                        } else {
                            lv.setPullLoadEnable(true);
                        }
                        lv.setVisibility(View.VISIBLE);
                        no_detail.setVisibility(View.GONE);
                        // Rows are appended, so callers must clear the list before asking for page
                        // one or rows will repeat.
                        list.addAll(football.getData());
                        if (list.size() != 0) {
                            // A later page keeps the attached adapter, which is notified below.
                            if (page == 1 || adapter == null) {
                                adapter = new VestFootballMatchAdapter(getActivity(), 1);
                            }
                            adapter.setListBeen(list);
                            if (page == 1) {
                                // The adapter is attached only for page one; later pages show up
                                // through the notify call.
                                lv.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty first page swaps in the empty view. An empty later page keeps
                        // the rows already shown and turns load more off.
                        if (page == 1) {
                            lv.setVisibility(View.GONE);
                            no_detail.setVisibility(View.VISIBLE);
                        } else {
                            showMessage("已无更多数据");
                            lv.setPullLoadEnable(false);
                        }
                    }
                } else if (football.getStatus() == 3) {
                    showOfflineDialog(getActivity(), football.getLast_login_time(), football.getDevice_name());
                } else {
                    showMessage(football.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                lv.onLoad();
                hide();
                // onFinish runs after success or failure, so date taps start fetching again even
                // when a request fails.
                requestFinished = 1;
            }
        });
    }

    private void init(View v) {
        list = new ArrayList<Schedule_Calendar>();
        total_num = (TextView) v.findViewById(R.id.total_num_f);
        total_having = (TextView) v.findViewById(R.id.total_having_f);
        total_no = (TextView) v.findViewById(R.id.total_no_f);
        no_detail = (LinearLayout) v.findViewById(R.id.foot_no_detail);
        gv = (GridView) v.findViewById(R.id.foot_date_gv);
        lv = (XListView) v.findViewById(R.id.football_fg_lv);
        // Stays off until a calendar response switches it on.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(true);
        lv.setXListViewListener(this);
        lv.setFooterDividersEnabled(false);

        // Sets the pull-down header hint text to black and tints its arrow red.
        TextView mTextView = (TextView) (lv.getmHeaderViewContent().findViewById(R.id.xlistview_header_hint_textview));
        mTextView.setTextColor(Color.BLACK);
        ImageView arrowImg = (ImageView) lv.getmHeaderViewContent().findViewById(R.id.xlistview_header_arrow);
        arrowImg.setColorFilter(Color.parseColor("#ff0000"));
        v.findViewById(R.id.to_homepage_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no date yet, both requests start at once. This match request carries an
                // empty date, and the calendar callback later sends its own page-one request.
                if (dates == null || dates.equals("")) {  //空表示尚未取得日期
                    schedule_calendar();
                    jc_schedule(dates, page, "");
                } else {
                    showLoadingDialog(context);
                    // Reuses the current page number, and the list is not cleared first.
                    jc_schedule(dates, page, "");
                }
            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showLoadingDialog(context);
                // With the adapter set to null, the next successful response builds a new one.
                adapter = null;
                dateAdapter.upDate(position);
                dateAdapter.notifyDataSetChanged();
                total_num.setText(list_Calendar.get(position).getNum() + "");
                total_having.setText(list_Calendar.get(position).getNum2() + "");
                total_no.setText(list_Calendar.get(position).getNum1() + "");

                // The tapped date is kept even when no fetch starts, so the next refresh or load
                // more uses it.
                dates = list_Calendar.get(position).getDate();
                if (requestFinished == 1) {
                    list.clear();
                    num = "";
                    page = 1;
                    jc_schedule(dates, page, "");
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

    @Override
    public void onRefresh() {
        // Keeps the date and filter and starts again from page one with an empty list. It does not
        // check requestFinished, so it can start while another request is running.
        page = 1;
        list.clear();
        jc_schedule(dates, page, num);
    }

    @Override
    public void onLoadMore() {
        // Keeps the current date and filter; the new rows are appended to the earlier ones. A
        // failed page steps the counter back.
        page = page + 1;
        // Sends the request for the next page.
        jc_schedule(dates, page, num);
    }

}
