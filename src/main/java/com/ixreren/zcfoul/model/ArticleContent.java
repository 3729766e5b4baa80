/*
 * Maps a JSON response whose data object holds an article's title, HTML content and picture URL.
 * Status, message and login details come from Envelope. WrapActivity parses it with fastjson and
 * reads only the title and content.
 */
package com.ixreren.zcfoul.model;

//投稿内容 (for re-editing)
public class ArticleContent extends Envelope {
    /**
     * fastjson fills this through setData. It stays null when the response carries no data object.
     */
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private String title;
        private String content;
        private String picture_url;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getPicture_url() { return picture_url; }
        public void setPicture_url(String picture_url) { this.picture_url = picture_url; }
    }
}
