/*
 * Lists bind status per third-party platform; type and is_bind are both Strings, so test them with
 * equals against the codes in the class comment.
 */
package com.ixreren.zcfoul.model;

import java.util.List;

//第三方绑定状态: type 3 Sina, 4 WeChat, 5 QQ; is_bind 1 bound
public class ThirdBindStatus extends Envelope {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private String type;
        private String is_bind;

        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getIs_bind() { return is_bind; }
        public void setIs_bind(String is_bind) { this.is_bind = is_bind; }
    }
}
