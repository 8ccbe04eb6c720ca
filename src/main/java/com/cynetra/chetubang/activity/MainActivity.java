/*
 * Hosts the main screen: a five-tab FragmentTabHost whose tab tags are the labels in
 * mTextviewArray, plus a sliding menu with a card list on the left and settings on the right. The
 * action bar title follows the selected tab and the member level held in GlobalData. Because the
 * activity observes GlobalData, each notified change re-runs onTabChanged for the current tab.
 * Opening the menu refreshes the cached user by repeating the login call when a user is signed in.
 * At start it also offers to uninstall an older package, and the app only closes on a second back
 * press within two seconds.
 */
package com.cynetra.chetubang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.LocationActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.fragment.CardsFragment;
import com.cynetra.chetubang.fragment.MainTab0Fragment;
import com.cynetra.chetubang.fragment.MainTab1Fragment;
import com.cynetra.chetubang.fragment.MainTab2Fragment;
import com.cynetra.chetubang.fragment.MainTab3Fragment;
import com.cynetra.chetubang.fragment.MainTab4Fragment;
import com.cynetra.chetubang.fragment.SettingsFragment;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import me.mivolix.slidingmenu.lib.SlidingMenu;

public class MainActivity extends LocationActivity implements TabHost.OnTabChangeListener, Observer {

    /**
     * The three arrays are parallel: index i gives tab i's fragment, icon and label. The label
     * also serves as the tab tag used by onTabChanged and findFragmentByTag.
     */
    private final Class<?>[] fragmentArray = {
            MainTab0Fragment.class,
            MainTab1Fragment.class,
            MainTab2Fragment.class,
            MainTab3Fragment.class,
            MainTab4Fragment.class,
    };
    private final int[] mImageViewArray = {
            R.drawable.main_tab0_selector,
            R.drawable.main_tab1_selector,
            R.drawable.main_tab2_selector,
            R.drawable.main_tab3_selector,
            R.drawable.main_tab4_selector,
    };
    private final String[] mTextviewArray = {"首页", "车生活", "广场", "发现", "我的"};
    private SlidingMenu mSlidingMenu;
    private FragmentTabHost mTabHost;
    /**
     * Holds the time of the last back press that only showed the exit hint. It starts at 0, so the
     * first press always shows the hint.
     */
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ShareSDK.initSDK(mContext);
        // The observer is removed in onDestroy; java.util.Observable keeps registered observers
        // until they are deleted.
        GlobalData.getInstance().addObserver(this);

        //判断是否已经安装旧版本的app，如果安装显示提升用户卸载，提示用户卸载旧版本
        if(isPkgInstalled("com.xd.ctb")){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("是否卸载旧版车途邦？");
            builder.setPositiveButton("卸载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Launches the system uninstaller and closes this screen. The dialog cannot be
                    // dismissed with back, so the user must pick a button.
                    uninstallApk(mContext, "com.xd.ctb");
                    finish();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.setCancelable(false);
            builder.create().show();
        }

        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();

        String val = GlobalData.getInstance().getMember_level();
        // An empty level gives the bare title; any other value is appended to it.
        if(!"".equals(val)){
            initActionBarMain("车途邦" + val);
        }else{
            initActionBarMain("车途邦");
        }
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            // The label is both the tab tag and the indicator text. For example, index 1 gets tag
            // "车生活", which onClick later uses to find MainTab1Fragment.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }

        /**
         * 左边菜单
         */
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.MODE_LEFT_RIGHT);
        mSlidingMenu.setTouchModeAbove(0);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow_left);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.attachToActivity(this, 0);
        mSlidingMenu.setMenu(R.layout.slidingmenu_left);
        // The left menu layout must be set before this replace so that R.id.slidingmenu_left
        // exists to hold CardsFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.slidingmenu_left, new CardsFragment()).commit();

        /**
         * 右边设置
         */
        mSlidingMenu.setSecondaryMenu(R.layout.slidingmenu_right);
        mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
        //菜单打开时刷新用户信息
        mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                if (GlobalData.getInstance().getUser() != null) {
                    refreshUserNetWork();
                }
            }
        });

        getSupportFragmentManager().beginTransaction().replace(R.id.slidingmenu_right, new SettingsFragment()).commit();
    }

    /**
     * 底部tabbar自定义imagview与textview的设置
     */
    private View getTabItemView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view_main, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextviewArray[index]);
        return view;
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mTabHost.setOnTabChangedListener(this);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Tabs are matched by their label tag. The first two branches append the member level with
        // no empty check, and any unmatched label becomes the title itself.
        if(tabId.equals("首页")){
            initActionBarMain("车途邦" + GlobalData.getInstance().getMember_level());
        }else if(tabId.equals("我的")){
            initActionBarMain("我的车途邦" + GlobalData.getInstance().getMember_level());
        }else if(tabId.equals("广场")){
            initActionBarMain("话题广场");
        }else if(tabId.equals("车生活")){
            // This tab swaps in a custom bar that holds a refresh button, and onClick forwards
            // that button to the tab's fragment.
            initActionBarDefault("车生活","刷新");
            ActionBar actionBar = getSupportActionBar();
            actionBar.setCustomView(R.layout.actionbar_custom_carlife);
            actionBar.getCustomView().findViewById(R.id.refresh).setOnClickListener(this);
        }else{
            initActionBarMain(tabId);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.refresh:
                // Finds the fragment by the tag it was given in initViews.
                MainTab1Fragment fragment = (MainTab1Fragment) getSupportFragmentManager().findFragmentByTag("车生活");
                fragment.refresh();
                break;
            case R.id.history:
                mSlidingMenu.showMenu();
                break;
            case R.id.settings:
                mSlidingMenu.showSecondaryMenu();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        // Presses 1.5 s apart finish the activity. Presses 2.5 s apart only show the hint again
        // and restart the two-second window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                this.showToast("再按一次后退键退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
            bRet = true;
        }
        // Keys other than back keep the default handling.
        if (!bRet) {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalData.getInstance().deleteObserver(this);
        ShareSDK.stopSDK(mContext);
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserNetWork() {
        System.out.println("刷新用户信息");
        String url = "http://203.0.113.10:7001/services/mobile/login";
        HashMap<String, Object> data = new HashMap<String, Object>();
        String[] usernameAndPassword = GlobalData.getInstance().getUsernameAndPassword();
        data.put("account", usernameAndPassword[0]);
        data.put("password", usernameAndPassword[1]);
        data.put("mobile_serial", mApplication.getDeviceID());
        String requestBody = JsonUtils.getParams(data);
        CustomRequest request = new CustomRequest(url, requestBody,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GlobalData.getInstance().saveUser(response);
                        sendBroadcast(new Intent("REFRESH_USER_INFO"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        executeRequest(request);
    }

    /**
     * 检测是否存在指定包名App
     */
    private boolean isPkgInstalled(String pkgName) {
        PackageInfo pi = null;

        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which leaves pi
            // null and returns false.
            pi = getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            pi = null;
            e.printStackTrace();
        }
        return pi != null;
    }

    /**
     * 卸载apk
     */
    public void uninstallApk(Context context, String packageName){
        // For example, package name x.y gives the URI package:x.y, which ACTION_DELETE hands to
        // the system uninstaller.
        Uri packageURI = Uri.parse("package:"+ packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
        context.startActivity(uninstallIntent);
    }

    @Override
    public void update(Observable observable, Object data) {
        onTabChanged(mTextviewArray[mTabHost.getCurrentTab()]);
    }
}
