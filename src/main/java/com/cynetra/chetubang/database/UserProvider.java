/*
 * Keeps a one-column user table in the SQLite database "chetubang.db" and serves it through the
 * ContentProvider methods. Every call works on the whole table whatever Uri, projection or
 * selection is passed. insert clears the table first, so one row remains after a successful
 * insert. Each write notifies observers of the given Uri, which query registers its cursor
 * against.
 */
package com.cynetra.chetubang.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * content://com.cynetra.chetubang/user/1：当前登录用户，只保存一行json
 */
public class UserProvider extends ContentProvider {

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Version 1 with an empty onUpgrade; the table is created only when the database file is
		// first opened.
		mOpenHelper = new SQLiteOpenHelper(getContext(), "chetubang.db", null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE user (json TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection, selection and sort order are ignored; the cursor always has the single
		// "json" column.
		Cursor cursor = mOpenHelper.getReadableDatabase().query("user", new String[] { "json" }, null, null, null, null, null);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * 替换已保存的用户
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// The delete and insert commit together, so if the insert throws, the previously stored
		// row survives.
		db.beginTransaction();
		try {
			db.delete("user", null, null);
			db.insert("user", null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete("user", null, null);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates every row, which after an insert is the single stored row.
		int count = mOpenHelper.getWritableDatabase().update("user", values, null, null);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
