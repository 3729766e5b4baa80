/*
 * Runs a RecyclerView of comments on an article, with an optional header view at position 0, and
 * lets the user praise or report a comment. Rows are bound from listData. A praise tap sends a GET
 * request through the shared AsyncHttpClient. On a status-0 reply it raises the count and sets the
 * praised flag in the model, then rebinds every row. Other statuses show the offline notice, log
 * the user out and post an event, or show the server's message. Callers fill or replace listData,
 * page and the header before notifying the adapter.
 */
package com.ixreren.zcfoul.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    /**
     * Optional view shown as the first row; when it is non-null, every comment shifts down by one
     * adapter position.
     */
    private View header;
    private Context mContext;
    private String article_id;
    private int comment_num;

    /**
     * View types returned by getItemViewType; only these two values are ever produced.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 2;
    private LayoutInflater inflater;

    public CommentAdapter(Context mContext,String article_id ,int comment_num){
        this.mContext = mContext;
        this.article_id = article_id;
        this.comment_num = comment_num;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Backing list of comments. getListData returns this same list, so callers can add to it and
     * then notify the adapter; setListData swaps the reference without notifying.
     */
    private List<CommentList.DataBean> listData = new ArrayList<>();

    public List<CommentList.DataBean> getListData() {
        return listData;
    }

    /**
     * Page of comments being shown, starting at 1; onCreateViewHolder uses the header view only
     * while it is 1.
     */
    private int page = 1;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setListData(List<CommentList.DataBean> listData) {
        this.listData = listData;
    }
    /**
     * Offline notice dialog, kept in a field so the close button's listener can reach and dismiss
     * it.
     */
    private Dialog dialogs;

    public View getHeader() {
        return header;
    }

    public void setHeader(View header) {
        this.header = header;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommentViewHolder holder;
        // The header view becomes a holder only when a header exists, the type is the header type
        // and page is 1; in every other case a fresh comment row is inflated. Header rows are left
        // unbound by onBindViewHolder, so the holder's view fields are not used for them.
        if(header != null && viewType == TYPE_HEADER && page == 1) {
            holder = new CommentViewHolder(header);
            return holder;
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.comment_lv,parent,false);
        holder = new CommentViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int itemPosition) {
        // Only comment rows are bound; the header branch below does nothing.
        if(getItemViewType(itemPosition) == TYPE_NORMAL){
            if(holder instanceof CommentViewHolder) {
                // a header, when set, occupies adapter position 0
                final int position = header == null ? itemPosition : itemPosition-1;
                holder.nameTextView.setText(listData.get(position).getNickname());
                if (listData.get(position).is_praise()){
                    holder.praiseImageView.setImageResource(R.mipmap.comment_praise_yes);
                    holder.praiseNumTextView.setTextColor(Color.parseColor("#e02d28"));
                }else {
                    holder.praiseImageView.setImageResource(R.mipmap.comment_praise_no);
                    holder.praiseNumTextView.setTextColor(Color.parseColor("#999999"));
                }
                // Listeners are set again on each bind, replacing those from the holder's earlier
                // row, and they capture this bind's model index. A tap sends a request only while
                // the comment is not yet praised.
                holder.praiseImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!listData.get(position).is_praise()){
                            praiseComment(position,listData.get(position).getComment_id(),holder.praiseImageView,holder.praiseNumTextView);
                        }
                    }
                });

                // Opens the report screen with this comment's id as the "comment_id" extra.
                holder.reportTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, ReportActivity.class).putExtra("comment_id",listData.get(position).getComment_id()));
                    }
                });
                holder.contentTextView.setText(listData.get(position).getContent());
                holder.timeTextView.setText(listData.get(position).getTime());
                holder.praiseNumTextView.setText(""+listData.get(position).getPraise_num());
                // The avatar is loaded, circle-cropped, only on the main thread; one default image
                // shows while loading and another on error.
                if (Util.isOnMainThread()) {
                    Glide.with(mContext).load(listData.get(position).getUrl_head()).bitmapTransform(new GlideCircleTransform(mContext)).placeholder(R.mipmap.default_head).error(R.mipmap.default_head_img).crossFade(500).into(holder.headImageView);
                }
            }
        }else if(getItemViewType(itemPosition) == TYPE_HEADER && page == 1) {
        }
    }

    @Override
    public int getItemCount() {
        // The header adds one row, so 5 comments with a header give 6 rows.
        return header == null ? listData.size():listData.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only when one is set; all other positions are comment rows.
        if(header == null ) {
            return TYPE_NORMAL;
        }
        if(position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTextView;
        private TextView contentTextView;
        private TextView timeTextView;
        private TextView praiseNumTextView;
        private TextView reportTextView;
        private ImageView headImageView;
        private ImageView praiseImageView;
        public CommentViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.user_name);
            contentTextView = (TextView) itemView.findViewById(R.id.content_tv);
            timeTextView = (TextView) itemView.findViewById(R.id.time_tv);
            praiseNumTextView = (TextView) itemView.findViewById(R.id.praise_num_tv);
            reportTextView = (TextView) itemView.findViewById(R.id.report_tv);
            headImageView = (ImageView) itemView.findViewById(R.id.head_iv);
            praiseImageView = (ImageView) itemView.findViewById(R.id.comment_praise_iv);

        }
    }

    /**
     * Client from Utils.getClient, used for the praise requests.
     */
    private AsyncHttpClient client = Utils.getClient();
    /**
     * Sends the praise request for one comment and, on success, updates the model at the given
     * index. The praise icon is unclickable until onFinish, so a second tap cannot start another
     * request from that view meanwhile.
     */
    private void praiseComment(final int position, String comment_id, final ImageView praiseView, final TextView praiseNumView){
        praiseView.setClickable(false);
        // Request URL: the praise endpoint, then the shared public parameters, then the comment id
        // as a query parameter.
        String url = HTTPURL.comment_praise+Utils.getPublicParameter(mContext)+"&comment_id="+comment_id;
        client.get(url,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The reply is parsed as RegisterInfo, and the code branches on its status.
                RegisterInfo login = JSON.parseObject(responseString, RegisterInfo.class);
                if (login.getStatus() == 0) {
                    Toast.makeText(mContext,"点赞成功",Toast.LENGTH_SHORT).show();
                    // The new count comes from the praised comment's model, for example "12"
                    // becomes 13: the row's views may show another comment by now.
                    int num = Integer.parseInt(listData.get(position).getPraise_num());
                    num++;
                    // Only the model is updated, and the rows are bound again from it, so the row
                    // that shows this comment now shows the praised state. Setting is_praise also
                    // blocks further requests from the click listener.
                    listData.get(position).setPraise_num(num+"");
                    listData.get(position).setIs_praise(true);
                    notifyDataSetChanged();
                }else if (login.getStatus() == 3) {
                    // Status 3 shows the offline notice with the reply's last login time and
                    // device name.
                    showOfflineDialog(mContext, login.getLast_login_time(), login.getDevice_name());
                }else if (login.getStatus() == 6) {
                    // Status 6 shows a long toast, logs out and posts an event with code 1013.
                    ToastUtils.showToastLong(mContext, "账户被封停，无法使用，请联系客服。");
                    Utils.exitLogin(mContext);
                    EventBusUtils.sendEvent(new EventBusEvent<String>(1013));
                }else {
                    // Any other status shows the server's message.
                    Toast.makeText(mContext,login.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the icon becomes clickable again in
                // both cases.
                praiseView.setClickable(true);
            }
        });

    }
    /**
     * Logs the user out, then shows the offline notice at most once. The stored "off_line" flag is
     * set before showing and is cleared when the notice is dismissed in any way.
     */
    public void showOfflineDialog(Context context, String lastLoginTime, String deviceName) {
        // The passed context replaces the adapter's stored one, so later binds, requests and this
        // dialog all use it.
        mContext = context;
        Utils.exitLogin(mContext);
        // While the flag is already set, nothing is built or shown, though the logout above still
        // runs.
        if (!Utils.getBoolean(mContext, "off_line", "off_line")) {
            Utils.setBoolean(mContext, "off_line", true, "off_line");
            dialogs = new Dialog(mContext, R.style.mask_dialog);
            View view = View.inflate(mContext, R.layout.offline_dialog, null);
            TextView tv = (TextView) view.findViewById(R.id.text);
            // lastLoginTime and deviceName are placed into the HTML markup as they are.
            String st1 = "<font color='#666666'>您的账号已于</font><font color='#3d3d3d'>" + lastLoginTime + "</font>" + "<font color='#666666'>,在</font><font color='#3d3d3d'>" + deviceName + "</font>" +
                    "<font color='#666666'>进行登录，您已被迫下线。如非您本人操作，请立即修改密码，防止被盗用。</font>";
            tv.setText(Html.fromHtml(st1));
            Window window = dialogs.getWindow();
            // Tapping outside or pressing back also dismisses the notice, and the dismiss listener
            // then clears the flag.
            dialogs.setCanceledOnTouchOutside(true);
            dialogs.setCancelable(true);
            // A ColorDrawable made without a color is transparent, so only the inflated layout's
            // own background shows.
            window.setBackgroundDrawable(new ColorDrawable());
            ImageView close_img = (ImageView) view.findViewById(R.id.dialog_close);
            window.setContentView(view);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;// 宽度
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The close button dismisses the notice, clears the flag and opens the login screen.
            close_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
            if (dialogs != null && !dialogs.isShowing()) {
                dialogs.show();
            }
        }
    }

}
