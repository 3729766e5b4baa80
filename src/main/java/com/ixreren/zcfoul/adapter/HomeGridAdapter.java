/*
 * Binds HomeListInfo items to grid cells, each with a circular avatar and a nickname. Cells are
 * recycled through a ViewHolder kept in each view's tag. setList only swaps the reference, so the
 * owner must call notifyDataSetChanged itself.
 */
package com.ixreren.zcfoul.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.model.HomeListInfo;
import com.ixreren.zcfoul.utils.GlideCircleTransform;

import java.util.List;

/**
 * Grid cells of the home expert list (author_list): round avatar and nickname. The fragment
 * handles the cell click.
 */
public class HomeGridAdapter extends BaseAdapter {
    /**
     * Null until setList is called. getCount then reports zero and the grid stays empty.
     */
    private List<HomeListInfo> list;
    private Context context;

    public HomeGridAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<HomeListInfo> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A recycled cell already carries its holder in the tag, so inflation and the findViewById
        // calls happen only for new cells.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.home_grid_item, null);
            vh.head = (ImageView) convertView.findViewById(R.id.grid_head_iv);
            vh.name = (TextView) convertView.findViewById(R.id.grid_name_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The avatar is requested only on the main thread. Otherwise the load is skipped and a
        // recycled cell keeps the avatar of the item it showed before.
        if (Util.isOnMainThread()) {
            Glide.with(context).load(list.get(position).getUrl_head()).placeholder(R.mipmap.default_head).bitmapTransform(new GlideCircleTransform(context)).into(vh.head);
        }
        // The nickname is set on every bind, so recycled cells never show a previous item's name.
        vh.name.setText(list.get(position).getNickname());
        return convertView;
    }

    class ViewHolder {
        ImageView head;
        TextView name;
    }
}
