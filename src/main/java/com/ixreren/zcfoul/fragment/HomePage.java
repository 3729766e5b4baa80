/*
 * Hosts two child fragments, HomePageFragment and ProjectFragment, in one container and switches
 * between them from two tab labels. Each child is created and added the first time its tab is
 * chosen; after that it is only hidden or shown, so its state survives switches. isCorrent records
 * whether the first tab is showing, so a repeat tap on that tab also posts event code 1004.
 */
package com.ixreren.zcfoul.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.utils.EventBusUtils;

public class HomePage extends BaseFragment implements View.OnClickListener {
    private FragmentManager fragmentManager;
    private HomePageFragment homePageFragment;
    private ProjectFragment projectFragment;
    private TextView tag1;
    private TextView tag2;
    /**
     * True while HomePageFragment is the one shown.
     */
    private boolean isCorrent = false;
    private TextView hotTextView;
    private TextView projectTextView;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        hotTextView = (TextView) view.findViewById(R.id.hot_tv);
        projectTextView = (TextView) view.findViewById(R.id.project_tv);
        tag1 = (TextView) view.findViewById(R.id.tag_tv1);
        tag2 = (TextView) view.findViewById(R.id.tag_tv2);
        hotTextView.setOnClickListener(this);
        projectTextView.setOnClickListener(this);
        // The child manager ties both tabs to this fragment's lifetime.
        fragmentManager = getChildFragmentManager();
        // Starts on the first tab. This also creates homePageFragment before showFragment(2) can
        // hide it.
        showFragment(1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_page_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hot_tv:
                if (isCorrent) {
                    // Posted before showFragment(1) runs, because that call sets isCorrent to true
                    // either way.
                    EventBusUtils.sendEvent(new EventBusEvent(1004));
                }
                showFragment(1);
                break;
            case R.id.project_tv:
                showFragment(2);
                break;
        }
    }

    private void showFragment(int pos) {
        // One transaction per switch: add the chosen child on first use, hide the other one, show
        // the chosen one, then commit.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (pos == 1) {
            tag1.setVisibility(View.VISIBLE);
            tag2.setVisibility(View.INVISIBLE);
            // The selected label takes the first color and the other label the second; tag1 and
            // tag2 mark the selected tab by their visibility.
            hotTextView.setTextColor(Color.parseColor("#e02d28"));
            projectTextView.setTextColor(Color.parseColor("#2d2d2d"));
            if (homePageFragment == null) {
                homePageFragment = new HomePageFragment();
                ft.add(R.id.fragment_container, homePageFragment);
            }
            if (projectFragment != null)
                ft.hide(projectFragment);
            ft.show(homePageFragment);
            ft.commit();
            isCorrent = true;
        } else if (pos == 2) {
            tag1.setVisibility(View.INVISIBLE);
            tag2.setVisibility(View.VISIBLE);
            hotTextView.setTextColor(Color.parseColor("#2d2d2d"));
            projectTextView.setTextColor(Color.parseColor("#e02d28"));
            if (projectFragment == null) {
                projectFragment = new ProjectFragment();
                ft.add(R.id.fragment_container, projectFragment);
            }
            // homePageFragment is always set by this point, since initView has already called
            // showFragment(1).
            ft.hide(homePageFragment);
            ft.show(projectFragment);
            ft.commit();
            isCorrent = false;
        }
    }
}
