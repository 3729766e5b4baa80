/*
 * Shows one article in a WebView and lets a logged-in user bookmark it in a local database.
 * onCreate reads the article and the isCollect flag from the Intent, and init then loads the page
 * by the article's id. onResume asks DBHelper whether this user already saved the article and sets
 * the icon to match. Tapping the icon writes or deletes the row and flips collectTag, which always
 * records what the icon shows. The pause, resume and destroy callbacks are passed on to the
 * WebView.
 */
package com.ixreren.zcfoul.activity;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseAppCompatActivity;
import com.ixreren.zcfoul.db.DBHelper;
import com.ixreren.zcfoul.http.URL;
import com.ixreren.zcfoul.model.BannerBean;
import com.ixreren.zcfoul.utils.Utils;
import com.ixreren.zcfoul.view.ProgressDialogUseFrame;

public class VestWapActivity extends BaseAppCompatActivity implements View.OnClickListener{
    private WebView wv;
    private TextView title_tv;
    private ImageView back;
    private BannerBean.DataBean mArticle;
    private ProgressDialogUseFrame pg;

    private ImageView collect ;
    /**
     * A value of 1 means this user has the article saved. It starts at 0, and cancelling sets it
     * to 2, so any value other than 1 makes the next tap save the article.
     */
    private int collectTag = 0;
    private DBHelper dbHelper;
    private int isCollect;//0该页面需要收藏  1将不要收藏
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vest_wap);
        dbHelper = new DBHelper(this);
        context = this;
        // The extra defaults to 0 when the caller leaves it out, so the save icon is shown.
        isCollect = getIntent().getIntExtra("isCollect",0);
        // The caller must supply this extra. init reads the title and id from it with no null
        // check.
        mArticle = (BannerBean.DataBean) getIntent().getSerializableExtra("article_model");
        pg = new ProgressDialogUseFrame(this);
        initHardwareAccelerate();

        // init has to run after mArticle is set, because it reads the title and id, and before the
        // visibility branch below, because it is the step that finds the collect view.
        init();
        if (isCollect == 0){
            collect.setVisibility(View.VISIBLE);
        }else {
            collect.setVisibility(View.INVISIBLE);
        }
    }
    private void initHardwareAccelerate() {
        try {
            // Hardware acceleration is requested only on SDK 11 and up. Any exception is
            // swallowed, so the window just keeps its default.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs every time the screen comes back to the front, for example after a return from
        // LoginActivity. A user who has just logged in therefore sees their saved state without
        // reopening the page.
        if (Utils.getBoolean(context,"user_info","isLogin")){
            isCollect();
        }

        if (wv != null){
            wv.onResume();
        }
    }

    private void init() {
        wv = (WebView) findViewById(R.id.vest_wv);
        title_tv = (TextView) findViewById(R.id.wap_title);
        back = (ImageView) findViewById(R.id.back_iv);
        collect = (ImageView) findViewById(R.id.vest_collect);

        title_tv.setText(mArticle.getTitle());
        back.setOnClickListener(this);
        collect.setOnClickListener(this);

        setWVSettings();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setWVSettings() {
        WebSettings webSettings = wv.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The address is the detail endpoint, then the shared query parameters, then the article
        // id. Caching is off, so every load asks the server again.
        String url = URL.cg_article_detail + Utils.getVestPublicParameter(context) + "&article_id=" + mArticle.getArticle_id();
        Log.e("6666",url);
        wv.loadUrl(url);
        wv.setWebViewClient(new MyVideoWebClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.vest_collect:
                if (Utils.getBoolean(context,"user_info","isLogin")){
                    // The tap follows the current state: a saved article is removed and the icon
                    // cleared, and anything else is saved and the icon filled.
                    if (collectTag == 1){
                        collectTag = 2;
                        cancelArticle();
                        collect.setImageResource(R.mipmap.vest_no_collect);
                    }else {
                        collectTag = 1;
                        collectArticle();
                        collect.setImageResource(R.mipmap.vest_collect);
                    }
                }else {
                    // A logged-out tap only opens the login screen. Nothing is written here.
                    startActivity(new Intent(this,LoginActivity.class));
                }
                break;
        }
    }

    /*收藏*/
    private void collectArticle() {
        ContentValues values = new ContentValues();
        // Each row ties this user's id to the article's id, title, image URL and time.
        values.put("user_id",Utils.getSPString(context,"user_info","user_id"));
        values.put("article_id",mArticle.getArticle_id());
        values.put("title",mArticle.getTitle());
        values.put("url",mArticle.getUrl_img());
        values.put("time",mArticle.getTimes());
        dbHelper.insert(values);
        showMessage("收藏成功");
    }
    /*取消收藏*/
    private void cancelArticle() {
        // The id must be numeric, or parseInt throws NumberFormatException before anything is
        // deleted.
        int id = Integer.parseInt(mArticle.getArticle_id());
        dbHelper.delete(id);
        showMessage("取消收藏");
    }

    /*是否收藏*/
    private void isCollect() {
        // The lookup uses both the article id and the user id. Any matching row marks the article
        // as saved. When no row matches, collectTag and the icon are left as they were.
        Cursor c = dbHelper.query(mArticle.getArticle_id(),Utils.getSPString(context,"user_info","user_id"));

        while (c.moveToNext()) {
            collectTag = 1;
            collect.setImageResource(R.mipmap.vest_collect);
        }
        c.close();

    }

    private class MyVideoWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from following links, so taps on links inside the
            // article keep the current page.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pg.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wv != null){
            wv.onPause();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wv != null){
            // The WebView is destroyed after super.onDestroy, so it is released once the activity
            // is gone.
            wv.destroy();
        }
    }
}
