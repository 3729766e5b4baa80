/*
 * Reports which message areas have something new: dynamic, inform and attention each hold a String
 * flag. Each must be compared as text, and a field missing from the response stays null, which
 * equals no flag string.
 */
package com.ixreren.zcfoul.model;

//新消息提醒 (message_reminding): "1" = something new
public class RemindInfo extends Envelope {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private String dynamic;
        private String inform;
        private String attention;

        public String getDynamic() { return dynamic; }
        public void setDynamic(String dynamic) { this.dynamic = dynamic; }
        public String getInform() { return inform; }
        public void setInform(String inform) { this.inform = inform; }
        public String getAttention() { return attention; }
        public void setAttention(String attention) { this.attention = attention; }
    }
}
