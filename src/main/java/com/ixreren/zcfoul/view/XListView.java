package com.ixreren.zcfoul.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreren.zcfoul.R;

//ListView with a pull-to-refresh header and a load-more footer.
//Pulling down at the top opens the header by half the finger distance; letting go once it is open
//past its full height calls onRefresh. With load-more on, a tap on the footer, or pulling up at the
//bottom by more than the footer's height (half the finger distance again), calls onLoadMore.
//One refresh or load runs at a time, until onLoad().
public class XListView extends ListView {
    /** The header and the footer pull follow the finger by 1/PULL_RATIO of its distance. */
    private static final int PULL_RATIO = 2;

    private View mHeaderView;
    private View mHeaderViewContent;
    private TextView mHeaderHint;
    private ImageView mHeaderArrow;
    private View mHeaderProgress;
    private int headerHeight;

    private View mFooterViewContent;
    private TextView mFooterHint;
    private View mFooterProgress;
    private int footerHeight;

    private IXListViewListener listener;
    private boolean enablePullRefresh = true;
    private boolean enablePullLoad;
    private boolean refreshing;
    private boolean loading;
    private float lastY;
    /** How far the list is pulled up at the bottom, in pixels of the pull (not of the finger). */
    private float footerPull;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        headerHeight = mHeaderViewContent.getLayoutParams().height;
        setHeaderHeight(0);
        addHeaderView(mHeaderView, null, false);

        View footerView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterViewContent = footerView.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
        footerHeight = mFooterViewContent.getLayoutParams().height;
        mFooterViewContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
    }

    /** The header's content: the hint text xlistview_header_hint_textview and the arrow xlistview_header_arrow. */
    public View getmHeaderViewContent() {
        return mHeaderViewContent;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /** The footer shows "查看更多" only while load-more is on. */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        mFooterViewContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            setFooterLoading(false);
        }
    }

    /** Ends a refresh or a load: the header closes and the footer shows "查看更多" again. */
    public void onLoad() {
        refreshing = false;
        loading = false;
        setHeaderHeight(0);
        setFooterLoading(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch that starts on an item reaches onTouchEvent only after the list takes it over.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
            footerPull = 0;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                footerPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - lastY;
                lastY = ev.getY();
                if (refreshing || loading) {
                    break;
                }
                int visible = getHeaderHeight();
                if (enablePullRefresh && (visible > 0 || deltaY > 0 && !canScrollVertically(-1))) {
                    setHeaderHeight(visible + (int) (deltaY / PULL_RATIO));
                    return true;
                }
                if (enablePullLoad && (footerPull > 0 || deltaY < 0 && !canScrollVertically(1))) {
                    footerPull = Math.max(0, footerPull - deltaY / PULL_RATIO);
                    mFooterHint.setText(footerPull > footerHeight ? "松开载入更多" : "查看更多");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                boolean pulled = false;
                if (!refreshing && getHeaderHeight() > 0) {
                    pulled = true;
                    if (up && getHeaderHeight() > headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (!loading && footerPull > 0) {
                    pulled = true;
                    boolean load = up && footerPull > footerHeight;
                    footerPull = 0;
                    mFooterHint.setText("查看更多");
                    if (load) {
                        startLoadMore();
                    }
                }
                if (pulled) {
                    // The list itself saw no move: end its gesture without a click on an item.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(headerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!enablePullLoad || loading || refreshing) {
            return;
        }
        loading = true;
        setFooterLoading(true);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return headerHeight + mHeaderView.getPaddingTop();
    }

    /** Opens the header to height pixels; the hint follows the state of the pull. */
    private void setHeaderHeight(int height) {
        height = Math.max(0, height);
        mHeaderView.setPadding(0, height - headerHeight, 0, 0);
        if (refreshing) {
            mHeaderHint.setText("正在加载...");
            mHeaderArrow.setVisibility(View.INVISIBLE);
            mHeaderProgress.setVisibility(View.VISIBLE);
        } else {
            boolean ready = height > headerHeight;
            mHeaderHint.setText(ready ? "松开刷新数据" : "下拉刷新");
            mHeaderArrow.setRotation(ready ? 270 : 90);
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgress.setVisibility(View.INVISIBLE);
        }
    }

    private void setFooterLoading(boolean load) {
        mFooterHint.setText(load ? "正在加载..." : "查看更多");
        mFooterProgress.setVisibility(load ? View.VISIBLE : View.GONE);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
