/*
 * Hosts MessageFragment in fragment_container below a title bar whose back icon finishes the
 * activity.
 */
package com.ixreren.zcfoul.activity;

import android.os.Bundle;
import android.view.View;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.fragment.MessageFragment;

/**
 * 消息中心: the message tab's MessageFragment (动态 and 通知) under a title bar.
 */
public class MessageCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing MessageFragment, and adding another would stack a second copy in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new MessageFragment()).commit();
        }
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
