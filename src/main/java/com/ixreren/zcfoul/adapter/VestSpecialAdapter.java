package com.ixreren.zcfoul.adapter;

import android.content.Context;

import com.ixreren.zcfoul.R;

/**
 * 图片行: a large picture with its title over it and the time; a tap opens the article page.
 */
public class VestSpecialAdapter extends HotAdapter {
    public VestSpecialAdapter(Context context) {
        super(context, R.layout.vest_special_item);
    }
}
