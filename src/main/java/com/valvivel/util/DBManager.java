package com.valvivel.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local image cache table "images": one row per image file written by ImageLoader.
 * One database stays open for the whole process; it is shared by worker threads and the UI thread.
 */
public class DBManager {

	private static final String DB_NAME = "imgcache.db";
	private static final int DB_VERSION = 1;

	private static DBManager dbManager;

	private SQLiteDatabase db;

	private DBManager(Context context) {
		db = new DBHelper(context).getWritableDatabase();
	}

	public static synchronized DBManager getInstance(Context context) {
		if (dbManager == null)
			dbManager = new DBManager(context.getApplicationContext());
		return dbManager;
	}

	public Cursor queryRecord(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public int deleteRecord(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public long insertRecord(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// imagenum grows with every insert, so an unordered query lists the oldest row first
			db.execSQL("CREATE TABLE images (imagenum INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, "
					+ "type INTEGER, imageid TEXT, eprid TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS images");
			onCreate(db);
		}
	}
}
