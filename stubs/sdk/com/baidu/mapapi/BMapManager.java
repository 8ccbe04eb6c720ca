/*
 * Stand-in for the Baidu map SDK's BMapManager, which starts Baidu's map engine and checks the app
 * key. The stand-in map views and search need no engine, so there is nothing to start.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }
}
