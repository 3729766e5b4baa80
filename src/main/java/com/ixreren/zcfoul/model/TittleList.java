/*
 * Holds a question bank: each DataBean row has the question text, four choices choose1 to choose4
 * and right_choose, all Strings that stay null if omitted.
 */
package com.ixreren.zcfoul.model;

import java.util.List;

//答题题库
public class TittleList extends Envelope {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private String question;
        /**
         * Fixed at four choice fields: a question with fewer leaves the extra ones null, and more
         * than four cannot be carried.
         */
        private String choose1;
        private String choose2;
        private String choose3;
        private String choose4;
        /**
         * Compared as text against a choice; null if the response omits it.
         */
        private String right_choose;

        public String getQuestion() { return question; }
        public void setQuestion(String question) { this.question = question; }
        public String getChoose1() { return choose1; }
        public void setChoose1(String choose1) { this.choose1 = choose1; }
        public String getChoose2() { return choose2; }
        public void setChoose2(String choose2) { this.choose2 = choose2; }
        public String getChoose3() { return choose3; }
        public void setChoose3(String choose3) { this.choose3 = choose3; }
        public String getChoose4() { return choose4; }
        public void setChoose4(String choose4) { this.choose4 = choose4; }
        public String getRight_choose() { return right_choose; }
        public void setRight_choose(String right_choose) { this.right_choose = right_choose; }
    }
}
