/*
 * Shows a pull-to-refresh, paged list of items requested with type 201, appending each page's
 * entries to data. page holds the last requested page: onRefresh resets it to 1 and clears data,
 * onLoadMore increments it, and the failure callback steps it back for a failed later page. A page
 * with fewer than 10 entries turns load-more off, and an empty or failed first page shows the
 * empty layout, whose button requests the current page again. onFinish ends the list's loading
 * state and hides the loading dialog after every request.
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
import com.ixreren.zcfoul.adapter.VestVideoAdapter;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.http.URL;
import com.ixreren.zcfoul.model.BannerBean;
import com.ixreren.zcfoul.utils.Utils;
import com.ixreren.zcfoul.view.XListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class VestVideoFragment extends BaseFragment implements XListView.IXListViewListener {

    private AsyncHttpClient client = Utils.getClient();
    private XListView mLv;
    private LinearLayout ll;
    /**
     * Last requested page number, starting at 1.
     */
    private int page = 1;
    private VestVideoAdapter adapter;
    /**
     * Entries of every loaded page in order; only onRefresh clears it.
     */
    private List<BannerBean.DataBean> data = new ArrayList<>();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept and reused; when reused it is detached from its old parent first,
        // because a view can have only one parent.
        if (root == null) {
            root = inflater.inflate(R.layout.vest_fragment_video, null);
            init(root);
        } else {
            ViewGroup group = (ViewGroup) root.getParent();
            if (group != null)
                group.removeView(root);
        }
        return root;
    }

    private void init(View v) {
        ll = (LinearLayout) v.findViewById(R.id.vest_ll_null);
        mLv = (XListView) v.findViewById(R.id.vest_video_lv);
        // Load-more stays off until a full page arrives.
        mLv.setPullLoadEnable(false);
        mLv.setPullRefreshEnable(true);
        mLv.setXListViewListener(this);
        mLv.setFooterDividersEnabled(false);
        TextView tv = (TextView) mLv.getmHeaderViewContent().findViewById(R.id.xlistview_header_hint_textview);
        tv.setTextColor(Color.BLACK);
        ImageView img = (ImageView) mLv.getmHeaderViewContent().findViewById(R.id.xlistview_header_arrow);
        img.setColorFilter(Color.parseColor("#ff0000"));
        adapter = new VestVideoAdapter(getActivity());
        v.findViewById(R.id.to_homepage_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button asks for the current page, so after a failed first load it
                // requests page 1 again.
                cg_article_list(201, page);
            }
        });
        // The first load starts here, so it runs once per created root view, not on every
        // initView.
        cg_article_list(201, page);
    }

    /**
     * The final page parameter lets the callbacks use the page this request was for, even if the
     * field changes meanwhile.
     */
    private void cg_article_list(int type, final int page) {
        showLoadingDialog(context);
        String url = URL.cg_article_list + Utils.getVestPublicParameter(getActivity()) + "&type=" + type + "&page=" + page;
        Log.e("视频", url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showMessage("网络异常");
                // A failed later page keeps the loaded list and is asked for again by the next
                // load more.
                if (page > 1) {
                    VestVideoFragment.this.page = page - 1;
                    return;
                }
                ll.setVisibility(View.VISIBLE);
                mLv.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BannerBean bb = JSON.parseObject(responseString, BannerBean.class);
                if (bb.getStatus() == 0) {
                    if (bb.getData().size() != 0) {
                        // Fewer than 10 entries is taken as the last page; for example, 7 entries
                        // turn load-more off and 10 entries keep it on.
                        if (bb.getData().size() < 10) {
                            mLv.setPullLoadEnable(false);
                        } else
                            mLv.setPullLoadEnable(true);
                        ll.setVisibility(View.GONE);
                        mLv.setVisibility(View.VISIBLE);

                        data.addAll(bb.getData());
                        adapter.setListBeen(data);
                        // The adapter is attached only for page 1; later pages reuse it and only
                        // notify it.
                        if (page == 1)
                            mLv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page 1 shows the empty layout; an empty later page keeps the
                        // list and turns load-more off.
                        if (page == 1) {
                            ll.setVisibility(View.VISIBLE);
                            mLv.setVisibility(View.GONE);
                        } else {
                            showMessage("已无更多数据");
                            mLv.setPullLoadEnable(false);
                        }
                    }
                } else if (bb.getStatus() == 3) {
                    showOfflineDialog(getActivity(), bb.getLast_login_time(), bb.getDevice_name());
                } else {
                    showMessage(bb.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onLoad ends the list's refresh and load-more state after each request.
                mLv.onLoad();
                hide();
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        data.clear();
        cg_article_list(201, page);
    }

    @Override
    public void onLoadMore() {
        // page advances before the request is sent; a failed load steps it back.
        page++;
        cg_article_list(201, page);
    }
}
