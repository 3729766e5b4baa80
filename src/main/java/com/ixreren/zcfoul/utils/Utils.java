package com.ixreren.zcfoul.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.ixreren.zcfoul.activity.MainActivity;
import com.ixreren.zcfoul.fragment.MessageFragment;
import com.ixreren.zcfoul.http.HTTPURL;
import com.ixreren.zcfoul.model.RemindInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.util.regex.Pattern;

/**
 * 公共工具: SharedPreferences, login state, the public request parameters and input checks.
 */
public class Utils {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern SPECIAL = Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"-]");

    public static void setSP(Context context, String key, String value, String file) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    //未保存时返回""
    public static String getSPString(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setBoolean(Context context, String key, boolean value, String file) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void clearSP(Context context, String file) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static boolean isLogin(Context context) {
        return getBoolean(context, "user_info", "isLogin");
    }

    //退出登录: isLogin, user_id and token go with the whole "user_info" store
    public static void exitLogin(Context context) {
        clearSP(context, "user_info");
    }

    public static String getSelfUserId(Context context) {
        return getSPString(context, "user_info", "user_id");
    }

    /**
     * The common query every GET appends its own "&k=v" to; the same fields the two form POSTs
     * carry by hand. Logged out, user_id and token are empty.
     */
    public static String getPublicParameter(Context context) {
        return "?user_id=" + getSPString(context, "user_info", "user_id")
                + "&uuid=" + getSPString(context, "phone_info", "imei")
                + "&token=" + getSPString(context, "user_info", "token")
                + "&version=" + getVersionCode(context)
                + "&platform=1&openid=";
    }

    //小背心版本的公共参数, the same as the main app's: the one backend reads both
    public static String getVestPublicParameter(Context context) {
        return getPublicParameter(context);
    }

    //关闭进度框: no screen of this version shows one, so there is none to close
    public static void dimissPD() {
    }

    //七牛上传地址: the host of the setting zcfoul.qiniu_host, else the SDK's own
    public static Zone qiniuZone() {
        String host = System.getProperty("zcfoul.qiniu_host");
        return host == null ? null : new FixedZone(new String[]{host.replaceFirst("^https?://", "")});
    }

    /**
     * The client gives each request a context of its own over the client's: async-http hands every request
     * of one client the same context, and two requests running at once can take each other's connection.
     */
    public static AsyncHttpClient getClient() {
        return new AsyncHttpClient() {
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                                                           HttpUriRequest uriRequest, String contentType,
                                                           ResponseHandlerInterface responseHandler, Context context) {
                return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                        responseHandler, context);
            }
        };
    }

    /**
     * 新消息提醒, once the message tab exists: sets the red-dot flags and redraws the dots of the
     * follow and message tabs and of MessageFragment's "动态" and "通知".
     */
    public static void isHaveNewRemind(AsyncHttpClient client, Context context) {
        remind(client, context, true);
    }

    //新消息提醒 while the message tab was never shown: only MainActivity's dots exist
    public static void isHomeHaveNewRemind(AsyncHttpClient client, Context context) {
        remind(client, context, false);
    }

    //A background poll: a failure or any status but 0 changes nothing
    private static void remind(AsyncHttpClient client, Context context, final boolean messageShown) {
        client.get(HTTPURL.message_reminding + getPublicParameter(context), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RemindInfo info = JSON.parseObject(responseString, RemindInfo.class);
                if (info.getStatus() == 0) {
                    MyData.is_dynamic_red = "1".equals(info.getData().getDynamic());
                    MyData.is_information_red = "1".equals(info.getData().getInform());
                    //MainActivity's dots exist only after its init()
                    if (MainActivity.attentionRedCircleView != null) {
                        MainActivity.isShowAttention("1".equals(info.getData().getAttention()));
                        if (messageShown) {
                            MainActivity.ifShowMessage();
                        } else {
                            MainActivity.isShowMessage(MyData.is_dynamic_red || MyData.is_information_red);
                        }
                    }
                    if (messageShown) {
                        MessageFragment.ifShowDynamic();
                        MessageFragment.ifShowInformation();
                    }
                }
            }
        });
    }

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Values are appended to the URL raw: '%' makes the client's URL decoding fail, '&' splits
     * the value and '#' cuts off the rest of the query, so these are dropped.
     */
    public static String refusePercent(String text) {
        return text.replaceAll("[%&#]", "");
    }

    /**
     * 过滤emoji (characters outside the BMP, the symbol/dingbat block and their joiners);
     * maxLength "" means no length limit.
     */
    public static void refuseEmo(String maxLength, EditText editText) {
        InputFilter emoji = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                boolean changed = false;
                for (int i = start; i < end; ) {
                    int c = Character.codePointAt(source, i);
                    i += Character.charCount(c);
                    if (Character.isSupplementaryCodePoint(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D) {
                        changed = true;
                    } else {
                        sb.appendCodePoint(c);
                    }
                }
                return changed ? sb : null;
            }
        };
        if (maxLength.equals("")) {
            editText.setFilters(new InputFilter[]{emoji});
        } else {
            editText.setFilters(new InputFilter[]{emoji, new InputFilter.LengthFilter(Integer.parseInt(maxLength))});
        }
    }

    //禁止输入特殊字符
    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return SPECIAL.matcher(source.subSequence(start, end)).find() ? "" : null;
            }
        }});
    }

    //ListView inside a ScrollView: make it as tall as all its rows
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    //渠道名: manifest meta-data UMENG_CHANNEL, "" when absent
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return "" + info.metaData.get("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * 读写权限. Always asked, so the answer (request code 1001, where the photo screens start the
     * camera) also comes when the permission is already granted.
     */
    public static void verifyStoragePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
    }
}
