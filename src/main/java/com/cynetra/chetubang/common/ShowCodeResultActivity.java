/*
 * Displays the "result" extra as text. When the text begins with "http", it shows an open button
 * that passes the same string as "url" to CommWebViewActivity. The result field is set in init and
 * read later in onClick.
 */
package com.cynetra.chetubang.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;

/**
 * 扫描结果
 */
public class ShowCodeResultActivity extends BaseActivity {

    @ViewID(id = R.id.result)
    private TextView resultView;
    @ViewID(id = R.id.open)
    private Button openButton;

    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_code_result);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("扫描结果", null);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // Without this registration, presses on the open button would not reach onClick below.
        openButton.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        result = getIntent().getStringExtra("result");
        resultView.setText(result);
        // 是网址时可以打开
        if (result != null && result.startsWith("http")) {
            openButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.open:
                startActivity(new Intent(mContext, CommWebViewActivity.class).putExtra("url", result));
                break;
        }
    }
}
