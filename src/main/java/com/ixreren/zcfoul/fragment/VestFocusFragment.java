/*
 * Builds a three-tab pager whose titles come from initView and whose pages come from setFragment,
 * both held in lists. The tab layout is then bound to the pager, so tabs and swipes stay in step.
 */
package com.ixreren.zcfoul.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidkun.xtablayout.XTabLayout;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.adapter.ViewpagerAdapter;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class VestFocusFragment extends BaseFragment {

    private MyViewPager viewPager;
    private XTabLayout mTabLayout;
    private List<String> list = new ArrayList<>();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vest_focus_fragment_layout, null);
        // Title order must match setFragment's order: 0 is VestHotFragment, 1 VestVideoFragment, 2
        // VestSpecialFragment.
        list.add("热门");
        list.add("视频");
        list.add("图片");

        mTabLayout = (XTabLayout) root.findViewById(R.id.id_tablayout);
        viewPager = (MyViewPager) root.findViewById(R.id.id_vp);
        ViewpagerAdapter adapter = new ViewpagerAdapter(getChildFragmentManager(), setFragment(), list);
        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);
        return root;
    }

    /**
     * Creates new fragment instances on each call, in the same order as the tab titles.
     */
    private List<Fragment> setFragment() {
        List<Fragment> list_fragment = new ArrayList<>();
        VestHotFragment hotFragment = new VestHotFragment();
        VestVideoFragment vestVideoFragment = new VestVideoFragment();
        VestSpecialFragment specialFragment = new VestSpecialFragment();
        list_fragment.add(hotFragment);
        list_fragment.add(vestVideoFragment);
        list_fragment.add(specialFragment);
        return list_fragment;
    }

}
