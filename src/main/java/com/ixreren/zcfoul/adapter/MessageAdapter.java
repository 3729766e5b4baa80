/*
 * Shows notification messages in a ListView and fills each row according to its type string. Types
 * "1" and "2" show the title, the status text and the article title in 《》 brackets, and type 2
 * adds the cause below. Type "3" shows the cause with one part highlighted, and tapping the cause
 * opens WrapActivity with the article id stored under "register_agreement_id". Any other type
 * shows the cause and the comment text. setList must be called before the ListView asks for the
 * count.
 */
package com.ixreren.zcfoul.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.WrapActivity;
import com.ixreren.zcfoul.model.MessageInfo;
import com.ixreren.zcfoul.utils.Utils;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private List<MessageInfo> list;
    private Context context;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public List<MessageInfo> getList() {
        return list;
    }

    public void setList(List<MessageInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Views are found once per inflated row and kept in the ViewHolder stored as the row's
        // tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.message_item, null);
            vh.article_tv = (TextView) convertView.findViewById(R.id.message_article_tv);
            vh.article_status = (TextView) convertView.findViewById(R.id.message_article_status);
            vh.reason = (TextView) convertView.findViewById(R.id.message_reason);
            vh.title = (TextView) convertView.findViewById(R.id.message_title);
            vh.time = (TextView) convertView.findViewById(R.id.message_time);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still carry the type-3 listener, so it is cleared before every bind
        // and set again only for type 3.
        vh.reason.setOnClickListener(null);
        if (list.get(position).getType().equals("1")) {
            vh.article_tv.setText(list.get(position).getTitle());
            vh.article_status.setText(list.get(position).getRed());
            // Type 1 hides the cause; the other types make it visible again, which reused rows
            // need.
            vh.reason.setVisibility(View.GONE);
            vh.title.setText("《" + list.get(position).getArticle_title() + "》");
        } else if (list.get(position).getType().equals("2")) {
            vh.article_tv.setText(list.get(position).getTitle());
            vh.article_status.setText(list.get(position).getRed());
            vh.reason.setVisibility(View.VISIBLE);
            vh.reason.setText(list.get(position).getCause());
            vh.title.setText("《" + list.get(position).getArticle_title() + "》");
        } else if (list.get(position).getType().equals("3")) {
            vh.reason.setVisibility(View.VISIBLE);
            vh.article_tv.setText(list.get(position).getTitle());
            vh.article_status.setText(list.get(position).getRed());
            SpannableString listString = null;
            String cause = list.get(position).getCause();
            // With no cause, listString stays null, and setText(null) leaves the TextView empty.
            if (cause==null||cause.equals("")){

            }else {
                listString = new SpannableString(cause);
                // The link runs from "用" to the next comma after it, ASCII or full-width; a cause
                // without them is shown plain.
                int start = cause.indexOf("用"), end = cause.replace('，', ',').indexOf(",", start);
                // For example, for "请查看用户协议，谢谢" start is 3 and end is 7, so "用户协议" is coloured.
                if (start >= 0 && end > start) {
                    // The span's onClick does nothing; it only colours and underlines its range,
                    // and taps are handled by the TextView listener set below.
                    listString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {

                        }
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.parseColor("#e02d28"));
                            ds.setUnderlineText(true);
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            vh.reason.setText(listString);
            vh.reason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, WrapActivity.class).putExtra("tag",1).putExtra("article_id",Utils.getSPString(context, "config", "register_agreement_id")));
                }
            });
            vh.title.setText("《" + list.get(position).getArticle_title() + "》");
        } else {
            vh.article_tv.setText(list.get(position).getTitle());
            vh.article_status.setText(list.get(position).getRed());
            vh.reason.setText(list.get(position).getCause());
            vh.reason.setVisibility(View.VISIBLE);
            // Other types show the comment content in place of the bracketed article title.
            vh.title.setText(list.get(position).getComment_content());//评论
        }
        vh.time.setText(list.get(position).getTime());

        return convertView;
    }


    class ViewHolder {
        TextView article_tv;
        TextView article_status;
        TextView reason;
        TextView title;
        TextView time;
    }
}
