/*
 * Holds one page of comments: the envelope plus a list of DataBean rows, each with comment id,
 * commenter nickname and avatar URL, text, time text, praise count and a praise flag.
 */
package com.ixreren.zcfoul.model;

import java.util.List;

//评论列表
public class CommentList extends Envelope {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private String comment_id;
        private String nickname;
        private String url_head;
        private String content;
        private String time;
        /**
         * Kept as a String even though it is a count; parse it before doing any arithmetic on it.
         */
        private String praise_num;
        /**
         * A primitive boolean, so it reads false when the response never sets it and cannot
         * express unknown.
         */
        private boolean is_praise;

        public String getComment_id() { return comment_id; }
        public void setComment_id(String comment_id) { this.comment_id = comment_id; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getUrl_head() { return url_head; }
        public void setUrl_head(String url_head) { this.url_head = url_head; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
        public String getPraise_num() { return praise_num; }
        public void setPraise_num(String praise_num) { this.praise_num = praise_num; }
        /**
         * Returns the raw flag; a false value covers both not praised and never set.
         */
        public boolean is_praise() { return is_praise; }
        public void setIs_praise(boolean is_praise) { this.is_praise = is_praise; }
    }
}
