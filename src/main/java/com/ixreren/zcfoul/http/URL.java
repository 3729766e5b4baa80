/*
 * Builds the endpoint URLs for user, quiz, article and schedule requests by joining HTTPURL's
 * scheme and domain with fixed paths. Every field is static and non-final, and each is computed
 * once when the class is initialised. Each URL therefore keeps whatever http and domain held at
 * that moment.
 */
package com.ixreren.zcfoul.http;

/**
 * describe:小背心版本的网络请求接口（与HTTPURL同一后台，由同一个zcfoul.domain设置指向）
 */

public class URL {
    /**
     * These two must stay above the endpoint fields, because static initialisers run top to bottom
     * and every URL below reads them. If HTTPURL changes after this class loads, the URLs here do
     * not follow.
     */
    public static String http = HTTPURL.http;
    public static String domain = HTTPURL.domain;

    //******************************用户模块********************************************/

    /** 用户名注册*/
    public static String register = http + domain + "users/i1/register";
    /** 用户信息*/
    public static String user_info = http + domain + "users/i1/user_info";
    /** 获取七牛上传图片token*/
    public static String qiniu_token = http + domain + "users/i1/qiniu_token";
    /** 上传头像*/
    public static String upload_img = http + domain + "users/i1/upload_img";

    //******************************闯关答题********************************************/

    /** 题库*/
    public static String cg_question_bank = http + domain + "vest/i1/cg_question_bank";
    /** 上传成绩*/
    public static String cg_input_integral = http + domain + "vest/i1/cg_input_integral";
    /** 总积分排行*/
    public static String cg_rank_list = http + domain + "vest/i1/cg_rank_list";
    /** 我的成绩*/
    public static String cg_my_integral = http + domain + "vest/i1/cg_my_integral";
    /** 今日是否可以答题*/
    public static String cg_is_qualify = http + domain + "vest/i1/cg_is_qualify";

    //******************************文章********************************************/

    /** 文章列表（type：509轮播 101头条 102热门 103图片 201视频）*/
    public static String cg_article_list = http + domain + "vest/i1/cg_article_list";
    /** 文章页面*/
    public static String cg_article_detail = http + domain + "vest/i1/cg_article_detail";

    //******************************赛程********************************************/

    /** 赛程日历*/
    public static String schedule_calendar = http + domain + "vest/i1/schedule_calendar";
    /** 某日赛程*/
    public static String jc_schedule = http + domain + "vest/i1/jc_schedule";
    /** 比赛信息*/
    public static String jc_schedule_info = http + domain + "vest/i1/jc_schedule_info";
    /** 赔率变化*/
    public static String jc_odds_change = http + domain + "vest/i1/jc_odds_change";
}
