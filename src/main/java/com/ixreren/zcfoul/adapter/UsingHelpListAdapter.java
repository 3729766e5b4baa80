/*
 * Lists ArticleList.DataBean titles. Each row starts WrapActivity with that item's article_id,
 * which WrapActivity reads to fetch and show the article. No holder is kept, so the title view is
 * looked up again on every bind.
 */
package com.ixreren.zcfoul.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.WrapActivity;
import com.ixreren.zcfoul.model.ArticleList;

import java.util.List;

/**
 * Help article rows (article_list type 3): the title; a tap opens the article in WrapActivity.
 */
public class UsingHelpListAdapter extends BaseAdapter {
    private List<ArticleList.DataBean> list;
    private Context context;

    public UsingHelpListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference only. A null list counts as empty, and the owner must notify the list
     * view itself.
     */
    public void setListData(List<ArticleList.DataBean> list) {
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
        // Rows are reused when offered, but without a holder the title TextView is found by id on
        // each call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.using_help_item, null);
        }
        ((TextView) convertView.findViewById(R.id.help_title_tv)).setText(list.get(position).getTitle());
        // A new listener replaces the previous one on each bind. It reads the list when clicked,
        // so a list swapped after the bind is indexed by the same position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, WrapActivity.class).putExtra("article_id", list.get(position).getArticle_id()));
            }
        });
        return convertView;
    }
}
