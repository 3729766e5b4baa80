package com.ixreren.zcfoul.activity;

import android.os.Bundle;
import android.view.View;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;

/**
 * 简介 (opened from the expert page's icon with no extras, logged in or not): a static page that
 * introduces the app; the text is in the layout.
 */
public class MyIntroduceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_introduce);
    }

    @Override
    public void initView() {
        findView(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
