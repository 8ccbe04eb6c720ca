/*
 * Guide screen with a titled bar and no right button. Its start button opens MainActivity and
 * finishes this screen, so back from the main screen does not come back here.
 */
package com.cynetra.chetubang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;

/**
 * 引导界面，首次启动时显示
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Views are bound after setContentView, then listeners, then init, the same order as the
        // other screens here.
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("欢迎使用车途邦", null);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        findViewById(R.id.start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super finishes the activity when back is tapped; start is handled below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.start:
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
                break;
        }
    }
}
