/*
 * Binds a list of followable authors to rows that show a name, a round avatar and a follow toggle,
 * and sends follow or unfollow requests when the toggle is tapped. Tapping an unfollowed row calls
 * concernSomething directly; tapping a followed row first asks for confirmation through
 * showExitDialog. Server replies update the shared list and refresh the rows, or lead to a forced
 * logout, where showOfflineDialog shows a one-at-a-time notice. setList must be called before the
 * adapter is attached, since getCount reads the list directly.
 */
package com.ixreren.zcfoul.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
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
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.EventBusEvent;
import com.ixreren.zcfoul.model.HomeListInfo;
import com.ixreren.zcfoul.model.RegisterInfo;
import com.ixreren.zcfoul.utils.EventBusUtils;
import com.ixreren.zcfoul.utils.GlideCircleTransform;
import com.ixreren.zcfoul.utils.ToastUtils;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyAttentionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shared holder reassigned on every getView call, so it only refers to the row currently being
	 * bound.
	 */
	private ViewHolder vh;
	/**
	 * Owned by the caller and mutated in place when a follow request succeeds; getCount throws if
	 * it is still null.
	 */
	private List<HomeListInfo> list;
	private AsyncHttpClient client = Utils.getClient();
	/**
	 * Holds the most recently created offline dialog; the close-icon listener dismisses whatever
	 * this field points to at click time.
	 */
	private Dialog dialogs;

	public MyAttentionAdapter(Context c) {
		this.context = c;
	}

	public void setList(List<HomeListInfo> list) {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Recycled rows reuse their holder from the tag, so findViewById only runs once per
		// inflated row.
		if(view == null){
			vh = new ViewHolder();
			view = View.inflate(context, R.layout.my_attention_lv, null);
			vh.header = (ImageView) view.findViewById(R.id.attention_header_img);
			vh.attention_img = (ImageView) view.findViewById(R.id.jia_img);
			vh.name = (TextView) view.findViewById(R.id.attention_expert);
			vh.attention_tv = (TextView) view.findViewById(R.id.attention_tv);
			vh.ll = (LinearLayout) view.findViewById(R.id.attention_ll);
			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}
		vh.name.setText(list.get(position).getNickname());
		// Off the main thread the avatar is not loaded, so a recycled row keeps its previous
		// image.
		if (Util.isOnMainThread()) {
			Glide.with(context.getApplicationContext()).load(list.get(position).getUrl_head())
			 .placeholder(R.mipmap.default_head).bitmapTransform(new GlideCircleTransform(context)).into(vh.header);
		}
		// Both branches set visibility, text, background and text colour, so a recycled row never
		// keeps the other state's look.
		if(list.get(position).isAttention()){
			vh.attention_img.setVisibility(View.GONE);
			vh.attention_tv.setText("已关注");
			vh.ll.setBackgroundResource(R.drawable.attention_corners_bcg2);
			vh.attention_tv.setTextColor(Color.parseColor("#999999"));
		}else{
			vh.attention_img.setVisibility(View.VISIBLE);
			vh.attention_tv.setText("关注");
			vh.ll.setBackgroundResource(R.drawable.attention_corners_bcg1);
			vh.attention_tv.setTextColor(Color.parseColor("#E02D28"));
		}
		// The listener is replaced on every bind so the captured position always matches the row
		// now shown.
		vh.ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follow state is read at click time, so a row refreshed after a successful
				// request takes the opposite path on the next tap.
				if(list.get(position).isAttention()){
					showExitDialog(position, v);
				}else{
					// Type 1 with is_con 1 follows the row's author; the tapped view is passed
					// along so it can be disabled during the request.
					concernSomething(1,1,list.get(position).getAuthor_id(),position,v);
				}
			}
		});
		return view;
	}
	
	private void showExitDialog(final int position, final View button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定取消关注吗？");
        builder.setTitle("友情提示");
        
        /**
         * 确认
         */
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same request as a follow but with is_con 2, which unfollows; the dialog only
				// reaches here after confirmation.
				concernSomething(1,2,list.get(position).getAuthor_id(),position,button);
			}
		});
        
        /**
         * 取消
         */
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
        
        AlertDialog exitDialog = builder.create();
        exitDialog.show();
    }
	
	/**
	 * 关注、收藏文章、作者
	 *  @param type 关注、收藏的类型

		@param is_con     关注：1，取消关注：2
	 */
	
	private void concernSomething(int type,final int is_con,String id, final int position, final View button){
		// The tapped row's button stays off until onFinish, which the client calls after either
		// success or failure, so both paths re-enable it.
		button.setClickable(false);
		// The id and parameters are joined as plain text, so the id is sent without URL encoding.
		String url = HTTPURL.concern_something + Utils.getPublicParameter(context) +
				"&concern_id=" + id + "&type=" + type + "&is_concern=" + is_con;
		Log.e("666", "文章、作者的关注、收藏--HTTPURL=="+url);
		client.get(url, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT ).show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Status 0 applies the change, 3 triggers the offline notice, 6 handles a
				// suspended account, and any other value shows the server's message.
				RegisterInfo login = JSON.parseObject(responseString, RegisterInfo.class);
				if(login.getStatus()==0){
					if(is_con==1){
						// Changing the model and then calling notifyDataSetChanged makes getView
						// redraw the row, e.g. a follow turns the row to its followed style.
						list.get(position).setAttention(true);
						Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT ).show();
					}else if(is_con==2){
						list.get(position).setAttention(false);
						Toast.makeText(context, "取消关注", Toast.LENGTH_SHORT ).show();
					}
					notifyDataSetChanged();
				}else if (login.getStatus() == 3) {
					// The server's last login time and device name are inserted into the notice
					// text.
					showOfflineDialog(context, login.getLast_login_time(), login.getDevice_name());
				}else if(login.getStatus() == 6){
					ToastUtils.showToastLong(context, "账户被封停，无法使用，请联系客服。");
					Utils.exitLogin(context);
					// Posts event 1014 so other screens can react to the forced logout performed
					// just above.
					EventBusUtils.sendEvent(new EventBusEvent<>(1014));
				}else{
					Toast.makeText(context, login.getMessage(), Toast.LENGTH_SHORT ).show();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				button.setClickable(true);
			}
		});
	}
	/**
	 * Logs the user out first. The "off_line" preference stops a second dialog from opening while
	 * one is pending. Any dismissal clears the preference; the close icon also opens the login screen.
	 */
	public void showOfflineDialog(Context c,String times,String ph){
		// Replaces the adapter's own context, so later inflation and toasts use the one passed
		// here.
		this.context = c;
		Utils.exitLogin(context);
		// The flag is set before the dialog is built, so a second call while it is pending only
		// logs out again.
		if(!Utils.getBoolean(context, "off_line", "off_line")){
			Utils.setBoolean(context, "off_line", true, "off_line");
			dialogs = new Dialog(context, R.style.mask_dialog);
			View view = View.inflate(context, R.layout.offline_dialog, null);
			TextView textView = (TextView) view.findViewById(R.id.text);
			// Time and device are placed unescaped inside the HTML that Html.fromHtml renders.
			String s = "<font color='#666666'>您的账号已于</font><font color='#3d3d3d'>"+times+"</font><font color='#666666'>,在</font>" +
					"<font color='#3d3d3d'>"+ph+"</font><font color='#666666'>进行登录，您已被迫下线。如非您本人操作，请立即修改密码，防止被盗用。</font>";
			textView.setText(Html.fromHtml(s));
			
			Window window = dialogs.getWindow();
			// Cancelling by outside touch or back still fires the dismiss listener, which clears
			// the flag.
			dialogs.setCanceledOnTouchOutside(true);
			dialogs.setCancelable(true);
			window.setBackgroundDrawable(new ColorDrawable());
			//set点击事件
			
			ImageView close_img = (ImageView) view.findViewById(R.id.dialog_close);
			
			window.setContentView(view);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;		
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			
			close_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dialogs!=null){
						dialogs.dismiss();
						// Also cleared by the dismiss listener; clearing it here as well leaves
						// the flag false either way.
						Utils.setBoolean(context, "off_line", false, "off_line");
						context.startActivity(new Intent(context,LoginActivity.class));
					}
				}
			});
			dialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Utils.setBoolean(context, "off_line", false, "off_line");
				}
			});
			// dialogs was just created, so this check passes whenever this branch runs.
			if (dialogs != null && !dialogs.isShowing()) {
				dialogs.show();
			}
		}
	}
	
	/**
	 * Caches the row's views so rebinding skips repeated lookups.
	 */
	class ViewHolder{
		ImageView header,attention_img;
		TextView name,attention_tv;
		LinearLayout ll;
	}
}
