// Stand-in for Umeng share's PlatformConfig (com.umeng.socialize), written from this app's calls.
// It keeps the app id of each platform the app configures; sign-in and share need it.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public final class PlatformConfig {
    private static final Map<SHARE_MEDIA, String> APP_IDS = new EnumMap<>(SHARE_MEDIA.class);

    private PlatformConfig() {
    }

    /** WeChat: sign-in, chat and moments. */
    public static synchronized void setWeixin(String appId, String appSecret) {
        APP_IDS.put(SHARE_MEDIA.WEIXIN, appId);
        APP_IDS.put(SHARE_MEDIA.WEIXIN_CIRCLE, appId);
    }

    public static synchronized void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        APP_IDS.put(SHARE_MEDIA.SINA, appKey);
    }

    /** QQ: sign-in, chat and QZone. */
    public static synchronized void setQQZone(String appId, String appKey) {
        APP_IDS.put(SHARE_MEDIA.QQ, appId);
        APP_IDS.put(SHARE_MEDIA.QZONE, appId);
    }

    static synchronized boolean isConfigured(SHARE_MEDIA platform) {
        return APP_IDS.containsKey(platform);
    }
}
