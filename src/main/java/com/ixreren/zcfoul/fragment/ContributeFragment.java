/*
 * Shows a fixed not-logged-in panel whose login link opens LoginActivity with the extra "tag" set
 * to 1; it loads no data.
 */
package com.ixreren.zcfoul.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.base.BaseFragment;

public class ContributeFragment extends BaseFragment {
    private LinearLayout nodataLL;
    private TextView toLogin, textView;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contribute;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        nodataLL = view.findViewById(R.id.home_nodata_ll);
        // The panel and login link are made visible without checking whether the user is logged
        // in.
        nodataLL.setVisibility(View.VISIBLE);
        toLogin = view.findViewById(R.id.to_login_tv);
        toLogin.setVisibility(View.VISIBLE);
        textView = view.findViewById(R.id.nodata_tv);
        textView.setText("您还没有登录犯规APP");

        toLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("tag", 1));
            }
        });
    }
}
