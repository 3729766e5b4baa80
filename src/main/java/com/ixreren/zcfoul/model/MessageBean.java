/*
 * Wraps a list of MessageInfo rows, one type for both dynamic and notification lists.
 */
package com.ixreren.zcfoul.model;

import java.util.List;

//动态/通知列表
public class MessageBean extends Envelope {
    private List<MessageInfo> data;

    public List<MessageInfo> getData() { return data; }
    public void setData(List<MessageInfo> data) { this.data = data; }
}
