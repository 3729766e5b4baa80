/*
 * Shows the guide layout. A tap on either the back icon or the content text opens MainActivity and
 * closes the guide.
 */
package com.ixreren.zcfoul.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;

/**
 * 引导页 of the first start: a tap continues to MainActivity.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    @Override
    public void initView() {
        findView(R.id.back_iv).setOnClickListener(this);
        findView(R.id.content_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both registered views share this handler, so no id check is needed. finish() right after
        // the start removes the guide, so back does not return to it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
