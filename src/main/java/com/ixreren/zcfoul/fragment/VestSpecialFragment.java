/*
 * Shows a pull-to-refresh list of type-103 articles loaded from the server page by page, and
 * switches to an empty view when the first page is empty or fails. Refresh resets to page 1 and
 * clears the list built up so far, while load more asks for the next page. Every request goes
 * through cg_article_list, whose handler appends results to the shared data list, turns load more
 * on or off according to the page size, and rolls back the page number when a later page fails.
 */
package com.ixreren.zcfoul.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.adapter.VestSpecialAdapter;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.http.URL;
import com.ixreren.zcfoul.model.BannerBean;
import com.ixreren.zcfoul.utils.Utils;
import com.ixreren.zcfoul.view.XListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class VestSpecialFragment extends BaseFragment implements XListView.IXListViewListener {
    private XListView mLv;
    private AsyncHttpClient client = Utils.getClient();
    private VestSpecialAdapter adapter;
    /**
     * One-based page number: load more raises it before each request, and refresh sets it back to
     * 1.
     */
    private int page = 1;
    private LinearLayout ll;
    /**
     * Grows across pages, and the adapter is given this same list.
     */
    private List<BannerBean.DataBean> data = new ArrayList<BannerBean.DataBean>();
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once. Later calls detach the kept root from its old
        // parent so it can be added again, which keeps the list, page and data.
        if (root == null){
            root = inflater.inflate(R.layout.vest_fragment_special, null);
            init(root);
        }else {
            ViewGroup vg = (ViewGroup) root.getParent();
            if (vg != null) {
                vg.removeView(root);
            }
        }
        return root;
    }

    private void init(View v) {
        ll = (LinearLayout) v.findViewById(R.id.vest_ll_null);
        mLv = (XListView) v.findViewById(R.id.vest_special_lv);
        // Load more starts off and is turned on only after a full page arrives.
        mLv.setPullLoadEnable(false);
        mLv.setPullRefreshEnable(true);
        mLv.setXListViewListener(this);
        mLv.setFooterDividersEnabled(false);
        // Colours the pull header: the hint text becomes black and the arrow is tinted red.
        TextView headText = (TextView) mLv.getmHeaderViewContent().findViewById(R.id.xlistview_header_hint_textview);
        headText.setTextColor(Color.BLACK);
        ImageView headImgView = (ImageView) mLv.getmHeaderViewContent().findViewById(R.id.xlistview_header_arrow);
        headImgView.setColorFilter(Color.parseColor("#ff0000"));

        adapter = new VestSpecialAdapter(getActivity());

        v.findViewById(R.id.to_homepage_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping in the empty view retries the current page.
                cg_article_list(103,page);
            }
        });
        cg_article_list(103,page);
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Cleared before the request, so the page 1 result replaces the list instead of being
        // added to it.
        data.clear();
        cg_article_list(103,page);
    }

    @Override
    public void onLoadMore() {
        page++;
        cg_article_list(103,page);
    }

    /**
     * page is final, so the handler sees the page that was requested, even if the field changes
     * first.
     */
    private void cg_article_list(int type, final int page){
        showLoadingDialog(context);
        String url = URL.cg_article_list + Utils.getVestPublicParameter(getActivity())+"&type="+type+"&page="+page;
        Log.e("专题",url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showMessage("网络异常");
                // A failed later page keeps the loaded list and is asked for again by the next
                // load more.
                if (page > 1) {
                    VestSpecialFragment.this.page = page - 1;
                    return;
                }
                ll.setVisibility(View.VISIBLE);
                mLv.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BannerBean bb = JSON.parseObject(responseString, BannerBean.class);
                if (bb.getStatus() == 0){
                    if (bb.getData().size() != 0){
                        // Fewer than 10 items marks the last page: 7 items turn load more off,
                        // while 10 keep it on.
                        if (bb.getData().size()<10){
                            mLv.setPullLoadEnable(false);
                        }else {
                            mLv.setPullLoadEnable(true);
                        }
                        ll.setVisibility(View.GONE);
                        mLv.setVisibility(View.VISIBLE);
                        data.addAll(bb.getData());
                        adapter.setListBeen(data);
                        // The adapter is attached only on page 1; later pages only notify it.
                        if (page == 1){
                            mLv.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        // An empty first page shows the empty view; an empty later page reports
                        // there is no more data and turns load more off.
                        if (page == 1){
                            ll.setVisibility(View.VISIBLE);
                            mLv.setVisibility(View.GONE);
                        }else {
                            showMessage("已无更多数据");
                            mLv.setPullLoadEnable(false);
                        }
                    }
                }else if (bb.getStatus() == 3) {
                    showOfflineDialog(getActivity(), bb.getLast_login_time(), bb.getDevice_name());
                } else {
                    showMessage(bb.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, calling mLv.onLoad and hide in either case.
                mLv.onLoad();
                hide();
            }
        });
    }
}
