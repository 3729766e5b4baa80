/*
 * Extra parameters attached to a push; param1, param2 and sendtype are all Strings, so sendtype
 * must be compared as text against the values in the class comment.
 */
package com.ixreren.zcfoul.model;

//推送附加参数: sendtype 1 article, 2 expert, 3 web page
public class PushBean {
    private String param1;
    private String param2;
    private String sendtype;

    public String getParam1() { return param1; }
    public void setParam1(String param1) { this.param1 = param1; }
    public String getParam2() { return param2; }
    public void setParam2(String param2) { this.param2 = param2; }
    public String getSendtype() { return sendtype; }
    public void setSendtype(String sendtype) { this.sendtype = sendtype; }
}
