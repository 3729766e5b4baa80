/*
 * Lists the score of each answering round: each row pairs an int integral with its time text, and
 * integral reads 0 when the response omits it.
 */
package com.ixreren.zcfoul.model;

import java.util.List;

//我的每次答题成绩
public class MyScore extends Envelope {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private int integral;
        private String time;

        public int getIntegral() { return integral; }
        public void setIntegral(int integral) { this.integral = integral; }
        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
    }
}
