// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize), written from this app's calls.
// Third-party sign-in completes at once for a configured platform with that platform's stand-in account
// (see account); the listener hears it on the main looper, as the SDK delivers it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_INFO = 0;
    private static final int ACTION_DELETE = 1;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** The only setting the app makes is one the stand-in follows anyway (see UMShareConfig). */
    public void setShareConfig(UMShareConfig config) {
    }

    /**
     * Signs in on the platform and answers its user: onStart, then onComplete with account(platform),
     * or onError when the app configured no app id for the platform (PlatformConfig).
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (PlatformConfig.isConfigured(platform)) {
                    listener.onComplete(platform, ACTION_GET_INFO, account(platform));
                } else {
                    listener.onError(platform, ACTION_GET_INFO, new IllegalStateException(platform + " is not configured"));
                }
            }
        });
    }

    /** Signs out of the platform: onComplete with no data. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, null);
            }
        });
    }

    /**
     * Stand-in only: the account a sign-in on the platform answers, the same every time. SINA gives
     * "id" = "sina-id-1"; the others "openid" = "<platform>-openid-1" (e.g. "weixin-openid-1",
     * "qq-openid-1"); all give "access_token" = "<platform>-token-1" and "name" = "<platform> user".
     */
    private static Map<String, String> account(SHARE_MEDIA platform) {
        String p = platform.name().toLowerCase(Locale.ROOT);
        Map<String, String> data = new LinkedHashMap<>();
        if (platform == SHARE_MEDIA.SINA) {
            data.put("id", p + "-id-1");
        } else {
            data.put("openid", p + "-openid-1");
        }
        data.put("access_token", p + "-token-1");
        data.put("name", p + " user");
        return data;
    }

    /** Nothing to do: the stand-in answers without leaving the app. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Nothing to do: the stand-in holds no screen. */
    public void release() {
    }
}
