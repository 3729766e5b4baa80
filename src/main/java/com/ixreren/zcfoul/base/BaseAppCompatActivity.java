/*
 * A base activity that subclasses extend for shared behaviour. It keeps the latest activity, or
 * the context passed to showOfflineDialog, in a static field that showMessage and the offline
 * dialog both use. It hides the soft keyboard when a touch lands outside the focused EditText, and
 * as an InputFilter it drops a typed single space or newline. showOfflineDialog wipes stored
 * preferences and opens one forced-logout dialog, guarded by a stored off_line flag; the dialog's
 * close button leads to LoginActivity.
 */
package com.ixreren.zcfoul.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * App base
 */
public  class BaseAppCompatActivity extends AppCompatActivity implements InputFilter {

    /**
     * Static, so it is shared by every instance. It is overwritten by each onCreate here and by
     * each showOfflineDialog call, and it holds whichever was set last.
     */
    public static Context context;
    private Dialog dialogs;
    public Map<String, String> urlMap = new HashMap<>();
    public Exception exception;
    //toolbar
    protected Toolbar toolbar;
    //toolbar标题
    protected TextView navTitle;



    /**
     * 玩家在另一个设备登录，强制该设备下线
     *
     * @param con
     * @param times
     * @param ph
     */
    public void showOfflineDialog(Context con, String times, String ph) {
        context = con;
        // Both clearSP calls run before the off_line check, so the stored data is wiped on every
        // call, even when a dialog is already showing.
        Utils.clearSP(context, null);
        Utils.clearSP(context, "user_info");
        // The off_line flag lets only one offline dialog open at a time. Any dismissal clears it:
        // the close button, back or an outside touch.
        if (!Utils.getBoolean(context, "off_line", "off_line")) {
            Utils.setBoolean(context, "off_line", true, "off_line");
            dialogs = new Dialog(context, R.style.mask_dialog);
            View view = View.inflate(context, R.layout.offline_dialog, null);
            TextView tv = (TextView) view.findViewById(R.id.text);
            // The time and device name sit in their own font tags, so Html.fromHtml shows them
            // darker than the surrounding gray text.
            String s = "<font color='#666666'>您的账号已于</font><font color='#3d3d3d'>" + times + "</font><font color='#666666'>,在</font><font color='#3d3d3d'>" + ph + "</font><font color='#666666'>进行登录，您已被迫下线。如非您本人操作，请立即修改密码，防止被盗用。</font>";
            tv.setText(Html.fromHtml(s));
            Window window = dialogs.getWindow();
            dialogs.setCanceledOnTouchOutside(true);
            dialogs.setCancelable(true);
            // A ColorDrawable with no colour is transparent, so only the inflated layout is
            // visible.
            window.setBackgroundDrawable(new ColorDrawable());
            ImageView close_img = view.findViewById(R.id.dialog_close);
            window.setContentView(view);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            close_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogs != null) {
                        dialogs.dismiss();//消失
                        Utils.setBoolean(context, "off_line", false, "off_line");
                        // Login is opened from the stored static context, only through the close
                        // button; other dismissals just clear the flag.
                        startActivity(new Intent(context, LoginActivity.class));
                    }
                }
            });
            dialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Utils.setBoolean(context, "off_line", false, "off_line");
                }
            });
            //用户可能点击多次 时候
            if (dialogs != null && !dialogs.isShowing()) {
                dialogs.show();//显示
            }
        }
    }


    /**
     * Android calls this overload for every activity (the persistable one passes through it), so
     * context is set before a subclass can call showMessage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

    }

    /**
     * 简化Toast使用
     *
     * @param msg
     */
    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Toast提示
     *
     * @param message
     */
    public void showMessage(String message) {
        // Uses the static context rather than this, so the toast is tied to whichever context was
        // stored last.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning "" drops the inserted text and null keeps it. Only an insert that is exactly
        // one space or one newline is dropped: typing "a b" key by key loses the space, but
        // pasting "a b" keeps it.
        if (source.toString().equals(" ") || source.toString().equals("\n")) {
            return "";
        }
        return null;
    }

    /**
     * 点击空白区域隐藏键盘.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, and the event is still passed on unchanged
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 是否隐藏键盘
    private boolean isHideInput(View v, MotionEvent ev) {
        boolean result = false;
        // True only when the focused view is an EditText and the touch falls outside its window
        // bounds. The bounds are strict: with left 20 and width 100, x = 20 counts as outside and
        // hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    private void HideSoftInput(IBinder token) {
        if (token != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED open.
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
