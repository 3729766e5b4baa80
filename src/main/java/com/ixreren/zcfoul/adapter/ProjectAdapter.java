/*
 * Binds HomeListInfo topics to rows with a cover picture and a title, recycling rows through a
 * ViewHolder in the view tag. No row listener is set here, so clicks go to the list's item
 * listener.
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

import java.util.List;

/**
 * Topic rows (special_photo): cover picture and title. The fragment handles the row click.
 */
public class ProjectAdapter extends BaseAdapter {
    /**
     * Same model class as the home grid, but only the special cover URL and the title are read
     * from it.
     */
    private List<HomeListInfo> list;
    private Context context;

    public ProjectAdapter(Context context) {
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
        // Inflation and view lookups happen only when no recycled row is offered.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.project_item, null);
            vh.cover = (ImageView) convertView.findViewById(R.id.project_cover_iv);
            vh.title = (TextView) convertView.findViewById(R.id.project_title_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The cover is requested only on the main thread. Otherwise a recycled row keeps the cover
        // it showed before.
        if (Util.isOnMainThread()) {
            Glide.with(context).load(list.get(position).getSpecial_cover_url()).placeholder(R.mipmap.loading_view).into(vh.cover);
        }
        // The title is set on every bind, whatever thread the call came from.
        vh.title.setText(list.get(position).getTitle());
        return convertView;
    }

    class ViewHolder {
        ImageView cover;
        TextView title;
    }
}
