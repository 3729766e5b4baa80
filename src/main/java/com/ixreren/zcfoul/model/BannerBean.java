/*
 * Holds a list response for the article feeds named below; each DataBean row has an id, title,
 * image URL, time text and description, all Strings. Only DataBean implements Serializable, not
 * the outer response, whose Envelope base isn't Serializable either, so a single row can be
 * serialized, e.g. into an Intent extra, while the whole list response cannot.
 */
package com.ixreren.zcfoul.model;

import java.io.Serializable;
import java.util.List;

//小背心文章列表（轮播、头条、热门、图片、视频）
public class BannerBean extends Envelope {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    /**
     * With no serialVersionUID the JVM derives one from the class shape, so adding or removing a
     * field breaks reading rows serialized before the change.
     */
    public static class DataBean implements Serializable {
        private String article_id;
        private String title;
        private String url_img;
        private String times;
        private String description;

        public String getArticle_id() { return article_id; }
        public void setArticle_id(String article_id) { this.article_id = article_id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getUrl_img() { return url_img; }
        public void setUrl_img(String url_img) { this.url_img = url_img; }
        public String getTimes() { return times; }
        public void setTimes(String times) { this.times = times; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
    }
}
