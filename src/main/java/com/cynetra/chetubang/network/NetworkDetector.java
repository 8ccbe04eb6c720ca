/*
 * Static helpers that ask ConnectivityManager about the currently active network. One reports
 * whether that network is available. The other maps its type to the app's own numeric codes.
 */
package com.cynetra.chetubang.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetector {
    /**
     * 检查网络状态
     *
     * @return true为网络可用，false反之
     */
    public static boolean getNetWorkState(Context context) {
        // Stays false when the connectivity service or the active network is missing.
        boolean netStatus = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
            if (networkinfo != null) {
                netStatus = networkinfo.isAvailable();
            }
        }

        return netStatus;
    }

    /**
     * 返回当前网络类型
     */
    public static int getNetWorkType(Context context) {
        // Result codes: -1 for no service or no active network, 1 for Wi-Fi, 9 for mobile, and any
        // other type returned as its raw ConnectivityManager constant. The start value 1 is always
        // overwritten by one of the branches.
        int type = 1;
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            type = -1;
        else {
            NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();

            if (networkinfo == null) {
                type = -1;// 当前没有可用网络
            } else if (ConnectivityManager.TYPE_WIFI == networkinfo.getType()) {
                type = 1;// 代表是wifi类型 WIFI
            } else {
                if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    type = 9; // 代表net类型，包括2G,3G
                } else {
                    type = networkinfo.getType();
                }
            }
        }
        return type;
    }
}
