/*
 * Binds a row of days to cells that show the weekday and the day of the month. The cell at
 * selectedPosition is drawn red and bold, and a selected cell for today shows an image in place of
 * its number. Any day whose count is 0 is drawn grey last, so this overrides the selection
 * colours, and isEnabled keeps such a day from being clicked.
 */
package com.ixreren.zcfoul.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.model.Schedule_Calendar;

import java.util.List;

/**
 * Adapter for a row of days. The item at selectedPosition is drawn as selected, and days with a
 * count of 0 are greyed and disabled.
 */
public class DateAdapter extends BaseAdapter {
    private Context context;
    private List<Schedule_Calendar> list;
    /**
     * Until upDate is called, the sixth item (index 5) is drawn as selected.
     */
    private int selectedPosition = 5;
    public DateAdapter(Context context, List<Schedule_Calendar> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // A count of 0 disables the cell, so the list ignores taps on it. All other days fall back
        // to BaseAdapter's default.
        if (list.get(position).getNum() == 0){
            return false;
        }
        return super.isEnabled(position);
    }

    public void upDate(int position) {
        // Only the index is stored here. The caller must refresh the view, for example with
        // notifyDataSetChanged, before the new selection shows.
        selectedPosition = position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.foot_date_item, null);
            vh.tv = (TextView) convertView.findViewById(R.id.week_gv);
            vh.tv1 = (TextView) convertView.findViewById(R.id.date_gv);
            vh.img = (ImageView) convertView.findViewById(R.id.today_gv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.tv.setText("周" + list.get(position).getWeek());
        // The date must have at least three parts separated by "-", and the third part is shown. A
        // value such as "yyyy-MM-dd" shows "dd".
        String[] date = list.get(position).getDate().split("-");
        vh.tv1.setText(date[2]);
        // Every cell shows its number until the selected-today branch swaps in the image, so a
        // cell that was drawn as today shows its number again.
        vh.tv1.setVisibility(View.VISIBLE);
        vh.img.setVisibility(View.GONE);
        // 判断被选中了哪一个item
        if (position == selectedPosition) {
            if (list.get(position).getIs_today() == 1){
                // For today, the red bold weekday sits above the image, and the hidden number
                // keeps whatever colour it had.
                vh.tv.setTextColor(Color.RED);
                vh.tv1.setVisibility(View.GONE);
                vh.img.setVisibility(View.VISIBLE);
                TextPaint tp=vh.tv.getPaint();
                tp.setFakeBoldText(true);
            }else {
                vh.tv.setTextColor(Color.RED);
                vh.tv1.setTextColor(Color.RED);
                TextPaint tp=vh.tv.getPaint();
                tp.setFakeBoldText(true);
                TextPaint tp2=vh.tv1.getPaint();
                tp2.setFakeBoldText(true);
            }

        } else {
            // Unselected cells reset colour and boldness explicitly, because a recycled view may
            // still carry a previous cell's selected style.
            vh.tv.setTextColor(Color.BLACK);
            vh.tv1.setTextColor(Color.BLACK);
            TextPaint tp=vh.tv.getPaint();
            tp.setFakeBoldText(false);
            TextPaint tp2=vh.tv1.getPaint();
            tp2.setFakeBoldText(false);
        }
        if (list.get(position).getNum() == 0){
            // This runs after the selection branch, so a day with a count of 0 is grey even when
            // it is selected.
            vh.tv.setTextColor(Color.parseColor("#cecece"));
            vh.tv1.setTextColor(Color.parseColor("#cecece"));
        }
        return convertView;
    }

    public class ViewHolder {
        TextView tv;
        TextView tv1;
        ImageView img;
    }
}
