/*
 * Carries one upload token string inside data; data or the token stays null if the response leaves
 * them out, so check both before uploading.
 */
package com.ixreren.zcfoul.model;

//七牛上传token
public class QiNiuInfo extends Envelope {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private String qiniu_token;

        public String getQiniu_token() { return qiniu_token; }
        public void setQiniu_token(String qiniu_token) { this.qiniu_token = qiniu_token; }
    }
}
