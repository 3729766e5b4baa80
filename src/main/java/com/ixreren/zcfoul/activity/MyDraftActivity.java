/*
 * Shows the drafts screen: a title, a back button that closes it, and a write button that opens
 * ContributeActivity with tag 2.
 */
package com.ixreren.zcfoul.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;

/**
 * des:草稿箱
 */
public class MyDraftActivity extends BaseActivity {
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_draft);
    }

    @Override
    public void initView() {
        title = findViewById(R.id.tool_bar_title_tv);
        title.setText("我的草稿");
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Finishing after starting the editor takes this screen off the back stack, so going back
        // from the editor skips it.
        findViewById(R.id.to_write_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyDraftActivity.this, ContributeActivity.class)
                        .putExtra("tag", 2));
                finish();
            }
        });
    }
}
