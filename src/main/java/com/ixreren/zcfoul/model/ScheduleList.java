package com.ixreren.zcfoul.model;

import java.util.List;

//赛程日历、某日赛程：BaseBean's rows are articles and authors, these are days and matches
public class ScheduleList extends Envelope {
    private List<Schedule_Calendar> data;

    public List<Schedule_Calendar> getData() { return data; }
    public void setData(List<Schedule_Calendar> data) { this.data = data; }
}
