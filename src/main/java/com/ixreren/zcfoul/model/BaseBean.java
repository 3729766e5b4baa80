/*
 * Wraps a list of the shared HomeListInfo row type, so article, author and topic lists all map to
 * it.
 */
package com.ixreren.zcfoul.model;

import java.util.List;

//文章/作者/专题列表
public class BaseBean extends Envelope {
    private List<HomeListInfo> data;

    public List<HomeListInfo> getData() { return data; }
    public void setData(List<HomeListInfo> data) { this.data = data; }
}
