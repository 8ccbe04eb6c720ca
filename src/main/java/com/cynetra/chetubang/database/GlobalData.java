/*
 * Keeps app-wide state behind one lazily created instance. Location, online info, remembered login
 * and member level live in the default SharedPreferences as JSON strings or primitives. The user
 * record is a JSON row reached through a fixed content-provider URI. Stored JSON is turned back
 * into entity objects through JsonUtils, and every location reader goes through getLocationCache.
 * Setting the member level also pushes the new value to Observable observers.
 */
package com.cynetra.chetubang.database;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.JsonArray;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.entity.OnLine;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.HashMap;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalData extends Observable {

	private final BaseApplication mApplication;
	private static GlobalData mInstance;

	private GlobalData() {
		mApplication = BaseApplication.getInstance();
	}

	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	public static GlobalData getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalData();
		}
		return mInstance;
	}

	/**
	 * Returns true only the first time for this app's preferences, because the flag is flipped to
	 * false and committed right away, so the next caller sees false.
	 */
	public boolean isFirst() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplication);
		boolean isFirst = sp.getBoolean("isFirst", true);
		if (isFirst) {
			sp.edit().putBoolean("isFirst", false).commit();
		}
		return isFirst;
	}

	/**
	 * Latitude and longitude are always put in the map, and isAll adds the five address fields.
	 * With no cached location the values come from a fresh Location.
	 */
	public HashMap<String, Object> getLocationMap(boolean isAll) {
		Location location = getLocationCache();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("latitude", location.getLatitude());
		map.put("longitude", location.getLongitude());
		if (isAll) {
			map.put("province", location.getProvince());
			map.put("city", location.getCity());
			map.put("district", location.getDistrict());
			map.put("street", location.getStreet());
			map.put("address", location.getAddrstr());
		}
		return map;
	}

	/**
	 * GeoPoint takes whole microdegrees, so each coordinate is scaled and truncated. For example,
	 * a latitude of 39.5 becomes 39500000.
	 */
	public GeoPoint getGeoPoint() {
		Location location = getLocationCache();
		return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	}

	/**
	 * When no "location" entry exists, this returns a new Location instead of null, so
	 * getLocationMap and getGeoPoint can use the result directly.
	 */
	public Location getLocationCache() {
		String locationJson = PreferenceManager.getDefaultSharedPreferences(mApplication).getString("location", null);
		return locationJson == null ? new Location() : JsonUtils.fromJson(locationJson, Location.class);
	}

	public void saveOnline(String json) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplication);
		sp.edit().putString("onLine", json).commit();
	}

	public OnLine getOnLine() {
		// Parses the same "onLine" string that saveOnline wrote. If nothing was saved, the null
		// default is what reaches JsonUtils.
		return JsonUtils.fromJson(PreferenceManager.getDefaultSharedPreferences(mApplication).getString("onLine", null), OnLine.class);
	}

	public String getOnLineJson() {
		return PreferenceManager.getDefaultSharedPreferences(mApplication).getString("onLine", null);
	}

	public void saveUsernameAndPassword(boolean isRemember, String username, String password) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplication);
		// The flag and both credentials go into one editor and one commit, so they are written
		// together.
		sp.edit().putBoolean("isRemember", isRemember).putString("username", username).putString("password", password).commit();
	}

	public boolean isRememberPassword() {
		return PreferenceManager.getDefaultSharedPreferences(mApplication).getBoolean("isRemember", false);
	}

	/**
	 * Returns a two-element array with the username first. Missing values come back as empty
	 * strings, not null.
	 */
	public String[] getUsernameAndPassword() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplication);
		String username = sp.getString("username", "");
		String password = sp.getString("password", "");
		return new String[] { username, password };
	}

	// 以下为对User表的操作
	public void saveUser(String userJsonString) {
		// Every user operation in this class uses this same fixed URI, so they all address one
		// row.
		Uri uri = Uri.parse("content://com.cynetra.chetubang/user/1");
		ContentValues values = new ContentValues();
		values.put("json", userJsonString);
		mApplication.getContentResolver().insert(uri, values);
	}

	public User getUser() {
		User user = null;
		Uri uri = Uri.parse("content://com.cynetra.chetubang/user/1");
		// Only the json column is requested, because the whole user is stored as one JSON string.
		Cursor cursor = mApplication.getContentResolver().query(uri, new String[] { "json" }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String json = cursor.getString(cursor.getColumnIndex("json"));
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.has("member_card")) {
						String member_card = jsonObject.getString("member_card");
						if (member_card != null) {
							if (member_card.startsWith("{")) {
								jsonObject.put("member_card", new JsonArray());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Parsing uses the string read from the cursor. A JSONException above is only
				// printed and does not skip this step.
				user = JsonUtils.fromJson(json, User.class);
			}
			// The cursor is closed whether or not a row was found. The user stays null when there
			// is no row or no cursor.
			cursor.close();
		}
		return user;
	}

	/**
	 * Returns null when the query yields no cursor, an empty string when the cursor has no rows,
	 * and otherwise the raw stored JSON.
	 */
	public String getUserInfo(){
		String s = null;
		String userInfo = "";
		Uri uri = Uri.parse("content://com.cynetra.chetubang/user/1");
		Cursor cursor = mApplication.getContentResolver().query(uri, new String[] { "json" }, null, null, null);
		if (cursor != null) {

			if (cursor.moveToFirst()) {
    		    userInfo = cursor.getString(cursor.getColumnIndex("json"));
			}
			cursor.close();
			s = userInfo;
		}
		return s;
	}
	
	public void deleteUser() {
		Uri uri = Uri.parse("content://com.cynetra.chetubang/user/1");
		mApplication.getContentResolver().delete(uri, null, null);
	}

	public void setMember_level(String member_level) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplication);
		sp.edit().putString("member_level", member_level).commit();
		// Observable only notifies after setChanged, and observers receive the raw level string.
		// The commit comes first, so observers that call getMember_level see the new value.
		setChanged();
		notifyObservers(member_level);
	}

	public String getMember_level() {
		String val = PreferenceManager.getDefaultSharedPreferences(mApplication).getString("member_level", "");
		// Builds a display suffix, so "VIP" gives "-VIP" and a missing or blank value gives "".
		// The check trims the value but the returned text does not, so " VIP" gives "- VIP".
		return val == null || "".equals(val.trim()) ? "" : "-" + val;
	}
}
