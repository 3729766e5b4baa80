/*
 * Shows the signed-in user's submitted articles as list rows and handles what a tap does for each
 * review state. getView fills a recycled row from the DataBean at that position and picks the
 * status text, colour, icon and like/comment line from article_state. The same state decides the
 * tap action: a notice dialog, the detail screen, the contribute editor, or a delete confirmation.
 * Confirming a delete sends a GET request, and the JSON status in the reply chooses between a
 * success event, the kicked-offline dialog, a forced logout, or the server's message. The dialogs
 * and their views are kept in fields and rebuilt on each call.
 */
package com.ixreren.zcfoul.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.ArticleDetailsActivity;
import com.ixreren.zcfoul.activity.ContributeActivity;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.ArticleInfo;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.model.MyContributionList;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.ScreenUtils;
import com.ixreren.zcfoul.utils.ToastUtils;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

//我的投稿列表
public class MyContributionAdapter extends BaseAdapter {

    /**
     * Backing rows; starts empty so getCount returns 0 before setList is called.
     */
    private List<MyContributionList.DataBean> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared HTTP client used only by deleteArticle.
     */
    private AsyncHttpClient client = Utils.getClient();

    /**
     * The context is kept for starting activities, building dialogs and loading images;
     * showOfflineDialog may later replace it.
     */
    public MyContributionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public List<MyContributionList.DataBean> getList() {
        return list;
    }

    /**
     * Swaps in the caller's list by reference without notifying the list view, so the caller must
     * call notifyDataSetChanged for rows to redraw.
     */
    public void setList(List<MyContributionList.DataBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Row ids are just positions, so an id names a row slot, not an article.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are inflated once and reused through the ViewHolder tag. Every bind re-sets the
     * listeners, text and visibility, so a recycled row never keeps another article's data. The
     * exception is a state other than "1" to "4": none of the state branches run, and the old
     * row's icon, status text and like/comment line stay.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_contribution_list_item, null);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_tv);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_tv);
            viewHolder.stateTextView = (TextView) convertView.findViewById(R.id.state_tv);
            viewHolder.praise_comment = (TextView) convertView.findViewById(R.id.praise_comment);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.picture_iv);
            viewHolder.state_img = (ImageView) convertView.findViewById(R.id.state_img);
            viewHolder.parentLL = (LinearLayout) convertView.findViewById(R.id.parent_ll);
            viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            //设置图片的宽高
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
            // Scales the cover height to the screen height against a 1920-pixel base, multiplying
            // before dividing so integer math keeps precision: a 1280-pixel-tall screen gives
            // 1280*450/1920 = 300 px. Width fills the screen.
            lp.height = (ScreenUtils.getScreenHeight(context) * 450 / 1920);
            lp.width = ScreenUtils.getScreenWidth(context);
            viewHolder.imageView.setLayoutParams(lp);
            // Sizing is done only at inflate time, since reused rows already carry these layout
            // params.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is reattached on every bind so that the captured position always matches
        // the row currently shown.
        viewHolder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转事件，判断状态，编辑去投稿界面，已通过去详情界面
                if (list.get(position).getArticle_state().equals("1")) {//审核中 点击弹提示
                    createMyAlertDialogs();
                } else if (list.get(position).getArticle_state().equals("2")) {//已通过 跳文章详情界面
                    context.startActivity(new Intent(context, ArticleDetailsActivity.class)
                            .putExtra("article_id", list.get(position).getArticle_id())
                            .putExtra("author_id", list.get(position).getAuthor_id()));
                } else if (list.get(position).getArticle_state().equals("3")) {//未通过 跳投稿编辑界面
                    editeArticle(list.get(position).getArticle_id());
                } else if (list.get(position).getArticle_state().equals("4")) {//已下架 跳详情界面
                    context.startActivity(new Intent(context, ArticleDetailsActivity.class)
                            .putExtra("article_id", list.get(position).getArticle_id())
                            .putExtra("author_id", list.get(position).getAuthor_id()));
                }
            }
        });
        // The state icon shares the row's rules for states "1" and "3", but for states "2" and "4"
        // it asks to confirm a delete instead of opening the article.
        viewHolder.state_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点的删除的事件
                if (list.get(position).getArticle_state().equals("1")) {//审核中 点击弹提示
                    createMyAlertDialogs();
                } else if (list.get(position).getArticle_state().equals("2")) {//已通过 弹出删除确认弹框
                    createMyAlertDialog(context, list.get(position).getArticle_id());
                } else if (list.get(position).getArticle_state().equals("3")) {//未通过 跳投稿编辑界面
                    editeArticle(list.get(position).getArticle_id());
                } else if (list.get(position).getArticle_state().equals("4")) {//已下架 弹出删除确认弹框
                    createMyAlertDialog(context, list.get(position).getArticle_id());
                }
            }
        });
        viewHolder.titleTextView.setText(list.get(position).getTitle());
        viewHolder.timeTextView.setText(list.get(position).getTime());
        // An empty cover URL hides the image so the row collapses to text only.
        if (list.get(position).getCover_url().equals("")) {
            viewHolder.imageView.setVisibility(View.GONE);
        } else {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            // Glide is only started on the main thread, and getView is normally called there.
            if (Util.isOnMainThread()) {
                Glide.with(context).load(list.get(position).getCover_url()).placeholder(R.mipmap.loading_view).crossFade(500).into(viewHolder.imageView);
            }

        }
        if (list.get(position).getArticle_state().equals("1")) {//审核中
            viewHolder.state_img.setBackgroundResource(R.mipmap.time_img);
            viewHolder.praise_comment.setVisibility(View.GONE);
            viewHolder.stateTextView.setText("审核中");
            viewHolder.stateTextView.setTextColor(Color.parseColor("#507DAF"));
        } else if (list.get(position).getArticle_state().equals("2")) {//已通过
            viewHolder.state_img.setBackgroundResource(R.mipmap.delete_img);
            viewHolder.praise_comment.setVisibility(View.VISIBLE);
            viewHolder.stateTextView.setText("已通过");
            // The like and comment counts are only shown for states "2" and "4"; the other states
            // hide this line.
            viewHolder.praise_comment.setText(list.get(position).getPraise_num() + " 点赞" + "   " + list.get(position).getComment_num() + " 评论");
            viewHolder.stateTextView.setTextColor(Color.parseColor("#2d2d2d"));
        } else if (list.get(position).getArticle_state().equals("3")) {//未通过
            viewHolder.state_img.setBackgroundResource(R.mipmap.write_img);
            viewHolder.praise_comment.setVisibility(View.GONE);
            viewHolder.stateTextView.setText("未通过");
            viewHolder.stateTextView.setTextColor(Color.parseColor("#e02d28"));
        } else if (list.get(position).getArticle_state().equals("4")) {//已下架
            viewHolder.state_img.setBackgroundResource(R.mipmap.delete_img);
            viewHolder.praise_comment.setVisibility(View.VISIBLE);
            viewHolder.stateTextView.setText("已下架");
            viewHolder.praise_comment.setText(list.get(position).getPraise_num() + " 点赞" + "   " + list.get(position).getComment_num() + " 评论");
            viewHolder.stateTextView.setTextColor(Color.parseColor("#999999"));
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView titleTextView;
        TextView timeTextView;
        TextView stateTextView;
        TextView praise_comment;
        ImageView imageView;
        ImageView state_img;
        LinearLayout parentLL;
        LinearLayout ll;

    }

    /**
     * The extra tag=1 is passed to ContributeActivity together with the article id when it opens
     * for editing.
     */
    private void editeArticle(String articleId) {
        //编辑投稿事件
        context.startActivity(new Intent(context, ContributeActivity.class)
                .putExtra("article_id", articleId).putExtra("tag", 1));
    }

    /**
     * The public parameters are appended straight after the base URL and article_id is added with
     * "&", so getPublicParameter must return a query string that this can follow. The adapter does
     * not remove the row itself; after a successful delete it only posts event 1003.
     */
    private void deleteArticle(String articleId) {
        String url = HTTPURL.contribute_delete + Utils.getPublicParameter(context) + "&article_id=" + articleId;
        Log.e("666", "投稿列表删除---HTTPURL==" + url);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Status 0 counts as success, 3 means the session was taken over by another
                // device, and 6 is handled as a suspended account; any other status shows the
                // server's message.
                ArticleInfo articleInfo = JSON.parseObject(responseString, ArticleInfo.class);
                if (articleInfo.getStatus() == 0) {
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    EventBusUtils.sendEvent(new EventBusEvent<>(1003));
                } else if (articleInfo.getStatus() == 3) {
                    showOfflineDialog(context, articleInfo.getLast_login_time(), articleInfo.getDevice_name());
                } else if (articleInfo.getStatus() == 6) {
                    ToastUtils.showToastLong(context, "账户被封停，无法使用，请联系客服。");
                    // A suspended account is logged out locally and event 1015 is posted after the
                    // long toast.
                    Utils.exitLogin(context);
                    EventBusUtils.sendEvent(new EventBusEvent<>(1015));
                } else {
                    Toast.makeText(context, articleInfo.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    //双设备登录------踢下线
    private Dialog dialogs;

    /**
     * The user is logged out on every call, even when the persisted flag stops a second dialog
     * from showing. This method also replaces the adapter's stored context with the one it is
     * given.
     */
    public void showOfflineDialog(Context context, String last_login_time, String device_name) {
        this.context = context;
        Utils.exitLogin(context);
        // The persisted "off_line" flag keeps repeated calls from stacking dialogs. Any dismissal
        // clears it (the close icon, back or an outside touch), so a later call shows it again.
        if (!Utils.getBoolean(context, "off_line", "off_line")) {
            Utils.setBoolean(context, "off_line", true, "off_line");
            dialogs = new Dialog(context, R.style.mask_dialog);
            //填充对话框的布局
            View inflate = View.inflate(context, R.layout.offline_dialog, null);
            //初始化控件
            TextView textView = (TextView) inflate.findViewById(R.id.text);
            // Builds HTML so the login time and device name show in a darker colour than the text
            // around them.
            String string = "<font color='#666666'>您的账号已于</font><font color='#3d3d3d'>" + last_login_time
                    + "</font><font color='#666666'>,在</font><font color='#3d3d3d'>"
                    + device_name
                    + "</font><font color='#666666'>进行登录，您已被迫下线。如非您本人操作，请立即修改密码，防止被盗用。</font>";
            textView.setText(Html.fromHtml(string));
            // 将布局设置给Dialog
            Window dialogWindow = dialogs.getWindow();
            dialogs.setCanceledOnTouchOutside(true);
            dialogs.setCancelable(true);
            WindowManager.LayoutParams lp;
            // An empty ColorDrawable replaces the window's default background, so only the
            // inflated layout is drawn.
            dialogs.getWindow().setBackgroundDrawable(new ColorDrawable());
            ImageView imageView = (ImageView) inflate.findViewById(R.id.dialog_close);
            dialogWindow.setContentView(inflate);
            lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
            // Only the close icon goes on to open LoginActivity; back or an outside touch just
            // dismisses the dialog.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogs != null) {
                        dialogs.dismiss();
                        Utils.setBoolean(context, "off_line", false, "off_line");
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }
            });
            dialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Utils.setBoolean(context, "off_line", false, "off_line");
                }
            });
            if (dialogs != null) {
                if (!dialogs.isShowing()) {
                    dialogs.show();
                }
            }
        }
    }

    private View exitView;
    private TextView cancleTextView;
    private TextView sureTextView;
    private AlertDialog alertDialog;

    /**
     * A new dialog and view are built on every call and the fields are overwritten, so the
     * listeners always act on the newest dialog.
     */
    public void createMyAlertDialog(Context context, final String id) {
        exitView = LayoutInflater.from(context).inflate(R.layout.delete_article_dialog, null);
        cancleTextView = (TextView) exitView.findViewById(R.id.cancle_tv);
        sureTextView = (TextView) exitView.findViewById(R.id.sure_tv);
        alertDialog = new AlertDialog.Builder(context, R.style.AlertDialog).setTitle("").setView(exitView).setCancelable(true).create();
        cancleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // deleteArticle only starts the async request, so the dialog closes before the server
        // replies; the result appears later as a toast or a dialog.
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点确认执行事件
                deleteArticle(id);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private View exitView1;
    private TextView sureTextView1;
    private AlertDialog alertDialog1;

    /**
     * Uses the adapter's stored context rather than a parameter. It shows the service contact
     * saved under the "config" preferences key "service_qq", and both the confirm button and the
     * close icon just dismiss the dialog.
     */
    public void createMyAlertDialogs() {
        exitView1 = LayoutInflater.from(context).inflate(R.layout.article_dialog, null);
        sureTextView1 = (TextView) exitView1.findViewById(R.id.sure_tv);
        TextView phone_tv = (TextView) exitView1.findViewById(R.id.phone_tv);
        ImageView close = (ImageView) exitView1.findViewById(R.id.close);
        String phone = Utils.getSPString(context, "config", "service_qq");
        phone_tv.setText(phone);
        alertDialog1 = new AlertDialog.Builder(context, R.style.AlertDialog).setTitle("").setView(exitView1).setCancelable(true).create();
        sureTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });
        alertDialog1.show();
    }
}
