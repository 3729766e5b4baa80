/*
 * Holds the odds-change response of a match as ten lists of Strings: max and min, time and timer,
 * victory, draw and loss, and the r-suffixed victoryr, drawr and lossr. No value is a number, so
 * each needs parsing before it is plotted or compared, as string order differs from numeric order,
 * e.g. "10.5" sorts before "9.2". Nothing here checks that the lists have equal length, so code
 * reading one index across several of them must bound it by the shortest list.
 */
package com.ixreren.zcfoul.model;

import java.util.List;

//赔率变化：max/min 为胜平负、让球胜平负的最大最小值，其余为各时刻的赔率
public class PeilvInfo extends Envelope {
    private DataBean data;

    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        private List<String> max;
        /**
         * Null, not empty, if the response omits it; the same holds for every list here.
         */
        private List<String> min;
        private List<String> time;
        private List<String> timer;
        private List<String> victory;
        private List<String> draw;
        private List<String> loss;
        private List<String> victoryr;
        private List<String> drawr;
        private List<String> lossr;

        public List<String> getMax() { return max; }
        public void setMax(List<String> max) { this.max = max; }
        public List<String> getMin() { return min; }
        public void setMin(List<String> min) { this.min = min; }
        public List<String> getTime() { return time; }
        public void setTime(List<String> time) { this.time = time; }
        public List<String> getTimer() { return timer; }
        public void setTimer(List<String> timer) { this.timer = timer; }
        public List<String> getVictory() { return victory; }
        public void setVictory(List<String> victory) { this.victory = victory; }
        public List<String> getDraw() { return draw; }
        public void setDraw(List<String> draw) { this.draw = draw; }
        public List<String> getLoss() { return loss; }
        public void setLoss(List<String> loss) { this.loss = loss; }
        public List<String> getVictoryr() { return victoryr; }
        public void setVictoryr(List<String> victoryr) { this.victoryr = victoryr; }
        public List<String> getDrawr() { return drawr; }
        public void setDrawr(List<String> drawr) { this.drawr = drawr; }
        public List<String> getLossr() { return lossr; }
        public void setLossr(List<String> lossr) { this.lossr = lossr; }
    }
}
