/*
 * Carries a list response of help articles in which each row holds only an id and a title; data is
 * null until set, so check it before iterating.
 */
package com.ixreren.zcfoul.model;

import java.util.List;

//使用帮助文章列表 (article_list type 3)
public class ArticleList extends Envelope {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private String article_id;
        private String title;

        public String getArticle_id() { return article_id; }
        public void setArticle_id(String article_id) { this.article_id = article_id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
    }
}
