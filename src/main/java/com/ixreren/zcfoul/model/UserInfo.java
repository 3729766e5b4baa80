/*
 * One bean answers several user calls, so DataBean holds the union of their fields: nickname,
 * description and avatar with its review state, the follow flag, concern and contribution counts,
 * plus count, reason and time. A given call may fill only some of these, and the rest stay null.
 * All are Strings, counts included, so concern_num, contribute_num and count need parsing before
 * any arithmetic.
 */
package com.ixreren.zcfoul.model;

//用户信息; also the answer of user_info_update, concern_num and reason_for_rejection
public class UserInfo extends Envelope {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private String nick_name;
        private String description;
        private String is_concern;
        private String url_head;
        private String head_state;
        /**
         * Counts kept as Strings: in string order "9" sorts after "10", so parse to int before
         * comparing or incrementing.
         */
        private String concern_num;
        private String contribute_num;
        private String count;
        /**
         * Null unless the response includes it, so show it only after a null check.
         */
        private String reason;
        private String time;

        public String getNick_name() { return nick_name; }
        public void setNick_name(String nick_name) { this.nick_name = nick_name; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public String getIs_concern() { return is_concern; }
        public void setIs_concern(String is_concern) { this.is_concern = is_concern; }
        public String getUrl_head() { return url_head; }
        public void setUrl_head(String url_head) { this.url_head = url_head; }
        public String getHead_state() { return head_state; }
        public void setHead_state(String head_state) { this.head_state = head_state; }
        public String getConcern_num() { return concern_num; }
        public void setConcern_num(String concern_num) { this.concern_num = concern_num; }
        public String getContribute_num() { return contribute_num; }
        public void setContribute_num(String contribute_num) { this.contribute_num = contribute_num; }
        public String getCount() { return count; }
        public void setCount(String count) { this.count = count; }
        public String getReason() { return reason; }
        public void setReason(String reason) { this.reason = reason; }
        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
    }
}
