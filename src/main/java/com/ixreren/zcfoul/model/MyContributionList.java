/*
 * Lists the user's own submitted articles. Each DataBean row has article and author ids, title,
 * time, cover URL, the review state and praise and comment counts, all as Strings.
 */
package com.ixreren.zcfoul.model;

import java.util.List;

//我的投稿; article_state 1 审核中, 2 已通过, 3 未通过, 4 已下架
public class MyContributionList extends Envelope {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private String article_id;
        private String author_id;
        private String title;
        private String time;
        private String cover_url;
        /**
         * A String, so matching one of the states in the class comment needs equals against "1" to
         * "4"; a value outside them, or null, matches none.
         */
        private String article_state;
        private String praise_num;
        /**
         * Counts are text, so parse them before arithmetic or a numeric sort; in string order "10"
         * comes before "9".
         */
        private String comment_num;

        public String getArticle_id() { return article_id; }
        public void setArticle_id(String article_id) { this.article_id = article_id; }
        public String getAuthor_id() { return author_id; }
        public void setAuthor_id(String author_id) { this.author_id = author_id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
        public String getCover_url() { return cover_url; }
        public void setCover_url(String cover_url) { this.cover_url = cover_url; }
        public String getArticle_state() { return article_state; }
        public void setArticle_state(String article_state) { this.article_state = article_state; }
        public String getPraise_num() { return praise_num; }
        public void setPraise_num(String praise_num) { this.praise_num = praise_num; }
        public String getComment_num() { return comment_num; }
        public void setComment_num(String comment_num) { this.comment_num = comment_num; }
    }
}
