/*
 * Shows the user's collected articles as a paged list, ten rows a page, under a pull-to-refresh
 * layout. Pulling down reloads page one and pulling up fetches the next page. The first load and
 * both gestures go through getData. Its response handler appends rows to the shared list, switches
 * between the list and a message view, and closes the layout's pull indicators. The page field
 * tracks the last page asked for: the handler resets it when a first page arrives and rolls it
 * back when a later page fails.
 */
package com.ixreren.zcfoul.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.adapter.HomeListAdapter;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.BaseBean;
import com.ixreren.zcfoul.model.HomeListInfo;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：我的收藏
 */
public class MyCollectionActivity extends BaseActivity {
    private ListView listView;
    private HomeListAdapter adapter;
    /**
     * Rows shown so far. The adapter is given this same list and item clicks index into it, so it
     * has to stay in step with what the ListView shows.
     */
    private List<HomeListInfo> list = new ArrayList<HomeListInfo>();
    private AsyncHttpClient client = Utils.getClient();
    /**
     * The page loaded last. A first page that arrives resets it to 1, load-more raises it before
     * the request and a failed load-more steps it back.
     */
    private int page = 1;
    private Context context;
    private RefreshLayout refreshLayout;//智能下拉刷新框架
    private LinearLayout nodataLL;
    private TextView nodataTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because the anonymous listeners and the HTTP callbacks need the activity
        // as a Context.
        this.context = this;
        setContentView(R.layout.activity_my_collection);

        // The first load asks for page 1 with ten rows, which also brings up the loading view
        // inside getData.
        getData(page,10);
    }

    @Override
    public void initView() {
        listView = (ListView) findView(R.id.collection_lv);
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        nodataLL = (LinearLayout) findViewById(R.id.nodata_ll);
        nodataTextView = (TextView) findViewById(R.id.nodata_tv);
        findView(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With auto load-more off, the next page is fetched only when the user pulls up.
        refreshLayout.setEnableAutoLoadmore(false);//关闭自动加载功能
        adapter = new HomeListAdapter(context);


        //Layout的下拉刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The rows and the page are reset only when the first page arrives, so a failed
                // refresh keeps both.
                getData(1,10);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Raised before the request so the handler can tell a later page from the first.
                // For example, going from 1 to 2 requests page 2, and a failure sets it back to 1.
                page++;
                getData(page,10);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes into list, so an article opens only while rows are
                // held.
                if(list.size()!=0){
                    startActivity(new Intent(context,ArticleDetailsActivity.class)
                            .putExtra("author_id",list.get(i).getAuthor_id())
                            .putExtra("article_id",list.get(i).getArticle_id()));
                }
            }
        });



    }

    private void getData(final int p, int num) {
        // The common query parameters come from Utils, then the page and page size are appended;
        // for example p=2 and num=10 end the URL with &page=2&page_num=10.
        String url = HTTPURL.my_collect + Utils.getPublicParameter(context) + "&page=" + p + "&page_num=" + num;

        TLog("666", "我的收藏列表--HTTPURL==" + url);

        // Only a first-page request covers the screen with the loading view, and onFinish hides it
        // under the same condition.
        if (p == 1) {
            showLoadingView(context);//显示加载页面
        }

        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();

                // The error view only stands in for an empty list; a failed later page is asked
                // for again on the next pull.
                if (list.size() == 0) {
                    nodataTextView.setText("啊哦，网络数据走丢了");
                    nodataLL.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                // Only a load-more raised page beforehand, so only that case is undone; for
                // example, a failed page 3 leaves page at 2.
                if (p != 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseBean bean = JSON.parseObject(responseString, BaseBean.class);

                if (bean.getStatus() == 0) {//请求成功
                    // A successful first page replaces the rows instead of adding to them, which
                    // is how a pull-down drops the old rows.
                    if (p == 1) {
                        page = 1;
                        list.clear();
                    }

                    if (bean.getData().size() == 0) {//返回数据为空

                        // This tests the field, not p. After the reset above it is 1 for a first
                        // page, and for a load-more it is the already raised value.
                        if (page == 1) {//第一页，表示重新刷新，加载数据为空
                            nodataTextView.setText("啊哦，暂无收藏");
                            nodataLL.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);

                        } else {//否则表示上拉加载已没有更多数据

                            toastShort("已无更多数据");
                            refreshLayout.finishLoadmoreWithNoMoreData();
                        }

                    } else {
                        list.addAll(bean.getData());
                        adapter.setList(list);
                        // Later pages reuse the bound adapter, which already holds this list, so
                        // notifyDataSetChanged alone shows them.
                        if (page == 1) {//第一页才绑定适配器，否则只刷新
                            listView.setAdapter(adapter);
                            nodataLL.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if (bean.getStatus()== 3) {
                    showOfflineDialog(context,bean.getLast_login_time(),bean.getDevice_name());
                } else if (bean.getStatus() == 6) {
                    toastLong("账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(context);
                    startActivity(new Intent(MyCollectionActivity.this, LoginActivity.class));
                    finish();
                } else {
                    toastLong(bean.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Only a first-page request showed the loading view, so only it hides it.
                // Resetting the no-more-data state lets pull-up work again after a refresh.
                if (p == 1) {
                    hide();//隐藏
                    refreshLayout.resetNoMoreData();//setNoMoreData(false)恢复上拉状态
                }

                // Both indicators are finished whichever gesture started the request, so neither
                // is left running.
                refreshLayout.finishRefresh();//下拉刷新完成
                refreshLayout.finishLoadmore();//上拉加载完成
            }
        });
    }
}
