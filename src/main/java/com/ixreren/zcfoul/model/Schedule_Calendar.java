/*
 * Holds one match entry for a calendar view as plain mutable state, with no logic beyond getters
 * and setters. Callers build it either with the no-argument constructor plus setters, or with the
 * long constructor, which fills only the core match fields. The remaining fields, such as odds,
 * result, plans and the list fields, stay null or zero until their setters run. The class is
 * Serializable, so an entry can be passed whole wherever Java serialization is used.
 */
package com.ixreren.zcfoul.model;

import java.io.Serializable;
import java.util.List;

//赛程bean(日历上面的)
public class Schedule_Calendar implements Serializable {


    /**
     * sclass_id : 3
     * sclass_name : 轻量级对抗赛
     * is_concern : 1
     * match_state : 0
     * guest_team : 15號佛山
     * home_team : 称象
     * match_date : 2018-07-18
     * match_time : 02:00
     * sclass : 轻量级对抗赛
     * serial_num : 周二003
     * schedule_id : 984
     * half_score :
     * score :
     * week : 周二003
     * date : 2018-07-18
     * is_today : 0
     * is_schedule : 0
     */


    private int num;
    /**
     * Exposed through isSelected() and setSelected(), so JavaBeans introspection sees a property
     * named selected rather than isSelected.
     */
    private boolean isSelected;
    private String sclass_id;
    private String sclass_name;
    /**
     * is_concern, is_today and is_schedule are ints, and the sample values above show 0 or 1;
     * nothing here checks the range, so any int is stored as given.
     */
    private int is_concern;
    /**
     * url_home and url_guest appear in reverse order in the long constructor: url_guest is its
     * tenth parameter and url_home its eleventh.
     */
    private String url_home;
    private String match_state;
    private String guest_team;
    private String home_team;
    private String url_guest;
    private String match_date;
    private String match_time;
    private String sclass;
    private String serial_num;
    private String schedule_id;
    /**
     * half_score and score can be empty strings, as in the sample above, so callers cannot count
     * on a value that parses as a score.
     */
    private String half_score;
    private String score;
    private String week;
    private String date;
    private int is_today;
    private int is_schedule;
    /**
     * Neither constructor sets this, so it stays null until setList is called. Because the class
     * is Serializable, a non-null list is serialized with the entry, which means its elements must
     * be serializable too.
     */
    private List<VideoInfo> list;

    /**
     * This field and every field below it lie outside the long constructor and can only be filled
     * through setters.
     */
    private String date_time;


    private int plans;

    private String result;

    private String odds;

    private String bet_time;

    private int is_right;

    private String concede;

    private int num2;
    private int num1;

    /**
     * diff_percent and emotion are stored by reference, and the getters return that same list, so
     * changes made through a returned list show up in this entry.
     */
    private List<String> diff_percent;
    private List<Integer> emotion;

    public List<VideoInfo> getList() {
        return list;
    }

    public void setList(List<VideoInfo> list) {
        this.list = list;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public int getPlans() {
        return plans;
    }

    public void setPlans(int plans) {
        this.plans = plans;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getOdds() {
        return odds;
    }

    public void setOdds(String odds) {
        this.odds = odds;
    }

    public String getBet_time() {
        return bet_time;
    }

    public void setBet_time(String bet_time) {
        this.bet_time = bet_time;
    }

    public int getIs_right() {
        return is_right;
    }

    public void setIs_right(int is_right) {
        this.is_right = is_right;
    }

    public String getConcede() {
        return concede;
    }

    public void setConcede(String concede) {
        this.concede = concede;
    }

    /**
     * The parameter order differs from the field order: date is sixth, between is_concern and
     * guest_team, and match_state sits between guest_team and home_team. Positional calls must
     * follow this signature rather than the field list, and because many neighbouring parameters
     * are Strings, a swap still compiles.
     */
    public Schedule_Calendar(int num, boolean isSelected, String sclass_id, String sclass_name, int is_concern, String date, String guest_team, String match_state, String home_team, String url_guest, String url_home, String match_date, String match_time, String sclass, String serial_num, String schedule_id, String half_score, String score, String week, int is_today, int is_schedule) {
        this.isSelected = isSelected;
        this.num = num;
        this.date = date;
        this.guest_team = guest_team;
        this.match_state = match_state;
        this.home_team = home_team;
        this.url_guest = url_guest;
        this.url_home = url_home;
        this.match_date = match_date;
        this.match_time = match_time;
        this.sclass = sclass;
        this.serial_num = serial_num;
        this.schedule_id = schedule_id;
        this.half_score = half_score;
        this.score = score;
        this.week = week;
        this.is_today = is_today;
        this.is_schedule = is_schedule;
        this.is_concern = is_concern;
        this.sclass_id = sclass_id;
        this.sclass_name = sclass_name;
    }

    /**
     * Leaves every String and List null, every int 0 and isSelected false, for callers that fill
     * the fields one by one through setters.
     */
    public Schedule_Calendar() {

    }

    public List<Integer> getEmotion() {
        return emotion;
    }

    public void setEmotion(List<Integer> emotion) {
        this.emotion = emotion;
    }

    public List<String> getDiff_percent() {
        return diff_percent;
    }

    public void setDiff_percent(List<String> diff_percent) {
        this.diff_percent = diff_percent;
    }

    public int getNum2() {
        return num2;
    }

    public void setNum2(int num2) {
        this.num2 = num2;
    }

    public int getNum1() {
        return num1;
    }

    public void setNum1(int num1) {
        this.num1 = num1;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getSclass_id() {
        return sclass_id;
    }

    public void setSclass_id(String sclass_id) {
        this.sclass_id = sclass_id;
    }

    public String getSclass_name() {
        return sclass_name;
    }

    public void setSclass_name(String sclass_name) {
        this.sclass_name = sclass_name;
    }

    public int getIs_concern() {
        return is_concern;
    }

    public void setIs_concern(int is_concern) {
        this.is_concern = is_concern;
    }

    public String getUrl_home() {
        return url_home;
    }

    public void setUrl_home(String url_home) {
        this.url_home = url_home;
    }

    public String getMatch_state() {
        return match_state;
    }

    public void setMatch_state(String match_state) {
        this.match_state = match_state;
    }

    public String getGuest_team() {
        return guest_team;
    }

    public void setGuest_team(String guest_team) {
        this.guest_team = guest_team;
    }

    public String getHome_team() {
        return home_team;
    }

    public void setHome_team(String home_team) {
        this.home_team = home_team;
    }

    public String getUrl_guest() {
        return url_guest;
    }

    public void setUrl_guest(String url_guest) {
        this.url_guest = url_guest;
    }

    public String getMatch_date() {
        return match_date;
    }

    public void setMatch_date(String match_date) {
        this.match_date = match_date;
    }

    public String getMatch_time() {
        return match_time;
    }

    public void setMatch_time(String match_time) {
        this.match_time = match_time;
    }

    public String getSclass() {
        return sclass;
    }

    public void setSclass(String sclass) {
        this.sclass = sclass;
    }

    public String getSerial_num() {
        return serial_num;
    }

    public void setSerial_num(String serial_num) {
        this.serial_num = serial_num;
    }

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getHalf_score() {
        return half_score;
    }

    public void setHalf_score(String half_score) {
        this.half_score = half_score;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public int getIs_today() {
        return is_today;
    }

    public void setIs_today(int is_today) {
        this.is_today = is_today;
    }

    public int getIs_schedule() {
        return is_schedule;
    }

    public void setIs_schedule(int is_schedule) {
        this.is_schedule = is_schedule;
    }

    /**
     * The long constructor sets date from its sixth argument and stores it apart from match_date.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
