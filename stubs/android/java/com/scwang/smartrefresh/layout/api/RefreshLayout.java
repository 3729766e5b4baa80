// Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout interface, written from this app's calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    /** Whether a pull down refreshes (on unless turned off). */
    void setEnableRefresh(boolean enable);

    /** Whether reaching the bottom by a fling loads more by itself. */
    void setEnableAutoLoadmore(boolean enable);

    void finishRefresh();

    /** Ends the refresh; success tells whether it worked. */
    void finishRefresh(boolean success);

    void finishLoadmore();

    /** Ends the load; success tells whether it worked. */
    void finishLoadmore(boolean success);

    /** Ends the load, and a pull up loads no more until resetNoMoreData. */
    void finishLoadmoreWithNoMoreData();

    void resetNoMoreData();
}
