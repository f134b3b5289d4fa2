/*
 * Builds the schema step by step: onCreate always makes the store table and then replays each
 * numbered step up to the target version, while onUpgrade replays only the steps after the old
 * version. Every step uses create table if not exists, so running a step twice leaves the existing
 * table as it is.
 */
package com.pelderia.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite file per account: the file name is the account string prefixed to "_pelderia.db", and
 * the schema version passed to the superclass decides whether onCreate or onUpgrade runs.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Kept so onCreate knows how many steps to replay on a fresh file.
	 */
	private int version;
	private static final String name = "_pelderia.db"; //数据库名称
	public static final String TABLE_STORE_JOB = "table_store_job";
	public static final String TABLE_MESSAGE_JOB = "table_message_job";
	public static final String TABLE_MINE_MESSAGE_JOB = "table_mine_message_job";
	public static final String TABLE_REVIEW = "table_review";

	public DBHelper(Context context, int version, String account) {
		super(context, account+name, null, version);
		this.version = version;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ver1(db);
		// Example: version 18 runs ver16 and ver18 but not ver20; numbers with no case add
		// nothing.
		if (version > 1) {
			for (int i = 2; i <= version; i++) {
				switch (i) {
					case 16:
						ver16(db);
						break;
					case 18:
						ver18(db);
						break;
					case 20:
						ver20(db);
						break;
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: 17 to 21 runs ver18 at i=18 and ver20 at i=20 only; ver1 is not replayed here.
		if (oldVersion >= 1) {
			for (int i = oldVersion + 1; i <= newVersion; i++) {
				switch (i) {
					case 16:
						ver16(db);
						break;
					case 18:
						ver18(db);
						break;
					case 20:
						ver20(db);
						break;
				}
			}
		}
	}
	
	public final void ver1(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + TABLE_STORE_JOB + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, contentID text,catID text,thumb text,title text,Description text,url text,updatetime text,toWebView integer)");
	}

	public final void ver16(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + TABLE_MESSAGE_JOB + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, contentID text,catID text,thumb text,title text,Description text,url text,updatetime text,toWebView integer)");
	}

	public final void ver18(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + TABLE_MINE_MESSAGE_JOB + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, contentID text)");
	}

	public final void ver20(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + TABLE_REVIEW + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, contentID text)");
	}

}
