// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize.bean): the platforms this app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
