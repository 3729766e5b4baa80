/*
 * Shows a paged list of type 102 articles under a banner header filled from type 509. Two
 * independent requests run together at start, on refresh and from the placeholder's button: the
 * banner one shows and hides the loading dialog, and the list one updates paging and visibility.
 * The banner view is inflated once and re-added as the list header after each successful banner
 * reply. Paging follows the same scheme as the head list: the page is advanced before load more
 * and stepped back on failure, and load more is enabled only when a page brings ten or more items.
 */
package com.ixreren.zcfoul.fragment;

import android.content.Intent;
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
import com.ixreren.zcfoul.activity.VestWapActivity;
import com.ixreren.zcfoul.adapter.HotAdapter;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.http.URL;
import com.ixreren.zcfoul.model.BannerBean;
import com.ixreren.zcfoul.utils.Utils;
import com.ixreren.zcfoul.view.GlideImageLoader;
import com.ixreren.zcfoul.view.VestListView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VestHotFragment extends BaseFragment implements VestListView.IXListViewListener {

    private VestListView mLv;
    private LinearLayout ll;
    private AsyncHttpClient client = Utils.getClient();
    private int page = 1;
    /**
     * Inflated once in init and reused as the list header on every banner load.
     */
    private View banner_view;
    private Banner banner;
    private List<String> images;
    private List<String> titles;
    private List<BannerBean.DataBean> data = new ArrayList<>();
    private HotAdapter adapter;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // root is kept from an earlier call, so init and the first requests run only once.
        if (root == null) {
            root = inflater.inflate(R.layout.vest_fragment_hot, null);
            init(root);
        } else {
            // The kept root is detached from its old parent before being returned, since a view
            // can have only one parent.
            ViewGroup p = (ViewGroup) root.getParent();
            if (p != null) {
                p.removeView(root);
            }
        }
        return root;
    }

    private void init(View v){
        ll = (LinearLayout) v.findViewById(R.id.vest_ll_null);
        mLv = (VestListView) v.findViewById(R.id.vest_hot_lv);
        mLv.setPullLoadEnable(false);
        mLv.setPullRefreshEnable(true);
        mLv.setXListViewListener(this);
        mLv.setFooterDividersEnabled(false);
        TextView xf = mLv.getmHeaderViewContent().findViewById(R.id.xlistview_header_hint_textview);
        xf.setTextColor(Color.BLACK);
        ImageView iv = mLv.getmHeaderViewContent().findViewById(R.id.xlistview_header_arrow);
        iv.setColorFilter(Color.parseColor("#ff0000"));
        adapter = new HotAdapter(getActivity());

        // Reloads both the banner and the list, using the page value currently stored.
        v.findViewById(R.id.to_homepage_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cg_article_list(509);
                cg_article_list(102, page);
            }
        });
        banner_view = View.inflate(getActivity(), R.layout.vest_banner_view, null);
        // The two requests are independent and either may finish first; only the banner one opens
        // the loading dialog.
        cg_article_list(509);
        cg_article_list(102, page);
    }

    /**
     * Banner request: sends only the type, with no page parameter.
     */
    private void cg_article_list(int type) {
        showLoadingDialog(context);
        String url = URL.cg_article_list + Utils.getVestPublicParameter(getActivity()) + "&type=" + type;
        Log.e("轮播图", url);
        client.get(url, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showMessage("网络异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A reply that comes after the screen closed reaches no view.
                if (!isAdded()) return;
                BannerBean bb = JSON.parseObject(responseString, BannerBean.class);
                if (bb.getStatus() == 0) {
                    // Fresh lists on each successful reply, so an empty reply gives the banner no
                    // images or titles.
                    images = new ArrayList<>();
                    titles = new ArrayList<>();
                    if (bb.getData().size() != 0) {
                        for (int j = 0; j < bb.getData().size(); j++) {
                            images.add(bb.getData().get(j).getUrl_img());
                            titles.add(bb.getData().get(j).getTitle());
                        }
                    }
                    banner = banner_view.findViewById(R.id.banner);
                    //设置图片加载器
                    banner.setImageLoader(new GlideImageLoader());
                    //设置banner样式
                    banner.setBannerStyle(4);
                    //设置标题集合（当banner样式有显示title时）
                    banner.setBannerTitles(titles);
                    //设置轮播时间
                    banner.isAutoPlay(true);
                    // 3000 ms, so each slide shows for three seconds.
                    banner.setDelayTime(3000);
                    //设置指示器位置（当banner模式中有指示器时）
                    banner.setIndicatorGravity(6);
                    //设置图片集合
                    banner.setImages(images);
                    //banner设置方法全部调用完毕时最后调用
                    banner.start();
                    // The header is removed first, so a banner reload (the placeholder's retry
                    // button) does not add the same view twice.
                    mLv.removeHeaderView(banner_view);
                    mLv.addHeaderView(banner_view);
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            // position indexes the data captured from this reply, which is in the
                            // same order as images. The item is passed as a Serializable extra.
                            context.startActivity(new Intent(context, VestWapActivity.class)
                                            .putExtra("article_model", (Serializable) bb.getData().get(position))
                                            .putExtra("isCollect", 2)
                            );
                        }
                    });
                } else if (bb.getStatus() == 3) {
                    showOfflineDialog(getActivity(), bb.getLast_login_time(), bb.getDevice_name());
                } else {
                    showMessage(bb.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The loading dialog is hidden only while the fragment is still attached.
                if (!isAdded()) return;
                hide();
            }
        });
    }

    /**
     * 头条等列表数据
     * @param type
     * @param page
     */
    private void cg_article_list(int type, int page) {
        // Unlike the banner request, this one opens no loading dialog, so load more runs without
        // one.
        String url = URL.cg_article_list + Utils.getVestPublicParameter(getActivity()) + "&type=" + type + "&page=" + page;
        Log.e("热门", url);
        client.get(url, new TextHttpResponseHandler() {

            // No message is shown here; a failed first page only swaps the list for the
            // placeholder.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                // A failed later page keeps the loaded list and is asked for again by the next
                // load more.
                if (page > 1) {
                    VestHotFragment.this.page = page - 1;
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
                        // Fewer than ten items ends paging: 4 items turn pull-up off, while 10
                        // leave it on.
                        if (bb.getData().size() < 10) {
                            mLv.setPullLoadEnable(false);
                        } else {
                            mLv.setPullLoadEnable(true);
                        }
                        ll.setVisibility(View.GONE);
                        mLv.setVisibility(View.VISIBLE);
                        data.addAll(bb.getData());
                        adapter.setListBeen(data);
                        // Setting the adapter only on page 1 keeps later pages appending to the
                        // same list.
                        if (page == 1) {
                            mLv.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        if (page == 1) {
                            // An empty first page shows the placeholder, whose button retries both
                            // requests.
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
                // Ends the list's refresh or load state after either outcome.
                mLv.onLoad();
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        data.clear();
        // The banner header is taken off while reloading; a successful banner reply adds it back.
        mLv.removeHeaderView(banner_view);
        cg_article_list(509);
        cg_article_list(102, page);
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request, and a failed request steps it back.
        page += 1;
        // The advanced page is sent; on failure the callback restores the previous value.
        cg_article_list(102, page);
    }
}
