package com.ixreren.zcfoul.adapter;

import android.content.Context;

import com.ixreren.zcfoul.R;

/**
 * 视频行: a large cover with a play mark, title and time; a tap opens the article page.
 */
public class VestVideoAdapter extends HotAdapter {
    public VestVideoAdapter(Context context) {
        super(context, R.layout.vest_video_item);
    }
}
