/*
 * Base for the app's activities. It reports each start to the push agent and runs initView as soon
 * as a layout id is set. It also holds helpers for loading and forced-offline dialogs, toasts,
 * logging and a click debounce. Touches outside a focused text field hide the soft keyboard. The
 * context field, the two dialog fields and lastClick are shared state used by these helpers.
 */
package com.ixreren.zcfoul.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.utils.MyData;
import com.ixreren.zcfoul.utils.ToastUtils;
import com.ixreren.zcfoul.utils.Utils;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate and replaced by showOfflineDialog's argument. The toast helpers use it, so
     * they need onCreate to have run.
     */
    private Context context;
    /**
     * dialog holds the loading dialog and dialogs holds the offline dialog. Each show call
     * overwrites its field, so hide() reaches only the most recent loading dialog.
     */
    private Dialog dialog,dialogs;
    /**
     * Called from setContentView(int) right after the layout is set, so findView calls made inside
     * it resolve.
     */
    public abstract void initView();

    /**
     * Time in milliseconds of the last click fastClick accepted. Starting at 0 lets the first
     * click through.
     */
    private long lastClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        PushAgent.getInstance(context).onAppStart();
    }


    /**
     * T is inferred from the assignment, so a view of another type fails with ClassCastException
     * at the call site.
     */
    protected <T extends View> T findView(int id){
        return findViewById(id);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        initView();
    }

    //展示加载框
    public void showLoadingView(Context context){
        dialog = new Dialog(context,R.style.dialog);
        View view = View.inflate(context,R.layout.loading_view,null);

        Window window = dialog.getWindow();
        // The loading dialog can be cancelled with back but not by tapping outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // A ColorDrawable made without a colour is transparent, so only the inflated view's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(view);
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (dialog != null && !dialog.isShowing()) dialog.show();
    }

    /**
     * Logs out first, then shows the dialog only while the "off_line" flag is false. Any dismissal
     * (close button, back or an outside tap) clears the flag, so a later forced logout shows the
     * dialog again; the close button also opens the login screen.
     */
    public void showOfflineDialog(Context c,String times,String ph) {

        this.context = c;
        Utils.exitLogin(context);
        // When the flag is already true, an offline dialog is taken to be up, and nothing more
        // happens after the logout.
        if (Utils.getBoolean(context, "off_line", "off_line")) {
        }else {
            Utils.setBoolean(context,"off_line",true,"off_line");
            dialogs = new Dialog(context, R.style.mask_dialog);

            View view = View.inflate(context,R.layout.offline_dialog,null);

            TextView text = (TextView) view.findViewById(R.id.text);

            // times and ph fill the two darker spans, and the rest is fixed grey text.
            String content = "<font color='#666666'>您的账号已于</font><font color='#3d3d3d'>" + times + "</font>" +
                    "<font color='#666666'>,在</font><font color='#3d3d3d'>" + ph + "</font><font color='#666666'>进行登录，您已被迫下线。如非您本人操作，请立即修改密码，防止被盗用。</font>";
            text.setText(Html.fromHtml(content));

            Window window = dialogs.getWindow();
            dialogs.setCanceledOnTouchOutside(true);
            dialogs.setCancelable(true);
            window.setBackgroundDrawable(new ColorDrawable());
            ImageView close_img = (ImageView) view.findViewById(R.id.dialog_close);

            window.setContentView(view);
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            close_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialogs != null){
                        dialogs.dismiss();
                        Utils.setBoolean(context,"off_line",false,"off_line");
                        // startActivity runs on this activity, so the c argument only supplies the
                        // Intent's package.
                        startActivity(new Intent(context, LoginActivity.class));
                    }
                }
            });
            dialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Utils.setBoolean(context,"off_line",false,"off_line");
                }
            });

            if (dialogs != null && !dialogs.isShowing()) dialogs.show();
        }

    }

    //展示加载框
    public void showLoadingView(Context context,String text) {
        // The loading_view layout must contain dialog_text, or setText throws
        // NullPointerException.
        dialog = new Dialog(context, R.style.dialog);
        View view = View.inflate(context, R.layout.loading_view, null);

        TextView loading_tv = (TextView) view.findViewById(R.id.dialog_text);

        loading_tv.setText(text);

        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(view);
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (dialog != null && !dialog.isShowing()) dialog.show();
    }

    //隐藏加载框
    public void hide(){
        // Does nothing when no loading dialog was ever created or the latest one is already
        // closed.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    //打印日志
    public void TLog(String TAG,String text){
        // Logs at error level, but only when MyData.isLog is set.
        if (MyData.isLog){
            Log.e(TAG,text);
        }
    }

    //显示toast短暂显示
    public void toastShort(String text){
        ToastUtils.showToastShort(context,text);
    }

    //显示toast长显示
    public void toastLong(String text){

        ToastUtils.showToastLong(context,text);
    }
    //防止连续点击
    public boolean fastClick() {
        // Returns true only when more than 1000 ms have passed since the last accepted click, and
        // only then records the time. Example: the first click at t=5000 is accepted and sets
        // lastClick to 5000. A click at t=5800 (800 ms later) is rejected and leaves lastClick
        // alone. A click at t=6001 is accepted. Rejected clicks do not extend the window.
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClick) <= 1000) {
            flag = false;
        } else {
            lastClick = System.currentTimeMillis();
            flag =  true;
        }
        return flag;
    }

    // 获取触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN. The event is still passed to super, so the tapped view gets
        // it as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取当前得到焦点的View
            View v = getCurrentFocus();
            // A true result means the focused view is a non-null EditText, so v can be
            // dereferenced.
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判断是否需要隐藏
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // Both the location and the event coordinates are window-relative. The comparisons are
            // strict, so a touch on the edge counts as outside. Example: for left 100 and width
            // 200, a touch at x=300 hides the keyboard.
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    // 隐藏软键盘
    private void HideSoftInput(IBinder token) {
        // The token is null when the view is not attached to a window; then nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
