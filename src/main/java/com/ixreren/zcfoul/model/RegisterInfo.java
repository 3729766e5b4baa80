/*
 * Shared response for login, registration and similar calls: DataBean returns the user id, a token
 * and the user type, all as Strings.
 */
package com.ixreren.zcfoul.model;

//登录/注册等
public class RegisterInfo extends Envelope {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private String user_id;
        /**
         * Null if the response omits it; check before storing or sending it.
         */
        private String token;
        private String user_type;

        public String getUser_id() { return user_id; }
        public void setUser_id(String user_id) { this.user_id = user_id; }
        public String getToken() { return token; }
        public void setToken(String token) { this.token = token; }
        public String getUser_type() { return user_type; }
        public void setUser_type(String user_type) { this.user_type = user_type; }
    }
}
