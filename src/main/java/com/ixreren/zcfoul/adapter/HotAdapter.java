/*
 * Binds BannerBean.DataBean items to rows of picture, title and time. Each row opens
 * VestWapActivity with the item and isCollect 0. The public constructor uses vest_hot_item, and
 * subclasses pass their own layout, which must contain the three ids looked up in getView.
 */
package com.ixreren.zcfoul.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.VestWapActivity;
import com.ixreren.zcfoul.model.BannerBean;

import java.util.List;

/**
 * 小背心文章行 (头条、热门): picture, title and time. A tap opens the article page with its collect icon.
 * VestVideoAdapter and VestSpecialAdapter show the same rows in their own layouts.
 */
public class HotAdapter extends BaseAdapter {
    private List<BannerBean.DataBean> list;
    private Context context;
    /**
     * Row layout resource, fixed at construction. A layout without vest_item_img, vest_item_title
     * or vest_item_time makes findViewById return null for that view.
     */
    private int layout;

    public HotAdapter(Context context) {
        this(context, R.layout.vest_hot_item);
    }

    /**
     * Protected, so only subclasses and classes in this package can choose a different row layout.
     */
    protected HotAdapter(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    public void setListBeen(List<BannerBean.DataBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, layout, null);
            vh.img = (ImageView) convertView.findViewById(R.id.vest_item_img);
            vh.title = (TextView) convertView.findViewById(R.id.vest_item_title);
            vh.time = (TextView) convertView.findViewById(R.id.vest_item_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener captures this position's item. A recycled row gets a new
        // listener on each bind, which replaces the old one.
        final BannerBean.DataBean bean = list.get(position);
        if (Util.isOnMainThread()) {
            // The picture is requested only on the main thread. Otherwise a recycled row keeps its
            // previous picture.
            Glide.with(context).load(bean.getUrl_img()).placeholder(R.mipmap.loading_view).into(vh.img);
        }
        vh.title.setText(bean.getTitle());
        vh.time.setText(bean.getTimes());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item travels as an intent extra, so it has to be a Serializable or
                // Parcelable type for this putExtra overload to compile. isCollect is always 0
                // from these rows.
                context.startActivity(new Intent(context, VestWapActivity.class).putExtra("article_model", bean)
                        .putExtra("isCollect", 0));
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView title, time;
    }
}
