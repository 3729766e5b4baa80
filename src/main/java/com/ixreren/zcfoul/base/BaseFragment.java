/*
 * Base for the app's fragments. onCreateView stores the host activity as context and hands off to
 * the three-argument initView. Subclasses either supply getLayoutId and the two-argument initView,
 * or override the three-argument initView outright. The dialog, toast, logging and click-debounce
 * helpers work as in BaseActivity. The offline path differs: it clears two preference sets itself
 * instead of calling Utils.exitLogin.
 */
package com.ixreren.zcfoul.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.activity.LoginActivity;
import com.ixreren.zcfoul.utils.MyData;
import com.ixreren.zcfoul.utils.ToastUtils;
import com.ixreren.zcfoul.utils.Utils;

/**
 * Base fragment that inflates getLayoutId() and passes the view to initView. It also holds the
 * same dialog and toast helpers as BaseActivity. The Vest fragments build their view themselves
 * in initView(LayoutInflater, ViewGroup, Bundle) and keep it in root.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The default of 0 is no valid layout, so a subclass that overrides neither this nor the
     * three-argument initView fails on inflation with Resources.NotFoundException.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Runs after inflation and before the view is returned to the framework.
     */
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
    }

    /**
     * This default never assigns root; only subclasses that override it fill that field.
     */
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutId(), container, false);
        this.initView(view, savedInstanceState);
        return view;
    }

    /**
     * Set from getActivity() in onCreateView, so the toast helpers need the view to have been
     * created. showOfflineDialog replaces it with its argument.
     */
    protected Context context;
    protected View root;
    private Dialog dialog,dialogs;

    /**
     * Tracked per fragment, separate from the host activity's own lastClick.
     */
    private long lastClick = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();
        return initView(inflater, container, savedInstanceState);
    }

    //展示加载框
    public void showLoadingView(Context context){
        dialog = new Dialog(context,R.style.dialog);
        View view = View.inflate(context,R.layout.loading_view,null);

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

    public void showOfflineDialog(Context c,String times,String ph) {

        this.context = c;
        // Both preference sets are cleared before the flag is checked, so this runs even when an
        // offline dialog is already up.
        Utils.clearSP(context,null);
        Utils.clearSP(context,"user_info");
        // The key and file match BaseActivity, so an offline dialog from either one blocks the
        // other until it is dismissed.
        if (Utils.getBoolean(context, "off_line", "off_line")) {
        }else {
            Utils.setBoolean(context,"off_line",true,"off_line");
            dialogs = new Dialog(context, R.style.mask_dialog);

            View view = View.inflate(context,R.layout.offline_dialog,null);

            TextView text = (TextView) view.findViewById(R.id.text);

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
                        // Fragment.startActivity throws IllegalStateException if the fragment is
                        // no longer attached to its activity when the close button is tapped.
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
        // The dialog_text id must exist in loading_view, or setText throws NullPointerException.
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

    /**
     * Shows the loading dialog without text.
     */
    public void showLoadingDialog(Context context) {
        showLoadingView(context);
    }

    /**
     * Shows the text as a short toast.
     */
    public void showMessage(String text) {
        toastShort(text);
    }

    //隐藏加载框
    public void hide(){
        // Closes only the latest loading dialog, because each show overwrites the field.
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
        // The context stays null until onCreateView runs.
        ToastUtils.showToastShort(context,text);
    }
    //显示toast长显示
    public void toastLong(String text){

        ToastUtils.showToastLong(context,text);
    }
    //防止连续点击
    public boolean fastClick() {
        // Same rule as BaseActivity: a click is accepted only when more than 1000 ms have passed
        // since the last accepted one.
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

}
