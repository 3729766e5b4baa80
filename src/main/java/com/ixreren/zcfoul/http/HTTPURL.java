/*
 * Holds the server endpoint URLs as static strings, each built by joining the scheme, the domain
 * and a module path under users, cms, configure or message. All of them are computed once, when
 * the class is first loaded, so the domain system property must be set before any field here is
 * read. Changing domain later does not rebuild the URLs that were already assigned. Callers add
 * their own query text after these URLs, as the special_photo request in the project fragment
 * does.
 */
package com.ixreren.zcfoul.http;

/**
 * describe:网络请求接口
 */

public class HTTPURL {
    /**
     * Scheme prefix placed in front of domain in every composed URL, so each endpoint is requested
     * over plain HTTP.
     */
    public static String http = "http://";
    /**
     * Read from the zcfoul.domain system property, falling back to the default shown. The value
     * must end with a slash because the paths below are added without a leading one; for example,
     * user_login is http, then domain, then users/i1/login, and a domain without the trailing
     * slash would run the host and the path together.
     */
    public static String domain = System.getProperty("zcfoul.domain", "api.backend.example/");//测试时指向本机替身
    /**
     * Read from the zcfoul.wrap_url system property. Unlike the endpoints below, it is a complete
     * URL with its own scheme and is not built from http and domain, so overriding domain does not
     * change it.
     */
    public static String wrap_url = System.getProperty("zcfoul.wrap_url", "http://share.backend.example/weixin/article/article_detail");//分享文章URl

    //******************************启动页********************************************/

    //启动页参数配置信息
    public static String launch_param=http+domain+"configure/i1/launch_param";

    //******************************用户模块********************************************/

    /** 用户登录*/
    public static String user_login=http+domain+"users/i1/login";
    /** 用户信息*/
    public static String user_info=http+domain+"users/i1/user_info";
    /** 注册账号*/
    public static String register=http+domain+"users/i1/register";
    /** 找回密码*/
    public static String find_password=http+domain+"users/i1/find_password";
    /** 手机验证码*/
    public static String get_validate_code=http+domain+"users/i1/get_validate_code";
    /** 修改密码*/
    public static String edit_password=http+domain+"users/i1/edit_password";
    /** 点赞（取消点赞）*/
    public static String praise=http+domain+"users/i1/praise";
    /** 用户基本信息修改*/
    public static String user_info_update=http+domain+"users/i1/user_info_update";
    /** 关注（取消关注）主题*/
    public static String concern_something=http+domain+"users/i1/concern_something";
    /** 获取当前用户关注作者列表*/
    public static String my_concern_author=http+domain+"users/i1/my_concern_author";
    /** 获取七牛上传图片token*/
    public static String qiniu_token=http+domain+"users/i1/qiniu_token";
    /** 获取用户关注数量*/
    public static String concern_num=http+domain+"users/i1/concern_num";
    /** 上传图片*/
    public static String upload_img=http+domain+"users/i1/upload_img";
    /** 第三方登录*/
    public static String third_login=http+domain+"users/i1/third_login";
    /** 获取账号绑定状态*/
    public static String third_bind_status=http+domain+"users/i1/third_bind_status";
    /** 第三方绑定账号*/
    public static String third_bind_user=http+domain+"users/i1/third_bind_user";
    /** 提交意见反馈*/
    public static String submit_feedback=http+domain+"users/i1/submit_feedback";
    //系统设置
    public static String user_set=http+domain+"users/i1/user_set";
    //修改个人简介
    public static String user_description_update=http+domain+"users/i1/user_description_update";

    //******************************文章模块********************************************/

    /** 获取作者列表*/
    public static String author_list=http+domain+"cms/i1/author_list";
    /** 文章详情*/
    public static String article_content=http+domain+"cms/i1/article_content";
    /** 文章列表*/
    public static String article_list=http+domain+"cms/i1/article_list";
    /** 发表文章评论*/
    public static String comment_add=http+domain+"cms/i1/comment_add";
    /** 获取文章评论*/
    public static String comment_list=http+domain+"cms/i1/comment_list";
    /** 评论点赞(取消点赞)*/
    public static String comment_praise=http+domain+"cms/i1/comment_praise";
    /** 获取作者文章列表（作者已发布）*/
    public static String author_article_list=http+domain+"cms/i1/author_article_list";
    /** 评论文章举报*/
    public static String comment_report=http+domain+"cms/i1/comment_report";
    /** 文章信息（仅收藏状态）*/
    public static String article_info=http+domain+"cms/i1/article_info";
    /** 专题图册*/
    public static String special_photo=http+domain+"cms/i1/special_photo";
    /** 专题列表*/
    public static String special_list=http+domain+"cms/i1/special_list";
    /** 投稿*/
    public static String change_contribute=http+domain+"cms/i1/change_contribute";
    /** 获取作者投稿列表*/
    public static String author_contribute_list=http+domain+"cms/i1/author_contribute_list";
    /** 作者删除投稿（草稿）*/
    public static String contribute_delete=http+domain+"cms/i1/contribute_delete";
    /** 作者读取投稿文章详情*/
    public static String contribute_content=http+domain+"cms/i1/contribute_content";
    /** 获取退稿原因*/
    public static String reason_for_rejection=http+domain+"cms/i1/reason_for_rejection";
    /** 获取当前用户收藏（已删除文章不获得）文章列表*/
    public static String my_collect=http+domain+"cms/i1/my_collect";
    /** 获取当前用户关注作者文章列表*/
    public static String my_concern_author_article=http+domain+"cms/i1/my_concern_author_article";

    //******************************消息中心********************************************/

    /** 动态*/
    public static String message_dynamic=http+domain+"message/i1/message_dynamic";
    /** 通知*/
    public static String message_inform=http+domain+"message/i1/message_inform";
    /** 提醒*/
    public static String message_reminding=http+domain+"message/i1/message_reminding";

}
