/*
 * Personal settings data: avatar URL, nickname, description and phone, where each of the first
 * three has a companion *_state String. Every field is a String and stays null when the response
 * omits it.
 */
package com.ixreren.zcfoul.model;

//个人设置
public class UserSetting extends Envelope {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private String url_head;
        private String head_state;
        private String nick_name;
        /**
         * Each *_state field is separate from the value it accompanies, so setting nick_name here
         * leaves nick_name_state unchanged; read both from the same response to show them
         * together.
         */
        private String nick_name_state;
        private String description;
        private String description_state;
        /**
         * Plain text as received; no formatting or masking happens in this class.
         */
        private String phone;

        public String getUrl_head() { return url_head; }
        public void setUrl_head(String url_head) { this.url_head = url_head; }
        public String getHead_state() { return head_state; }
        public void setHead_state(String head_state) { this.head_state = head_state; }
        public String getNick_name() { return nick_name; }
        public void setNick_name(String nick_name) { this.nick_name = nick_name; }
        public String getNick_name_state() { return nick_name_state; }
        public void setNick_name_state(String nick_name_state) { this.nick_name_state = nick_name_state; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public String getDescription_state() { return description_state; }
        public void setDescription_state(String description_state) { this.description_state = description_state; }
        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }
    }
}
