// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), written
// from this app's calls and layouts: a FrameLayout around one content view (its first child, best the
// scrolling view itself). Pulling the content down by more than PULL_DP dp while it cannot scroll up
// calls onRefresh; pulling it up by as much while it cannot scroll down calls onLoadmore, unless no
// more data was set. One refresh or load runs at a time, until its finish call. While pulled, the
// content follows the finger by half the distance.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /** How far a pull must go, in dp, to refresh or load more. */
    public static final int PULL_DP = 60;

    private final int touchSlop;
    private final float pullDistance;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    /** The pull under way: 1 down (refresh), -1 up (load more), 0 none. */
    private int pull;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = PULL_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    @Override
    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    /** Every caller turns it off, and this stand-in loads more only on a pull: nothing to change. */
    @Override
    public void setEnableAutoLoadmore(boolean enable) {
    }

    @Override
    public void finishRefresh() {
        refreshing = false;
    }

    @Override
    public void finishRefresh(boolean success) {
        refreshing = false;
    }

    @Override
    public void finishLoadmore() {
        loading = false;
    }

    @Override
    public void finishLoadmore(boolean success) {
        loading = false;
    }

    @Override
    public void finishLoadmoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
    }

    @Override
    public void resetNoMoreData() {
        noMoreData = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Follows a gesture; answers whether it is a pull this layout handles. */
    private boolean track(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : this;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0 && !refreshing && !loading) {
                    if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                        pull = 1;
                    } else if (dy < -touchSlop && !noMoreData && !content.canScrollVertically(1)) {
                        pull = -1;
                    }
                }
                if (pull != 0 && content != this) {
                    content.setTranslationY(pull * dy > 0 ? dy / 2 : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = pull != 0;
                if (handled && content != this) {
                    content.setTranslationY(0);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull * dy >= pullDistance) {
                    if (pull == 1 && refreshListener != null) {
                        refreshing = true;
                        refreshListener.onRefresh(this);
                    } else if (pull == -1 && loadmoreListener != null) {
                        loading = true;
                        loadmoreListener.onLoadmore(this);
                    }
                }
                pull = 0;
                return handled;
            default:
                break;
        }
        return pull != 0;
    }
}
