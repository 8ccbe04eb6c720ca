/*
 * Stores strings by key in the private "cache" SharedPreferences file, so values outlive process
 * restarts; getAsString returns null for keys never written.
 */
package com.cynetra.chetubang.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 字符串缓存，保存在本地，重启后仍可读取
 */
public class DataCache {

    private final SharedPreferences mPreferences;

    public DataCache(Context context) {
        mPreferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public String getAsString(String key) {
        return mPreferences.getString(key, null);
    }

    public void put(String key, String value) {
        // commit writes synchronously, so the value is stored when put returns.
        mPreferences.edit().putString(key, value).commit();
    }
}
