/*
 * A single dynamic or notification entry. Every field is a String, type and red included, so any
 * check on them compares text. Fields a response does not send stay null, so a row may leave some
 * of them empty, such as article_title or comment_content.
 */
package com.ixreren.zcfoul.model;

//动态/通知条目
public class MessageInfo {
    private String type;
    private String title;
    /**
     * Kept as text; compare it with equals, not ==, since the value is a String.
     */
    private String red;
    private String article_title;
    private String cause;
    private String comment_content;
    private String time;
    private String url;
    private String content;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getRed() { return red; }
    public void setRed(String red) { this.red = red; }
    public String getArticle_title() { return article_title; }
    public void setArticle_title(String article_title) { this.article_title = article_title; }
    public String getCause() { return cause; }
    public void setCause(String cause) { this.cause = cause; }
    public String getComment_content() { return comment_content; }
    public void setComment_content(String comment_content) { this.comment_content = comment_content; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
