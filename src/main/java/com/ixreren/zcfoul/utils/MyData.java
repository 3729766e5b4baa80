/*
 * Holds app-wide constants and mutable static state: third-party keys, timing and size limits, and
 * flags for the message tab and its red dots. The non-final statics are plain fields without
 * synchronization, so writes made on one thread are not guaranteed visible on another; keep them
 * on one thread. Their values reset whenever the process restarts.
 */
package com.ixreren.zcfoul.utils;

/**
 * 常量和全局状态
 */
public class MyData {
    //打印日志
    public static boolean isLog = false;

    //第三方平台和友盟的key (placeholders; the Umeng stand-in accepts any value)
    public static final String UMENG_APPKEY = "umeng_appkey";
    public static final String UMENG_SECRET = "umeng_message_secret";
    public static final String WEI_XIN_APPID = "weixin_appid";
    public static final String WEI_XIN_APPKEY = "weixin_appkey";
    public static final String SINA_APPID = "sina_appid";
    public static final String SINA_APPKEY = "sina_appkey";
    public static final String SINA_RESULT_URL = "sina_redirect_url";
    public static final String QQ_APPID = "qq_appid";
    public static final String QQ_APPKEY = "qq_appkey";

    //验证码倒计时(秒)
    public static final int GET_CODE_TIME = 60;
    //草稿自动保存间隔(秒)
    public static final int DRAFT_SAVE_TIME = 30;
    //新消息提醒查询间隔(秒)
    public static final int MESSAGE_REMIND_TIME = 30;
    //投稿正文须多于此字数
    public static final int CONTRIBUTION_NUM = 50;
    //使用帮助每页条数
    public static final int USING_HELP_PAGE_NUM = 20;

    //消息tab: 1 selected, 0 not
    public static int message_tag = 0;
    //消息页已创建过
    public static boolean message_fragment_consist = false;
    //红点
    public static boolean is_dynamic_red = false;
    public static boolean is_information_red = false;
    public static boolean is_message_red = false;
}
