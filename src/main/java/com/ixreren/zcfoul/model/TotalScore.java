/*
 * Each row pairs a nickname with an int integral, which reads 0 when omitted; because the list
 * comes in rank order, index 0 is first place and index i is rank i + 1.
 */
package com.ixreren.zcfoul.model;

import java.util.List;

//总积分排行（已按名次排好）
public class TotalScore extends Envelope {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private String nickname;
        private int integral;

        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public int getIntegral() { return integral; }
        public void setIntegral(int integral) { this.integral = integral; }
    }
}
