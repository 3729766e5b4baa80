/*
 * Shows article entries in a ListView: author avatar, cover image, title, time, praise and comment
 * counts, and a follow button. The list must be set through setList before the ListView asks for
 * getCount, which reads its size. Following lives only in the HomeListInfo models. Tapping follow
 * sets the flag at once, while unfollowing first asks for confirmation in an AlertDialog, and both
 * redraw every row through notifyDataSetChanged. A constructor tag of 1 hides the follow button
 * and makes a row tap open article details instead of the author's expert page.
 */
package com.ixreren.zcfoul.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.ArticleDetailsActivity;
import com.ixreren.zcfoul.activity.ExpertDetailsActivity;
import com.ixreren.zcfoul.model.HomeListInfo;
import com.ixreren.zcfoul.utils.GlideCircleTransform;
import com.ixreren.zcfoul.utils.ScreenUtils;

import java.util.List;

public class HomeListAdapter extends BaseAdapter {
    private List<HomeListInfo> list;
    private Context context;
    /**
     * Mode flag; only the value 1 changes behaviour, and the one-argument constructor leaves it at
     * 0.
     */
    private int tag;

    public HomeListAdapter(Context context) {
        this.context = context;
    }

    public HomeListAdapter(int tag, Context context) {
        this.tag = tag;
        this.context = context;
    }

    public List<HomeListInfo> getList() {
        return list;
    }

    public void setList(List<HomeListInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Items and ids are not exposed: getItem returns null and getItemId returns 0 for every
     * position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Views are looked up once per inflated row and cached in a ViewHolder stored as the row's
        // tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.attention_lv_item, null);
            vh.name = (TextView) convertView.findViewById(R.id.home_title_tv);
            vh.home_time = (TextView) convertView.findViewById(R.id.home_time);
            vh.title = (TextView) convertView.findViewById(R.id.home_contents);
            vh.praise = (TextView) convertView.findViewById(R.id.praise_points);
            vh.comment = (TextView) convertView.findViewById(R.id.comments);
            vh.attention_tv = (TextView) convertView.findViewById(R.id.attention_tv);
            vh.attention_ll = (LinearLayout) convertView.findViewById(R.id.attention_ll);
            vh.expert_ll = (LinearLayout) convertView.findViewById(R.id.expert_ll);
            vh.img_jia = (ImageView) convertView.findViewById(R.id.jia_img);
            vh.home_img = (ImageView) convertView.findViewById(R.id.home_img);
            vh.home_head_img = (ImageView) convertView.findViewById(R.id.home_head_img);
            // Cover height scales with screen height at 450 per 1920 pixels, so a 1920-pixel
            // screen gives 450 and a 1280-pixel one gives 300, and the width fills the screen.
            // This is set only when a row is inflated; reused rows keep it.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.home_img.getLayoutParams();
            lp.height = ScreenUtils.getScreenHeight(context) * 450 / 1920;
            lp.width = ScreenUtils.getScreenWidth(context);
            vh.home_img.setLayoutParams(lp);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // An empty cover URL hides the cover image. Visibility is set in both branches because
        // rows are reused.
        if (list.get(position).getCover_url().equals("")){
            vh.home_img.setVisibility(View.GONE);
        }else {
            vh.home_img.setVisibility(View.VISIBLE);
        }
        // Images load only on the main thread; the avatar is circle-cropped, and the cover shows a
        // loading picture until it arrives.
        if (Util.isOnMainThread()) {
            Glide.with(context).load(list.get(position).getUrl_head()) .placeholder(R.mipmap.default_head).bitmapTransform(new GlideCircleTransform(context)).into(vh.home_head_img);
            Glide.with(context).load(list.get(position).getCover_url())
                    .placeholder(R.mipmap.loading_view)
                    .into(vh.home_img);
        }
        vh.name.setText(list.get(position).getNickname());
        vh.title.setText(list.get(position).getTitle());
        vh.home_time.setText(list.get(position).getTime());
        vh.praise.setText(list.get(position).getPraise_num() + " 点赞");
        vh.comment.setText(list.get(position).getComment_num() + " 评论");
        // With tag 1 the follow button is hidden. Nothing makes it visible again, which is
        // consistent because tag is fixed for the adapter.
        if (tag == 1) {
            vh.attention_ll.setVisibility(View.GONE);
        }
        // The follow button's icon, text, background and color are set in both branches, so a
        // reused row never keeps another entry's state.
        if (list.get(position).isAttention()) {
            vh.img_jia.setVisibility(View.GONE);
            vh.attention_tv.setText("已关注");
            vh.attention_ll.setBackgroundResource(R.drawable.attention_corners_bcg2);
            vh.attention_tv.setTextColor(Color.parseColor("#999999"));
        } else {
            vh.img_jia.setVisibility(View.VISIBLE);
            vh.attention_tv.setText("关注");
            vh.attention_ll.setBackgroundResource(R.drawable.attention_corners_bcg1);
            vh.attention_tv.setTextColor(Color.parseColor("#E02D28"));
        }
        // Tapping a followed entry asks before unfollowing, and tapping an unfollowed one follows
        // at once. Only the model changes, then the whole list is redrawn.
        vh.attention_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).isAttention()) {
                    showExitDialog(position);
                } else {
                    list.get(position).setAttention(true);
                    notifyDataSetChanged();
                }
            }
        });
        // With tag 1 the row opens article details with both the author and article ids; otherwise
        // it opens the expert page with the author id.
        vh.expert_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tag != 1) {
                    context.startActivity(new Intent(context, ExpertDetailsActivity.class).putExtra("author_id", list.get(position).getAuthor_id()));
                } else {
                    context.startActivity(new Intent(context, ArticleDetailsActivity.class).putExtra("author_id", list.get(position).getAuthor_id()).putExtra("article_id", list.get(position).getArticle_id()));
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView home_time;
        TextView title;
        TextView praise;
        TextView comment;
        TextView attention_tv;
        LinearLayout attention_ll;
        ImageView img_jia;
        ImageView home_img;
        ImageView home_head_img;
        LinearLayout expert_ll;
    }

    /**
     * Confirms unfollowing the entry at position. Only the positive button clears its flag and
     * redraws; the neutral button just closes the dialog.
     */
    private void showExitDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定取消关注吗？");
        builder.setTitle("友情提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                list.get(position).setAttention(false);
                notifyDataSetChanged();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //如果这个方法中不做任何处理，在点击此按钮的时候，对话框也会被关闭
            }
        });
        AlertDialog exitDialog = builder.create();
        exitDialog.show();
    }


}
