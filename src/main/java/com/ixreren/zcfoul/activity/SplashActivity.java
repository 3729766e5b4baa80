/*
 * Shows the launch screen, saves device details through Utils.setSP with "phone_info", and fetches
 * launch settings from the server into "config". onCreate starts the settings request, stores the
 * model, device id and channel name, then posts a task that after one second opens the guide
 * screen on first launch and the main screen otherwise. Reading the device id can throw without
 * the phone-state permission; getImei then calls requestPower, and onRequestPermissionsResult
 * calls getImei again once the grant arrives. The settings request is asynchronous and is not
 * awaited, so the next screen can open before its values are stored.
 */
package com.ixreren.zcfoul.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixreren.zcfoul.R;
import com.ixreren.zcfoul.base.BaseActivity;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.ConfigInfo;
import com.ixreren.zcfoul.utils.Utils;

import cz.msebera.android.httpclient.Header;

/**
 * description: 启动页
 */

public class SplashActivity extends BaseActivity {
    /**
     * Null until onCreate assigns it; getConfigData and getImei both read it, so they must run
     * after that assignment.
     */
    private Context context;
    /**
     * Taken from Utils.getClient when the activity is built; only getConfigData uses it here.
     */
    private AsyncHttpClient client = Utils.getClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_splash);
        // Runs right after context is set, because the request URL is built from it.
        getConfigData();

        /******** 获取手机名称 ********/
        String phoneName = Build.MODEL;
        // Build.MODEL is the device model string, such as the one shown in the phone's About
        // screen.
        Utils.setSP(this,"phone_name", phoneName, "phone_info");

        /******** 获取手机渠道name ********/
        getImei();
        String channelName = Utils.getChannelName(this);
        Utils.setSP(this, "channel_name", channelName, "phone_info");

        TLog("666", "phoneName===" + phoneName);
        TLog("666", "channel===" + channelName);

        // The Handler is made on the main thread, so the task also runs there; the fixed 1000 ms
        // delay does not depend on the settings request finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 判断是否首次打开此应用
                if (!Utils.getBoolean(SplashActivity.this, "First", "isFirstOpen")) {
                    // The first-open flag is set before leaving, so this branch is taken on the
                    // first launch.
                    Utils.setBoolean(SplashActivity.this, "isFirstOpen", true, "First");
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                    // Finishing keeps the splash out of the back stack, so Back from the next
                    // screen does not return here.
                    SplashActivity.this.finish();
                } else {
                    enterHomeActivity();
                }
            }
        }, 1000);
    }

    @Override
    public void initView() {

    }

    /**
     * Asks for READ_PHONE_STATE only when it is not granted and no rationale is due; after an
     * earlier denial nothing is asked and the device id stays unsaved. Request code 1 is the one
     * onRequestPermissionsResult checks.
     */
    public void requestPower() {
        // Manifest.permission.READ_PHONE_STATE表示要请求的权限
        // 验证是否许可权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 判断用户是否已经禁止权限申请，true:以前已经申请过权限，但是被用户拒绝了false:表示还没有进行过权限申请
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                // 以前被拒绝过，此时不再申请
            } else {
                // 弹出权限对话框，注意此权限要与manifest中的一致
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }
    }

    /**
     * 此方法用于接收申请权限的结果
     *
     * @param requestCode,申请时的请求码
     * @param permissions，申请之前的权限组合（申请一个或多个权限）
     * @param grantResults, 用户对这些条目的申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 判断请求码是否和申请时一致
        if (requestCode == 1) {
            // grantResults[i] belongs to permissions[i]; if the request is interrupted both arrays
            // are empty and the loop does nothing.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // Retries the read now that the permission is granted.
                    getImei();
                } else {
                    Toast.makeText(SplashActivity.this, "权限" + permissions[i] + "申请失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Below API 24 it reads the telephony device id, which needs READ_PHONE_STATE; from API 24 it
     * reads ANDROID_ID, which needs no permission. Either value is saved under "imei". Any
     * exception is logged and leads to requestPower.
     */
    private void getImei() {
        try {
            TelephonyManager tm = (TelephonyManager)  getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null;
            if (Build.VERSION.SDK_INT < 24) {
                device_id = tm.getDeviceId();
            } else{
                device_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            Utils.setSP(this,"imei", device_id, "phone_info");
            TLog("666","uuid===" + device_id);
        } catch (Exception e) {
            Log.e("666", e.getMessage());
            requestPower();
        }
    }

    /**
     * Requests the launch settings with the shared public parameters appended. On status 0 it
     * saves service contacts, share URL, update flags, update URL and text, and the register
     * agreement id; other statuses show the server message.
     */
    private void getConfigData() {
        String url = HTTPURL.launch_param + Utils.getPublicParameter(context);
        TLog("666", "犯规---启动配置----HTTPURL===" + url);
        try {
            client.get(url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
                    // On failure both update flags are set to "2", replacing any value an earlier
                    // launch stored.
                    Utils.setSP(context, "force_up", "2", "config");
                    Utils.setSP(context, "need_up", "2", "config");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    ConfigInfo data;
                    try {
                        data = JSON.parseObject(responseString, ConfigInfo.class);
                    } catch (JSONException e) {
                        data = null;
                    }
                    // An empty or unreadable reply is taken as a failed request.
                    if (data == null) {
                        // Passing a null throwable sends a bad reply down the same path as a
                        // network failure: toast plus the "2" flags.
                        onFailure(statusCode, headers, responseString, null);
                        return;
                    }
                    if (data.getStatus() == 0) {
                        Utils.setSP(context, "service_phone", data.getData().getService_phone(), "config");
                        Utils.setSP(context, "service_qq", data.getData().getService_qq(), "config");
                        Utils.setSP(context, "share_app_url", data.getData().getDown_url(), "config");
                        // The + "" turns each value into a string; a null value is stored as the
                        // text "null".
                        Utils.setSP(context, "force_up", data.getData().getForce_up() + "", "config");
                        Utils.setSP(context, "need_up", data.getData().getNeed_up() + "", "config");
                        Utils.setSP(context, "up_url", data.getData().getUp_url() + "", "config");
                        /******** 升级提示语 ********/
                        Utils.setSP(context, "up_text", data.getData().getUp_txt() + "", "config");

                        /******** 显示注册协议id ********/
                        for (int i = 0; i < data.getData().getSingle_page().size(); i++) {
                            // Every page whose indexs is "1" writes the key, so the last match
                            // wins: pages with ids "7" then "9", both indexs "1", leave "9".
                            if (data.getData().getSingle_page().get(i).getIndexs().equals("1")) {
                                Utils.setSP(context, "register_agreement_id", data.getData().getSingle_page().get(i).getArticle_id(), "config");
                            }
                        }
                    } else {
                        Toast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Only errors raised while starting the request land here; the callbacks run later,
            // outside this try.
            e.printStackTrace();
        }

    }

    /**
     * 进入主界面
     */
    private void enterHomeActivity() {
        // Opens MainActivity and finishes the splash so it leaves the back stack.
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        SplashActivity.this.finish();
    }
}
