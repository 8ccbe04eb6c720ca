/*
 * Adds a header that is revealed by dragging down from the top and a footer that marks the end of
 * the list, and reports both through one listener. Touch moves at the first position change the
 * header's top padding. On release the header either stays at full height and onRefresh is called,
 * or it is hidden. Stopping a scroll on the last row calls onLoadMore. isRefreshing and isLoading
 * block repeat calls until onRefreshComplete resets both; the listener must be set before either
 * callback can fire.
 */
package me.mivolix.refreshlistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header (always position 0, so item positions start at 1)
 * and a load-more footer. Pulling the header down past its height and releasing calls
 * onRefresh; scrolling to the footer calls onLoadMore once until onRefreshComplete.
 */
public class RefreshListView extends ListView {

    private final TextView mHeader;
    private final TextView mFooter;
    /**
     * 12 dp converted to pixels: at density 2 this gives 24.
     */
    private final int mPadding;
    private final int mHeaderHeight;
    private OnRefreshListener mOnRefreshListener;
    private boolean isRefreshing;
    private boolean isLoading;
    /**
     * -1 means no drag has started; the first move at the top records the start y.
     */
    private float mStartY = -1;
    /**
     * Current pull distance in pixels, half of the finger's travel.
     */
    private int mPull;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPadding = (int) (12 * getResources().getDisplayMetrics().density);
        mHeader = createTextView(context, "下拉刷新");
        // Measured without constraints before it is attached, so its natural height is known for
        // hiding it and for the release threshold.
        mHeader.measure(0, 0);
        mHeaderHeight = mHeader.getMeasuredHeight();
        setHeaderVisibleHeight(0);
        // Not selectable; as the first header it takes position 0.
        addHeaderView(mHeader, null, false);
        mFooter = createTextView(context, "加载更多");
        addFooterView(mFooter, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动停止在最后一项（底部）时加载更多，直到 onRefreshComplete 前只加载一次
                if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isRefreshing
                        && getLastVisiblePosition() == getCount() - 1
                        && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
                    // Reached only when the list holds at least one row besides the header and
                    // footer, so an empty list never loads more.
                    isLoading = true;
                    mFooter.setText("正在加载...");
                    mOnRefreshListener.onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private TextView createTextView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(mPadding, mPadding, mPadding, mPadding);
        textView.setText(text);
        return textView;
    }

    /**
     * 通过顶部内边距控制头部露出的高度，0 为完全隐藏
     */
    private void setHeaderVisibleHeight(int height) {
        // Top padding is height - mHeaderHeight + mPadding: with mHeaderHeight 80 and mPadding 24,
        // height 0 gives -56 and a total height of 0, and height 40 gives -16 and a total height
        // of 40.
        mHeader.setPadding(mPadding, height - mHeaderHeight + mPadding, mPadding, mPadding);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A pull is tracked only while not refreshing and while the header row is the
                // first visible position.
                if (!isRefreshing && getFirstVisiblePosition() == 0) {
                    if (mStartY < 0) {
                        mStartY = ev.getY();
                    }
                    // Finger travel halved and floored at zero: 301 px down gives 150, and any
                    // upward move gives 0.
                    mPull = Math.max(0, (int) (ev.getY() - mStartY) / 2);
                    setHeaderVisibleHeight(mPull);
                    // Past the header's own height the label switches to release-to-refresh,
                    // matching the threshold checked on ACTION_UP.
                    mHeader.setText(mPull > mHeaderHeight ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // mStartY >= 0 means a pull was tracked during this gesture.
                if (mStartY >= 0 && !isRefreshing) {
                    if (mPull > mHeaderHeight) {
                        isRefreshing = true;
                        mHeader.setText("正在刷新...");
                        // Holds the header at full height while the refresh runs.
                        setHeaderVisibleHeight(mHeaderHeight);
                        mOnRefreshListener.onRefresh();
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                // Reset on every up or cancel, so the next gesture starts a new pull.
                mStartY = -1;
                mPull = 0;
                break;
        }
        // The event is always passed on, so the list still scrolls normally.
        return super.onTouchEvent(ev);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * 显示正在刷新的头部并回调 onRefresh
     */
    public void onManualRefresh() {
        // Sets the same state as a released pull, then jumps to the top so the header is visible.
        isRefreshing = true;
        mHeader.setText("正在刷新...");
        setHeaderVisibleHeight(mHeaderHeight);
        setSelection(0);
        mOnRefreshListener.onRefresh();
    }

    /**
     * 刷新或加载结束：隐藏头部，恢复底部
     */
    public void onRefreshComplete() {
        // Clears both flags, so this call ends a load-more as well as a refresh.
        isRefreshing = false;
        isLoading = false;
        mHeader.setText("下拉刷新");
        setHeaderVisibleHeight(0);
        mFooter.setText("加载更多");
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
