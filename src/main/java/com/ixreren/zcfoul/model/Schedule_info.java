/*
 * Uses the same Schedule_Calendar type as ScheduleList's rows, but here data holds a single match.
 */
package com.ixreren.zcfoul.model;

//比赛信息
public class Schedule_info extends Envelope {
    private Schedule_Calendar data;

    public Schedule_Calendar getData() { return data; }
    public void setData(Schedule_Calendar data) { this.data = data; }
}
