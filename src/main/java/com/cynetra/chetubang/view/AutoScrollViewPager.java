/*
 * Pages forward on a fixed timer and wraps from the last page to the first; startAutoScroll and
 * stopAutoScroll control a runnable that reposts itself on the view's message queue.
 */
package com.cynetra.chetubang.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * @Description : 定时自动翻页的ViewPager，到最后一页后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * 翻页间隔（毫秒）
     */
    private static final long INTERVAL = 4000;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                // The modulo wraps: with 3 pages, item 2 moves to (2+1)%3 = 0; a missing or empty
                // adapter skips the page change but keeps the timer running.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing first keeps repeated starts from stacking several timers.
        removeCallbacks(mScrollRunnable);
        postDelayed(mScrollRunnable, INTERVAL);
    }

    public void stopAutoScroll() {
        removeCallbacks(mScrollRunnable);
    }
}
