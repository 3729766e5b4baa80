/*
 * Models the launch-page configuration response. DataBean groups service contacts, the download
 * link, upgrade settings (force_up and need_up as ints, plus upgrade URL and text) and a list of
 * SinglePageBean entries, each pairing an indexs value with an article id. SinglePageBean is
 * nested in ConfigInfo itself, not in DataBean, so outside code refers to it as
 * ConfigInfo.SinglePageBean.
 */
package com.ixreren.zcfoul.model;

import java.util.List;

//启动页配置
public class ConfigInfo extends Envelope {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private String service_phone;
        private String service_qq;
        private String down_url;
        /**
         * Primitive ints read 0 when absent, so a response missing force_up or need_up looks the
         * same as one that sends 0.
         */
        private int force_up;
        private int need_up;
        private String up_url;
        private String up_txt;
        /**
         * Null, not empty, when the response never sets it; check before iterating.
         */
        private List<SinglePageBean> single_page;

        public String getService_phone() { return service_phone; }
        public void setService_phone(String service_phone) { this.service_phone = service_phone; }
        public String getService_qq() { return service_qq; }
        public void setService_qq(String service_qq) { this.service_qq = service_qq; }
        public String getDown_url() { return down_url; }
        public void setDown_url(String down_url) { this.down_url = down_url; }
        public int getForce_up() { return force_up; }
        public void setForce_up(int force_up) { this.force_up = force_up; }
        public int getNeed_up() { return need_up; }
        public void setNeed_up(int need_up) { this.need_up = need_up; }
        public String getUp_url() { return up_url; }
        public void setUp_url(String up_url) { this.up_url = up_url; }
        public String getUp_txt() { return up_txt; }
        public void setUp_txt(String up_txt) { this.up_txt = up_txt; }
        public List<SinglePageBean> getSingle_page() { return single_page; }
        public void setSingle_page(List<SinglePageBean> single_page) { this.single_page = single_page; }
    }

    public static class SinglePageBean {
        private String indexs;
        private String article_id;

        public String getIndexs() { return indexs; }
        public void setIndexs(String indexs) { this.indexs = indexs; }
        public String getArticle_id() { return article_id; }
        public void setArticle_id(String article_id) { this.article_id = article_id; }
    }
}
