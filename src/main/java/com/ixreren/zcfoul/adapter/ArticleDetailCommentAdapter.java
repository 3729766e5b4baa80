/*
 * Binds article comment rows: name, time, text, praise count and icon, a report link, and a round
 * avatar loaded with Glide. Tapping the icon of an unpraised comment sends a praise request; on
 * status 0 the matching item in listData is updated and every row redrawn. Status 3 clears the
 * login and opens an offline dialog guarded by an "off_line" flag, status 6 clears the login,
 * opens LoginActivity and posts an EventBus event, and other statuses show the server message.
 * listData is the very list given to setListData, so the adapter and its caller share it.
 */
package com.ixreren.zcfoul.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.activity.ReportActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.CommentList;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.model.RegisterInfo;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.GlideCircleTransform;
import com.ixreren.zcfoul.utils.ToastUtils;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 文章评论adapter
 */

public class ArticleDetailCommentAdapter extends BaseAdapter {
    /**
     * Used for inflating, toasts, preferences and starting activities; showOfflineDialog replaces
     * it with the context it is given.
     */
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount returns 0 before setListData is called.
     */
    private List<CommentList.DataBean> listData = new ArrayList<>();
    private AsyncHttpClient client = Utils.getClient();

    // 下线提示框
    private Dialog dialogs;

    public ArticleDetailCommentAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public List<CommentList.DataBean> getListData() {
        return listData;
    }

    /**
     * Does not refresh the rows; the caller must call notifyDataSetChanged afterwards.
     */
    public void setListData(List<CommentList.DataBean> listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items move.
        return position;
    }

    /**
     * Reuses rows through the ViewHolder stored as the view tag. Every holder field and listener
     * is set again on each call, because a recycled row still carries the values of the comment it
     * showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout parameters on the row's root are not applied
            // from the list.
            convertView = inflater.inflate(R.layout.comment_lv, null);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.content_tv);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.user_name);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.time_tv);
            holder.headImageView = (ImageView) convertView.findViewById(R.id.head_iv);
            holder.praiseImageView = (ImageView) convertView.findViewById(R.id.comment_praise_iv);
            holder.praiseNumTextView = (TextView) convertView.findViewById(R.id.praise_num_tv);
            holder.reportTextView = (TextView) convertView.findViewById(R.id.report_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTextView.setText(listData.get(position).getNickname());

        /******* 判断是否已赞这条评论 *******/
        if (listData.get(position).is_praise()) {
            // Both branches set the icon and color so a recycled row never keeps the look of
            // another comment.
            holder.praiseImageView.setImageResource(R.mipmap.comment_praise_yes);
            holder.praiseNumTextView.setTextColor(Color.parseColor("#e02d28"));
        } else {
            holder.praiseImageView.setImageResource(R.mipmap.comment_praise_no);
            holder.praiseNumTextView.setTextColor(Color.parseColor("#999999"));
        }

        /******* 点赞 *******/
        holder.praiseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /******* 已点赞就不用点了 *******/
                if (!listData.get(position).is_praise()) {
                    // The listener is replaced on each bind, so position and holder always belong
                    // to the comment this row shows now.
                    praiseComment(position, listData.get(position).getComment_id(), holder.praiseImageView, holder.praiseNumTextView);
                }
            }
        });

        /******* 举报评论 *******/
        holder.reportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the comment id as the "comment_id" extra for the report screen.
                mContext.startActivity(new Intent(mContext, ReportActivity.class)
                        .putExtra("comment_id", listData.get(position).getComment_id()));
            }
        });

        holder.contentTextView.setText(listData.get(position).getContent());

        holder.timeTextView.setText(listData.get(position).getTime());
        holder.praiseNumTextView.setText(listData.get(position).getPraise_num() + "");

        // Glide is called only from the main thread; off it the avatar is left as it is.
        if (Util.isOnMainThread()) {
            // Shows default_head while loading, default_head_img if loading fails, then fades the
            // round avatar in over 500 ms.
            Glide.with(mContext)
                    .load(listData.get(position).getUrl_head())
                    .bitmapTransform(new GlideCircleTransform(mContext))
                    .placeholder(R.mipmap.default_head)
                    .error(R.mipmap.default_head_img)
                    .crossFade(500)
                    .into(holder.headImageView);
        }

        return convertView;
    }

    class ViewHolder {
        TextView contentTextView;   //评论内容
        TextView nameTextView;      //姓名
        TextView timeTextView;      //时间
        ImageView headImageView;    //头像
        ImageView praiseImageView;  //点赞小图标
        TextView praiseNumTextView; //点赞个数
        TextView reportTextView;    //举报
    }

    /**
     * @param pos
     * @param id 评论id
     * @param imageView 点赞小图标
     * @param numTextView 点赞个数
     */
    private void praiseComment(final int pos, String id, final ImageView imageView, final TextView numTextView) {
        // Blocks repeat taps while the request runs; onFinish makes the icon clickable again after
        // success or failure.
        imageView.setClickable(false);
        String url = HTTPURL.comment_praise + Utils.getPublicParameter(mContext) + "&comment_id=" + id;
        client.get(url, new TextHttpResponseHandler(){
            // A failed request shows nothing; the icon is only made clickable again.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RegisterInfo data = JSON.parseObject(responseString, RegisterInfo.class);
                if (data.getStatus() == 0) {
                    Toast.makeText(mContext, "点赞成功", Toast.LENGTH_SHORT).show();
                    // The new count is read from the list item, not the shown text: the row may
                    // show another comment by now. For example "12" becomes 13.
                    int num = Integer.parseInt(listData.get(pos).getPraise_num());
                    num ++;
                    // The list item is updated and the rows are drawn again from it, so the row
                    // showing this comment gets the praised icon and the new count.
                    listData.get(pos).setPraise_num(num + "");
                    listData.get(pos).setIs_praise(true);
                    notifyDataSetChanged();
                } else if (data.getStatus() == 3) {
                    // Status 3 means the session was taken over; the dialog shows when and on
                    // which device.
                    showOfflineDialog(mContext, data.getLast_login_time(), data.getDevice_name());
                } else if (data.getStatus() == 6) {
                    ToastUtils.showToastLong(mContext, "账户被封停，无法使用，请联系客服。");
                    /*********** 后台封停，清空本地登录信息 ***********/
                    Utils.exitLogin(mContext);
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    // Posts an EventBusEvent with code 1013 through EventBusUtils after opening
                    // the login screen.
                    EventBusUtils.sendEvent(new EventBusEvent<Integer>(1013));
                } else {
                    Toast.makeText(mContext, data.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both onSuccess and onFailure.
                imageView.setClickable(true);
            }
        });
    }

    /********** 显示下线提示框 **********/
    public void showOfflineDialog(Context context, String lastLoginTime, String deviceName) {
        // Replacing mContext here also changes the context later rows and clicks use.
        mContext = context;

        /*********** 清空本地登录信息 ************/
        Utils.exitLogin(mContext);

        // The "off_line" flag lets only one offline dialog open at a time. Any dismissal clears
        // it: the close icon, back or an outside touch.
        if (!Utils.getBoolean(mContext, "off_line", "off_line")) {
            Utils.setBoolean(mContext, "off_line", true, "off_line");
            dialogs = new Dialog(mContext, R.style.mask_dialog);
            View view = View.inflate(mContext, R.layout.offline_dialog, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            // lastLoginTime and deviceName are put into the markup as they come, between grey and
            // dark font tags.
            String s = "<font color='#666666'>您的账号已于</font><font color='#3d3d3d'>" + lastLoginTime + "</font>" +
                    "<font color='#666666'>,在</font><font color='#3d3d3d'>" + deviceName + "</font>" +
                    "<font color='#666666'>进行登录，您已被迫下线。如非您本人操作，请立即修改密码，防止被盗用。</font>";
            textView.setText(Html.fromHtml(s));
            Window window = dialogs.getWindow();
            //设置是否响应外部点击事件
            dialogs.setCanceledOnTouchOutside(true);
            dialogs.setCancelable(true);
            // 设置显示窗口背景透明
            window.setBackgroundDrawable(new ColorDrawable());
            ImageView close_img = (ImageView) view.findViewById(R.id.dialog_close);
            // The dialog shows the inflated view through its window, with the transparent
            // background set above.
            window.setContentView(view);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            close_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon clears the flag and opens LoginActivity; Back or an outside
                    // touch only dismisses, with the listener below clearing the flag.
                    if (dialogs != null) {
                        dialogs.dismiss();
                        Utils.setBoolean(mContext, "off_line", false, "off_line");
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                }
            });
            dialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Utils.setBoolean(mContext, "off_line", false, "off_line");
                }
            });
            // dialogs was just created, so only the isShowing check can stop show() here.
            if (dialogs != null && !dialogs.isShowing()) {
                dialogs.show();
            }
        }
    }
}
