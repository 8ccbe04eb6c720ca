/*
 * Shows the address string from GlobalData's location cache. When the right action-bar button is
 * pressed, it returns the shown text as the "address" extra with RESULT_OK. The text is read once
 * in init and is not refreshed while the screen stays open.
 */
package com.cynetra.chetubang.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.database.GlobalData;

/**
 * 确认当前位置，返回 "address"
 */
public class SelectAddressActivity extends BaseActivity {

    @ViewID(id = R.id.address)
    private TextView addressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("当前位置", "确定");
    }

    @Override
    protected void init() {
        super.init();
        addressView.setText(GlobalData.getInstance().getLocationCache().getAddrstr());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightBtn:
                // The text view is read rather than the cache, so the result is exactly the text
                // the user confirmed.
                setResult(RESULT_OK, new Intent().putExtra("address", addressView.getText().toString()));
                finish();
                break;
        }
    }
}
