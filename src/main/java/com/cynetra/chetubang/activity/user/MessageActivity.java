/*
 * Shows a three-tab message screen: a RadioGroup picks the tab, and a fresh fragment for that tab
 * is swapped into the realtabcontent container. onCreate calls initViews, initEvents and init in
 * that order. The title is set and the listener attached before init shows tab 0.
 */
package com.cynetra.chetubang.activity.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.BaseFragment;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.fragment.MsgTab0Fragment;
import com.cynetra.chetubang.fragment.MsgTab1Fragment;
import com.cynetra.chetubang.fragment.MsgTab2Fragment;

/**
 * 我的消息
 */
public class MessageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewID(id = R.id.radioGroup)
    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();

        initActionBarDefault("消息", null);
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void init() {
        super.init();

        showFragment(0);
    }

    /**
     * Maps the three radio ids to tab indexes 0, 1 and 2. Any other id is ignored and the current
     * fragment stays.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio0:
                showFragment(0);
                break;
            case R.id.radio1:
                showFragment(1);
                break;
            case R.id.radio2:
                showFragment(2);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a new fragment on every call and replaces whatever the container holds. A tab's
     * fragment is recreated each time the tab is selected, not reused.
     */
    private void showFragment(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        BaseFragment fragment = null;
        switch (index) {
            case 0:
                fragment = new MsgTab0Fragment();
                break;
            case 1:
                fragment = new MsgTab1Fragment();
                break;
            case 2:
                fragment = new MsgTab2Fragment();
                break;
        }

        ft.replace(R.id.realtabcontent, fragment);
        ft.commit();
    }

}
