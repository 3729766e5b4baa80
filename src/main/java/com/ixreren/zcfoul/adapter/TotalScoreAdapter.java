/*
 * Lists scores as ranked rows, each showing its place, nickname and points. The caller must call
 * setList before the adapter is attached, because getCount reads the list with no null check. The
 * list's order is the ranking, since the place shown comes only from the row index.
 */
package com.ixreren.zcfoul.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.model.TotalScore;

import java.util.List;

public class TotalScoreAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<TotalScore.DataBean> list;

    public List<TotalScore.DataBean> getList() {
        return list;
    }

    public void setList(List<TotalScore.DataBean> list) {
        this.list = list;
    }

    public TotalScoreAdapter(Context c) {
        context = c;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return list.size();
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
        if (convertView == null){
            vh = new ViewHolder();
            // Inflating with the parent and false picks up the parent's layout parameters without
            // adding the view twice.
            convertView = inflater.inflate(R.layout.vest_total_score_item,parent,false);
            vh.score = (TextView) convertView.findViewById(R.id.score_tv);
            vh.name = (TextView) convertView.findViewById(R.id.name_tv);
            vh.rank = (TextView) convertView.findViewById(R.id.rank_tv);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The place is the index plus one, so index 0 shows "第1名".
        vh.rank.setText("第"+(position+1)+"名");
        vh.name.setText(list.get(position).getNickname());
        vh.score.setText(list.get(position).getIntegral()+"分");
        return convertView;
    }

    private class ViewHolder{
        private TextView rank;
        private TextView name;
        private TextView score;
    }
}
