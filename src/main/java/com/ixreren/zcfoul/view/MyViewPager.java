/*
 * A plain ViewPager subclass that adds no behaviour, only the constructors used from code and from
 * XML layouts.
 */
package com.ixreren.zcfoul.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

//ViewPager of the Vest focus screen's tabs
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
