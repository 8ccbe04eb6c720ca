/*
 * Pages through the image paths from the "paths" extra in a ViewPager, starting at "current_index"
 * (default 0). Each page is a full-size ImageView created in instantiateItem, with image loading
 * handed to ApiClient.getImage. destroyItem removes the view again. The ViewPager decides which
 * positions are created and when.
 */
package com.cynetra.chetubang.common;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.network.ApiClient;

/**
 * 查看图片：左右滑动浏览 "paths"，从 "current_index" 开始
 */
public class ShowPhotosActivity extends BaseActivity {

    @ViewID(id = R.id.viewPager)
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photos);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("查看图片", null);
    }

    @Override
    protected void init() {
        super.init();
        String[] paths = getIntent().getStringArrayExtra("paths");
        mViewPager.setAdapter(new PhotoPagerAdapter(paths));
        // ViewPager clamps the index to the adapter's range, so an out-of-range value lands on the
        // first or last photo.
        mViewPager.setCurrentItem(getIntent().getIntExtra("current_index", 0));
    }

    /**
     * Keeps the array given at construction; the page count is its length, so a non-null "paths"
     * extra is required.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        private final String[] paths;

        public PhotoPagerAdapter(String[] paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // ApiClient receives the target view to fill; the view is then added to the container
            // and returned as this page's key.
            ApiClient.getInstance().getImage(paths[position], imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the ImageView itself, so reference equality is enough.
            return view == object;
        }
    }
}
