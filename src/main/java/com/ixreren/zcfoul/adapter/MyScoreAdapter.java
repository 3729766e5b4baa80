/*
 * Turns MyScore.DataBean entries into rows showing a time and a score with the suffix "分". Rows
 * are recycled through a private holder in the view tag. Unlike the other adapters, it keeps a
 * LayoutInflater and inflates against the parent.
 */
package com.ixreren.zcfoul.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.model.MyScore;

import java.util.List;

/**
 * 我的成绩: one row per quiz, its time and score.
 */
public class MyScoreAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MyScore.DataBean> list;

    public MyScoreAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the reference. The caller refreshes the list view, and a null list counts as
     * empty in getCount.
     */
    public void setList(List<MyScore.DataBean> list) {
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
        if (convertView == null) {
            vh = new ViewHolder();
            // Passing parent with attachToRoot false applies the row root's layout_ attributes
            // without adding the row to the parent; the list adds it itself.
            convertView = inflater.inflate(R.layout.vest_my_score_item, parent, false);
            vh.time = (TextView) convertView.findViewById(R.id.time_tv);
            vh.score = (TextView) convertView.findViewById(R.id.score_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.time.setText(list.get(position).getTime());
        // The integral value is concatenated with the suffix, so a value of 80 shows as "80分".
        vh.score.setText(list.get(position).getIntegral() + "分");
        return convertView;
    }

    private class ViewHolder {
        private TextView time;
        private TextView score;
    }
}
