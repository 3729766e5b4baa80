/*
 * Shows a paged list of special-topic entries fetched from the special_photo endpoint, with
 * pull-to-refresh, manual load-more and a reload link on the empty panel. initView wires the views
 * and listeners and starts the first request. Every request goes through special_photo, whose
 * callbacks merge the response into the shown items, switch between the list and the empty or
 * no-network panel, and then close the refresh or load-more animation. The listeners set mPage and
 * isRefresh before each call. onSuccess and onFailure set tag, and onFinish reads tag to decide
 * how to end the animation and whether to step mPage back.
 */
package com.ixreren.zcfoul.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.activity.ProjectListActivity;
import com.ixreren.zcfoul.adapter.ProjectAdapter;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.BaseBean;
import com.ixreren.zcfoul.model.HomeListInfo;
import com.ixreren.zcfoul.utils.NetUtils;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ProjectFragment extends BaseFragment {
    /**
     * Shared client from Utils; requests are asynchronous, so results arrive later through the
     * handler callbacks in special_photo.
     */
    private AsyncHttpClient client = Utils.getClient();
    private ListView mLv;
    /**
     * When true, the next successful response clears lists before adding new items, so a refresh
     * replaces the items instead of appending to them; load-more sets it back to false.
     */
    private boolean isRefresh=false;
    private ProjectAdapter adapter;
    /**
     * Page number of the latest request, starting at 1; load-more raises it and onFinish lowers it
     * again when a later page fails, so the same page is requested next time.
     */
    private int mPage=1;
    /**
     * Result of the latest request as read by onFinish: 1 after a success whose status is 0, and 0
     * after a network failure or any other status.
     */
    private int tag=0;
    private RefreshLayout refreshLayout;
    /**
     * Holds only the items of the latest response; onFinish checks its size to decide whether more
     * pages remain.
     */
    private List<HomeListInfo> list = new ArrayList<HomeListInfo>();
    /**
     * All items shown so far across pages; the adapter and the item click handler both index into
     * this same list.
     */
    private List<HomeListInfo> lists = new ArrayList<HomeListInfo>();
    private LinearLayout home_nodata_ll;
    private ImageView no_data_img;
    private TextView no_data_tv;
    private TextView reload;
    private Context mContext;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project_layout;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mContext = getActivity();
        // The loading view is closed by hide(), either in onFinish of the request or in the
        // offline branch below.
        showLoadingView(getActivity());
        home_nodata_ll = (LinearLayout) view.findViewById(R.id.home_nodata_ll);
        no_data_tv = (TextView) view.findViewById(R.id.no_data_tv);
        reload = (TextView) view.findViewById(R.id.reload);
        no_data_img = (ImageView) view.findViewById(R.id.no_data_img);
        mLv= (ListView) view.findViewById(R.id.project_lv);
        refreshLayout= (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout. setEnableAutoLoadmore(false);  //关闭滑到底部时自动加载更多
        adapter=new ProjectAdapter(mContext);
        // The first load asks for page 1; without a connection, the no-network panel and its
        // reload link are shown in place of the list.
        if (NetUtils.isConnected(mContext)){
            special_photo(mPage);
        }else {
            toastShort("网络无连接，请重新连接网络");
            home_nodata_ll.setVisibility(View.VISIBLE);
            reload.setVisibility(View.VISIBLE);
            no_data_tv.setText("网络不太顺畅哦");
            no_data_img.setImageResource(R.mipmap.no_network);
            mLv.setVisibility(View.GONE);
            hide();
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (NetUtils.isConnected(mContext)) {
                    isRefresh = true;
                    mPage = 1;
                    special_photo(mPage);
                }else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishRefresh(false);
                }
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (NetUtils.isConnected(mContext)) {
                    isRefresh = false;
                    mPage++;
                    // With nothing loaded yet, load-more falls back to page 1: mPage goes from 1
                    // to 2 and is set back to 1 because lists is empty.
                    if (lists.size() == 0) {
                        mPage = 1;
                    }
                    special_photo(mPage);
                }else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishLoadmore(false);
                }

            }
        });
        //item点击
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes lists, the same list the adapter shows, and the entry's id,
                // title and cover url are passed to the detail screen.
                startActivity(new Intent(mContext, ProjectListActivity.class).putExtra("special_id",lists.get(i).getSpecial_id())
                        .putExtra("title",lists.get(i).getTitle()).putExtra("url",lists.get(i).getSpecial_cover_url()));
            }
        });
        //重新加载
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload works like pull-to-refresh but also shows the loading view, because the
                // list is hidden while the empty panel is up.
                if (NetUtils.isConnected(mContext)) {
                    showLoadingView(getActivity());
                    isRefresh = true;
                    mPage = 1;
                    special_photo(mPage);
                }else {
                    toastShort("网络无连接，请重新连接网络");
                    refreshLayout.finishRefresh(false);
                }
            }
        });
    }
    private void special_photo(final int page) {
        // The page number goes in as a query parameter after the shared parameters from Utils; for
        // example, page 2 ends the url with &page=2.
        String url=HTTPURL.special_photo+ Utils.getPublicParameter(mContext) + "&page_num=&page=" + page;
        TLog("666","专题图册=="+url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Marks the request as failed, so onFinish ends the animation as failed and, for a
                // later page, steps mPage back.
                tag=0;
                // The screen may be gone by now; a detached fragment has no resources.
                if (!isAdded()) return;
                toastShort(getResources().getString(R.string.network_anomaly));
                // Only a failed first page with nothing on screen switches to the no-network
                // panel; a failed later page leaves the current list in place.
                if (page==1&&lists.size()==0) {
                    home_nodata_ll.setVisibility(View.VISIBLE);
                    reload.setVisibility(View.VISIBLE);
                    no_data_tv.setText("网络不太顺畅哦");
                    no_data_img.setImageResource(R.mipmap.no_network);
                    mLv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                tag=1;
                if (!isAdded()) return;
                // On refresh or reload the old items are dropped here, before the new page is
                // appended.
                if (isRefresh){
                    lists.clear();
                    adapter.notifyDataSetChanged();
                }
                BaseBean baseBean= JSON.parseObject(s,BaseBean.class);
                if (baseBean.getStatus()!=0) tag=0;
                //status等于0 请求成功
                if (baseBean.getStatus()==0){
                    // list keeps this page alone for onFinish, while lists grows with every page.
                    list=baseBean.getData();
                    //判断列表是否有数据
                    if (list.size()!=0){
                        mLv.setVisibility(View.VISIBLE);
                        home_nodata_ll.setVisibility(View.GONE);
                        lists.addAll(list);
                        adapter.setList(lists);
                        // The adapter is attached to the ListView only when page 1 succeeds; later
                        // pages just notify it that the shared list has grown.
                        if (page==1){
                            mLv.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    }else if (page==1){
                        home_nodata_ll.setVisibility(View.VISIBLE);
                        reload.setVisibility(View.GONE);
                        no_data_tv.setText("暂无专题");
                        no_data_img.setImageResource(R.mipmap.expert_nodata);
                        mLv.setVisibility(View.GONE);
                    }
                }else if(baseBean.getStatus()==3){
                    // Status 3 opens the offline dialog with the last login time and device name
                    // taken from the response.
                    showOfflineDialog(mContext,baseBean.getLast_login_time(),baseBean.getDevice_name());
                }else if(baseBean.getStatus()==6){
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(getActivity());
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }else{
                    // Any other status shows the message text from the response.
                    toastLong(baseBean.getMessage());
                }
            }
            @Override
            public void onFinish() {
                // Runs after onSuccess or onFailure, so tag has already been set when it is read
                // below.
                super.onFinish();
                if (!isAdded()) return;
                hide();
                if (tag==0){
                    if (page==1){
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadmore(false);
                    }else {
                        // A failed later page undoes the increment from load-more: if loading page
                        // 3 fails, mPage goes back to 2 and the next load-more asks for page 3
                        // again.
                        mPage=mPage-1;
                        refreshLayout.finishLoadmore(false);
                    }
                }else if (tag==1){
                    if (page==1){
                        refreshLayout.finishRefresh();
                        // A successful first page clears any earlier no-more-data state, then sets
                        // it again if that page came back empty.
                        refreshLayout.resetNoMoreData();
                        if (list.size()==0){
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }else {
                            refreshLayout.finishLoadmore();
                        }
                    }else {
                        // An empty later page ends paging, so load-more stops firing until a
                        // successful page-1 request resets it.
                        if (list.size()==0){
                            refreshLayout.finishLoadmoreWithNoMoreData();//将不会再次触发加载更多事件
                        }else {
                            refreshLayout.finishLoadmore();
                        }
                    }
                }
            }
        });
    }

}
