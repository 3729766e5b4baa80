package com.ixreren.zcfoul.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.VestMatchDetailActivity;
import com.ixreren.zcfoul.model.Schedule_Calendar;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists football matches, one row per match, with date, kickoff time, teams, logos, score and
 * status. setListBeen takes the caller's list and removes every match in state "4" from it before
 * any row is bound. getView fills a recycled row by state: "1" shows VS, and "2" and "3" show the
 * score with a half-time or status label. Rows open VestMatchDetailActivity only when the adapter
 * was built with type 1.
 */
public class VestFootballMatchAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    List<Schedule_Calendar> listBeen = new ArrayList<>();
    Context context;
    private int type;
    public VestFootballMatchAdapter(Context context,int type) {
        // With a null context no inflater is created, so getView cannot inflate rows.
        if (context != null) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }
        this.type = type;
    }

    public List<Schedule_Calendar> getListBeen() {
        return listBeen;
    }

    public void setListBeen(List<Schedule_Calendar> listBeen) {
        // The caller's own list is stored and then changed in place, so the caller sees the state
        // 4 matches removed as well.
        this.listBeen = listBeen;
        // State 4 matches are not listed. They leave the list here, before any row is bound, so
        // the count the list view has read stays true while it draws.
        for (int i = listBeen.size() - 1; i >= 0; i--) {
            if (listBeen.get(i).getMatch_state().equals("4")) {
                listBeen.remove(i);
            }
        }
    }

    @Override
    public int getCount() {
        return listBeen.size();
    }

    @Override
    public Object getItem(int position) {
        return listBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.football_match_item, viewGroup, false);
            holder.week =  (TextView) convertView.findViewById(R.id.week_tv);
            holder.type = (TextView) convertView.findViewById(R.id.type_tv);
            holder.begin_time = (TextView) convertView.findViewById(R.id.stop_time);
            holder.homeName = (TextView) convertView.findViewById(R.id.home_tv);
            holder.guestName = (TextView) convertView.findViewById(R.id.guest_tv);
            holder.date = (TextView) convertView.findViewById(R.id.date_tv);
            holder.score = (TextView) convertView.findViewById(R.id.score_tv);
            holder.state = (TextView) convertView.findViewById(R.id.state_tv);
            holder.homeImageView = (ImageView) convertView.findViewById(R.id.home_iv);
            holder.guestImageView = (ImageView) convertView.findViewById(R.id.guest_iv);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
            holder.buyed = (ImageView) convertView.findViewById(R.id.have_buy_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new listener is set on each bind, so a recycled row opens the match now shown in it
        // and not the one it was first made for.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 1 opens the detail screen. It passes the match id, class and handicap
                // and sets both type and t to 1. With any other type the tap does nothing.
                if (type == 1){
                    context.startActivity(new Intent(context, VestMatchDetailActivity.class)
                            .putExtra("match_id", listBeen.get(position).getSchedule_id())
                            .putExtra("match_class", listBeen.get(position).getSclass())
                            .putExtra("concede",listBeen.get(position).getConcede())
                            .putExtra("type",1)
                            .putExtra("t",1)
                    );
                }

            }
        });
        // The purchased badge is hidden on every bind, so a recycled row never keeps it.
        holder.buyed.setVisibility(View.INVISIBLE);

         String matchTime = listBeen.get(position).getMatch_time();
        holder.week.setText(listBeen.get(position).getSerial_num());
        holder.type.setText(listBeen.get(position).getSclass());
        // The match time must have at least 10 characters. The first ten are shown as the date and
        // the rest, including any leading space, as the time.
        holder.begin_time.setText(matchTime.substring(10));
        holder.homeName.setText(listBeen.get(position).getHome_team());
        holder.guestName.setText(listBeen.get(position).getGuest_team());
        holder.date.setText(matchTime.substring(0,10));

        String state = listBeen.get(position).getMatch_state();
        if (state.equals("1")){
            holder.score.setText("VS");
            holder.state.setText("未开赛");
        }
        if (state.equals("2")){
            holder.score.setText(listBeen.get(position).getScore());
            // A half-time score of "-" means there is no half-time result, so a plain status is
            // shown. Otherwise the half-time score follows "半".
            if (listBeen.get(position).getHalf_score().equals("-")){
                holder.state.setText("进行中");
            }else {
                holder.state.setText("半" + listBeen.get(position).getHalf_score());
            }
        }
        if (state.equals("3")){
            holder.score.setText(listBeen.get(position).getScore());

            if (listBeen.get(position).getHalf_score().equals("-")){
                holder.state.setText("已结束");
            }else {
                holder.state.setText("半" + listBeen.get(position).getHalf_score());
            }
        }
        // The images load through the shared ImageLoader, which binds each URL to the row's
        // current ImageView.
        ImageLoader.getInstance().displayImage(listBeen.get(position).getUrl_home(), holder.homeImageView);
        ImageLoader.getInstance().displayImage(listBeen.get(position).getUrl_guest(), holder.guestImageView);
        return convertView;
    }

    private class ViewHolder {
        TextView week,type, begin_time, homeName, guestName, date,score,state;
        LinearLayout ll;
        ImageView homeImageView,guestImageView,buyed;
    }


}
