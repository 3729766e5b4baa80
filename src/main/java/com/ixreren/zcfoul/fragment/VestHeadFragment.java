/*
 * Shows a paged, pull-to-refresh list of type 101 articles. The view is built once and reused, and
 * cg_article_list sends each page request. Refresh resets the page to 1 and clears the shared data
 * list, and load more advances the page. Each successful reply is appended to data, toggles
 * between the empty placeholder ll and the list, and enables load more only when a page brings ten
 * or more items. Status 3 opens the base offline dialog, and onFinish stops the list's loading
 * state and hides the loading dialog.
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
import com.ixreren.zcfoul.adapter.HotAdapter;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.http.URL;
import com.ixreren.zcfoul.model.BannerBean;
import com.ixreren.zcfoul.utils.Utils;
import com.ixreren.zcfoul.view.XListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class VestHeadFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView mLv;
    private LinearLayout ll;
    private AsyncHttpClient client = Utils.getClient();
    private int page = 1;
    private List<BannerBean.DataBean> data = new ArrayList<>();
    private HotAdapter adapter;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // root is kept from an earlier call, so inflation and the first request happen only once.
        if (root == null) {
            root = inflater.inflate(R.layout.vest_fragment_head, null);
            init(root);
        } else {
            // A view can have only one parent, so the kept root is detached from its old container
            // before it is returned again.
            ViewGroup p = (ViewGroup) root.getParent();
            if (p != null) {
                p.removeView(root);
            }
        }
        return root;
    }

    private void init(View v){
        ll = (LinearLayout) v.findViewById(R.id.vest_ll_null);
        mLv = (XListView) v.findViewById(R.id.vest_head_lv);
        // Load more stays off until a page comes back with at least ten items.
        mLv.setPullLoadEnable(false);
        mLv.setPullRefreshEnable(true);
        mLv.setXListViewListener(this);
        mLv.setFooterDividersEnabled(false);
        TextView xf = mLv.getmHeaderViewContent().findViewById(R.id.xlistview_header_hint_textview);
        xf.setTextColor(Color.BLACK);
        ImageView iv = mLv.getmHeaderViewContent().findViewById(R.id.xlistview_header_arrow);
        iv.setColorFilter(Color.parseColor("#ff0000"));
        adapter = new HotAdapter(getActivity());
        cg_article_list(101, page);
    }

    @Override
    public void onRefresh() {
        page = 1;
        // data is cleared before the request, so the page-1 reply replaces the list instead of
        // being appended to it.
        data.clear();
        cg_article_list(101, page);
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request, and a failed request steps it back.
        page += 1;
        cg_article_list(101, page);
    }

    /**
     * The page parameter shadows the field, so the callbacks use the value this request was sent
     * with even if the field changes meanwhile.
     */
    private void cg_article_list(int type, int page) {
        showLoadingDialog(context);
        // For page 2 this yields the base URL, the public parameters, then "&type=101&page=2".
        String url = URL.cg_article_list + Utils.getVestPublicParameter(getActivity()) + "&type=" + type + "&page=" + page;
        Log.e("头条", url);
        client.get(url, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                showMessage("网络异常");
                // A failed later page keeps the loaded list and is asked for again by the next
                // load more.
                if (page > 1) {
                    VestHeadFragment.this.page = page - 1;
                    return;
                }
                ll.setVisibility(View.VISIBLE);
                mLv.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BannerBean bb = JSON.parseObject(responseString, BannerBean.class);
                // Status 0 is data, 3 means logged in elsewhere, and any other status shows the
                // server's message.
                if (bb.getStatus() == 0) {
                    if (bb.getData().size() != 0) {
                    // Fewer than ten items is taken as the last page: 7 items disables pull-up,
                    // while 10 keeps it on.
                    if (bb.getData().size() < 10) {
                        mLv.setPullLoadEnable(false);
                    } else {
                        mLv.setPullLoadEnable(true);
                    }
                        ll.setVisibility(View.GONE);
                        mLv.setVisibility(View.VISIBLE);
                        data.addAll(bb.getData());
                        adapter.setListBeen(data);
                        // The adapter is attached only on page 1; later pages just notify it of
                        // the grown data list.
                        if (page == 1) {
                            mLv.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page still shows the (empty) list here rather than the
                        // placeholder.
                        if (page == 1) {
                            ll.setVisibility(View.GONE);
                            mLv.setVisibility(View.VISIBLE);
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
                // Runs after success or failure alike, ending the refresh or load animation and
                // hiding the loading dialog.
                mLv.onLoad();
                hide();
            }
        });
    }
}
