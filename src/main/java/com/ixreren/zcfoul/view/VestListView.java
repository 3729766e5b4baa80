package com.ixreren.zcfoul.view;

import android.content.Context;
import android.util.AttributeSet;

//The Vest hot list: an XListView whose callers implement its own IXListViewListener; more header
//views (the banner) go below the pull header with addHeaderView.
public class VestListView extends XListView {

    public VestListView(Context context) {
        super(context);
    }

    public VestListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VestListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface IXListViewListener extends XListView.IXListViewListener {
    }
}
