/*
 * Binds MessageInfo items to notice rows showing title, content and time, reusing rows through a
 * holder in the view tag. It sets no click listener, so item clicks reach the list's own item
 * listener.
 */
package com.ixreren.zcfoul.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.model.MessageInfo;

import java.util.List;

/**
 * Notice rows (message_inform): title, content and time. The fragment handles the row click.
 */
public class NoticeAdapter extends BaseAdapter {
    private List<MessageInfo> list;
    private Context context;

    public NoticeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the reference without notifying, so call notifyDataSetChanged afterwards. getCount
     * treats a null list as empty.
     */
    public void setList(List<MessageInfo> list) {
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
        // Only new rows are inflated and searched for their three TextViews; recycled rows reuse
        // the holder from their tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.notice_item, null);
            vh.title = (TextView) convertView.findViewById(R.id.notice_title_tv);
            vh.content = (TextView) convertView.findViewById(R.id.notice_content_tv);
            vh.time = (TextView) convertView.findViewById(R.id.notice_time_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // All three texts are set on every bind, so a recycled row never keeps another notice's
        // title, content or time.
        vh.title.setText(list.get(position).getTitle());
        vh.content.setText(list.get(position).getContent());
        vh.time.setText(list.get(position).getTime());
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
    }
}
