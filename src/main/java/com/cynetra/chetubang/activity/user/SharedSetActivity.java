/*
 * Share screen with a default bar titled for sharing; tapping the share button passes this
 * activity's context to ApiClient.share.
 */
package com.cynetra.chetubang.activity.user;

import android.os.Bundle;
import android.view.View;

import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.network.ApiClient;

/**
 * 分享车途邦
 */
public class SharedSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_set);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("分享", null);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // The layout must contain a view with id share, or findViewById returns null and this line
        // throws.
        findViewById(R.id.share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Keeps the back button handled by BaseActivity before checking the share id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share:
                ApiClient.getInstance().share(mContext);
                break;
        }
    }
}
