/*
 * Holds one article's detail response: the inherited envelope fields plus a single DataBean with
 * title, author nickname, praise count, share link, the collected flag and comment count. The two
 * counts differ in type: praise_num is a String while comment_num is an int, so praise needs
 * parsing before any arithmetic.
 */
package com.ixreren.zcfoul.model;

//文章详情; is_concern "1" = collected
public class ArticleInfo extends Envelope {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private String title;
        private String nickname;
        private String praise_num;
        private String share_url;
        /**
         * A String rather than a boolean, so checks must compare text; it stays null if the
         * response never sets it.
         */
        private String is_concern;
        /**
         * As a primitive int it reads 0 when never set, so a missing count looks the same as zero
         * comments.
         */
        private int comment_num;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getPraise_num() { return praise_num; }
        public void setPraise_num(String praise_num) { this.praise_num = praise_num; }
        public String getShare_url() { return share_url; }
        public void setShare_url(String share_url) { this.share_url = share_url; }
        public String getIs_concern() { return is_concern; }
        public void setIs_concern(String is_concern) { this.is_concern = is_concern; }
        public int getComment_num() { return comment_num; }
        public void setComment_num(int comment_num) { this.comment_num = comment_num; }
    }
}
