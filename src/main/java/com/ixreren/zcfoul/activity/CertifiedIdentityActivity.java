/*
 * Shows the application guide from the layout and adds the service phone and QQ from the "config"
 * store below it. The back icon closes the page.
 */
package com.ixreren.zcfoul.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.utils.Utils;

/**
 * 我要入驻: how to apply as an author, with the service contact from the "config" store.
 */
public class CertifiedIdentityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up back_iv and content_tv in this layout, so the layout has to be set
        // before those lookups run.
        setContentView(R.layout.activity_certified_identity);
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
        // append keeps the layout's guide text and adds two blank lines before the contact lines,
        // while ContactUsActivity replaces its text.
        content.append("\n\n客服电话：" + Utils.getSPString(this, "config", "service_phone")
                + "\n客服QQ：" + Utils.getSPString(this, "config", "service_qq"));
    }
}
