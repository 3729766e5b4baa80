/*
 * One row type shared by the article, author and topic lists, so it carries the union of their
 * fields: author id and avatar, article id, cover and title, nickname and time, praise and comment
 * counts, an attention flag, and topic id and cover. Fields a response leaves out stay null, or
 * false for attention, so code must check the fields its list relies on.
 */
package com.ixreren.zcfoul.model;

//列表条目 (article, author or topic row)
public class HomeListInfo {
    private String author_id;
    private String article_id;
    private String url_head;
    private String cover_url;
    private String title;
    private String nickname;
    private String time;
    private String praise_num;
    /**
     * Both counts are Strings here, unlike ArticleInfo where comment_num is an int; parse them
     * before any arithmetic.
     */
    private String comment_num;
    /**
     * A primitive boolean, so its getter is isAttention() under bean naming for booleans, and it
     * cannot express unknown.
     */
    private boolean attention;
    private String special_id;
    private String special_cover_url;

    public String getAuthor_id() { return author_id; }
    public void setAuthor_id(String author_id) { this.author_id = author_id; }
    public String getArticle_id() { return article_id; }
    public void setArticle_id(String article_id) { this.article_id = article_id; }
    public String getUrl_head() { return url_head; }
    public void setUrl_head(String url_head) { this.url_head = url_head; }
    public String getCover_url() { return cover_url; }
    public void setCover_url(String cover_url) { this.cover_url = cover_url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getPraise_num() { return praise_num; }
    public void setPraise_num(String praise_num) { this.praise_num = praise_num; }
    public String getComment_num() { return comment_num; }
    public void setComment_num(String comment_num) { this.comment_num = comment_num; }
    public boolean isAttention() { return attention; }
    public void setAttention(boolean attention) { this.attention = attention; }
    public String getSpecial_id() { return special_id; }
    public void setSpecial_id(String special_id) { this.special_id = special_id; }
    public String getSpecial_cover_url() { return special_cover_url; }
    public void setSpecial_cover_url(String special_cover_url) { this.special_cover_url = special_cover_url; }
}
