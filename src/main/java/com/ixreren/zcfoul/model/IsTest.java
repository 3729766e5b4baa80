/*
 * Answers whether answering is allowed today; DataBean.status is separate from the envelope's
 * inherited status, so the two must not be confused.
 */
package com.ixreren.zcfoul.model;

//今日是否可以答题：status 1 可以，否则提示txt
public class IsTest extends Envelope {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private int status;
        private String txt;

        public int getStatus() { return status; }
        public void setStatus(int status) { this.status = status; }
        public String getTxt() { return txt; }
        public void setTxt(String txt) { this.txt = txt; }
    }
}
