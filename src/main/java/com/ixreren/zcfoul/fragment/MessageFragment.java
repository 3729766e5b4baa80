package com.ixreren.zcfoul.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseFragment;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.MyData;

/**
 * 消息: "动态" (DynamicFragment) and "通知" (InformationFragment, added on its first use), switched
 * with hide/show. Each time the 动态 list comes into view it reloads once: through event 1007 when
 * the tab is shown again, through its own onHiddenChanged after 通知 was shown (event 1008).
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener {
    /** The message lists on screen (the tab's or the message centre's): the static red-dot methods reach its dots. */
    private static MessageFragment current;
    private View dynamic_dot, notice_dot;
    private TextView dynamic_tv, notice_tv;
    private View dynamic_tag, notice_tag;
    private DynamicFragment dynamicFragment;
    private InformationFragment informationFragment;
    private boolean isDynamic = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        dynamic_tv = (TextView) view.findViewById(R.id.dynamic_tv);
        notice_tv = (TextView) view.findViewById(R.id.notice_tv);
        dynamic_tag = view.findViewById(R.id.dynamic_tag);
        notice_tag = view.findViewById(R.id.notice_tag);
        dynamic_dot = view.findViewById(R.id.dynamic_dot);
        notice_dot = view.findViewById(R.id.notice_dot);
        dynamic_tv.setOnClickListener(this);
        notice_tv.setOnClickListener(this);
        dynamicFragment = new DynamicFragment();
        getChildFragmentManager().beginTransaction().add(R.id.message_container, dynamicFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        current = this;
        ifShowDynamic();
        ifShowInformation();
    }

    /**
     * 是否显示动态红点
     */
    public static void ifShowDynamic() {
        if (current != null) {
            current.dynamic_dot.setVisibility(MyData.is_dynamic_red ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 是否显示通知红点
     */
    public static void ifShowInformation() {
        if (current != null) {
            current.notice_dot.setVisibility(MyData.is_information_red ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dynamic_tv:
                select(true);
                break;
            case R.id.notice_tv:
                select(false);
                break;
        }
    }

    private void select(boolean dynamic) {
        if (dynamic == isDynamic) {
            return;
        }
        isDynamic = dynamic;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (dynamic) {
            MyData.is_dynamic_red = false;
            ft.hide(informationFragment).show(dynamicFragment);
        } else {
            //DynamicFragment reloads the next time it is shown
            EventBusUtils.sendEvent(new EventBusEvent<String>(1008));
            MyData.is_information_red = false;
            if (informationFragment == null) {
                informationFragment = new InformationFragment();
                ft.add(R.id.message_container, informationFragment);
            }
            ft.hide(dynamicFragment).show(informationFragment);
        }
        ft.commit();
        dynamic_tv.setTextColor(Color.parseColor(dynamic ? "#e02d28" : "#2d2d2d"));
        notice_tv.setTextColor(Color.parseColor(dynamic ? "#2d2d2d" : "#e02d28"));
        dynamic_tag.setVisibility(dynamic ? View.VISIBLE : View.INVISIBLE);
        notice_tag.setVisibility(dynamic ? View.INVISIBLE : View.VISIBLE);
        ifShowDynamic();
        ifShowInformation();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //the message tab is shown again (MainActivity has cleared the dynamic flag)
        if (!hidden && isDynamic) {
            EventBusUtils.sendEvent(new EventBusEvent<String>(1007));
            ifShowDynamic();
        }
    }
}
