/*
 * Shows only the service phone and QQ from the "config" store under a title bar. The title bar's
 * back icon finishes the activity.
 */
package com.ixreren.zcfoul.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.utils.Utils;

/**
 * 联系我们: the service phone and QQ that launch_param stored in the "config" store.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
    }

    @Override
    public void initView() {
        findView(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView content = findView(R.id.content_tv);
        // setText replaces any text the layout set. The two label-and-value pairs are joined into
        // one string with a line break between them.
        content.setText("客服电话：" + Utils.getSPString(this, "config", "service_phone")
                + "\n客服QQ：" + Utils.getSPString(this, "config", "service_qq"));
    }
}
