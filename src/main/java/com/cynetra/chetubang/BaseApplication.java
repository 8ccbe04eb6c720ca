/*
 * Application singleton. onCreate publishes the instance through getInstance, and the methods then
 * hand out the device id, the package version details and one map manager that is created on first
 * use.
 */
package com.cynetra.chetubang;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.baidu.mapapi.BMapManager;

public class BaseApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static BaseApplication mInstance;
    private BMapManager mBMapManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static BaseApplication getInstance() {
        return mInstance;
    }

    /**
     * 手机序列号
     */
    public String getDeviceID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * Flags 0 asks only for the basic fields. The app's own package is always installed, so the
     * checked exception is rethrown as an unchecked one.
     */
    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public BMapManager getBMapManager() {
        // Built on the first call with this application as context; later calls return the same
        // manager.
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(this);
        }
        return mBMapManager;
    }
}
