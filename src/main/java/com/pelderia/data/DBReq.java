/*
 * Keeps one process-wide accessor over the SQLite file built by DBHelper and maps its four tables
 * to bean lists, inserts, deletes and contentID lookups. getInstance builds the helper with the
 * app's versionCode as schema version and opens it once, so table creation or upgrade runs before
 * any data call. Each data method locks on the shared helper, opens the database, does its work
 * and closes it before returning, so no handle stays open between calls. The batch inserts call
 * the existence check and single insert while still holding that lock, which Java allows because
 * monitors are reentrant.
 */
package com.pelderia.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelderia.bean.MessageBean;
import com.pelderia.bean.ProjectBean;
import com.pelderia.bean.ReviewBean;

import java.util.ArrayList;

public class DBReq {
	/**
	 * Shared by getInstance; set back to null by close() on this same instance.
	 */
	private static DBReq instance;
	/**
	 * Starts at 1 and is overwritten by getVersion, so a failed package lookup leaves the last
	 * value in place, 1 on first use.
	 */
	public static int version = 1;
	private DBHelper databaseHelper;
	private boolean inited = false;

	private void init(Context context, String account) {
		version = getVersion(context);
		databaseHelper = new DBHelper(context, version, account);
		// Opening the writable database here makes SQLiteOpenHelper run onCreate or onUpgrade now;
		// with versionCode 20 on a fresh install all four tables are created.
		databaseHelper.getWritableDatabase();
		inited = true;
	}

	public boolean isInited() {
		return inited;
	}

	public static synchronized DBReq getInstance(Context context) {
		// Recreated after close(), which clears inited; the account is always "", so the file is
		// "_pelderia.db".
		if (instance == null || !instance.isInited()) {
			instance = new DBReq();
			instance.init(context, "");
		}
		return instance;
	}
	
	/**
	 * Writes the package versionCode into the static version as a side effect and returns it; if
	 * the package is not found, the stack trace is printed and the previous static value is
	 * returned.
	 */
	public static int getVersion(Context con) {
		try {
			PackageManager manager = con.getPackageManager();
			PackageInfo info = manager.getPackageInfo(con.getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Reads every store row in cursor order; values are fetched by position in the projection, so
	 * the indexes must follow the column array. toWebView comes back true only for a stored 1.
	 */
	public ArrayList<ProjectBean> getStoreJobBean() {
		synchronized (databaseHelper) {
			ArrayList<ProjectBean> projectBeanList = new ArrayList<ProjectBean>();
			SQLiteDatabase db = databaseHelper.getReadableDatabase();

			Cursor cursor = db.query(DBHelper.TABLE_STORE_JOB, new String[]{"_id", "contentID", "catID", "thumb", "title", "Description", "url", "updatetime", "toWebView"}, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				ProjectBean projectBean = new ProjectBean();
				projectBean.set_id(cursor.getInt(0));
				projectBean.setContentID(cursor.getString(1));
				projectBean.setCatID(cursor.getString(2));
				projectBean.setThumb(cursor.getString(3));
				projectBean.setTitle(cursor.getString(4));
				projectBean.setDescription(cursor.getString(5));
				projectBean.setUrl(cursor.getString(6));
				projectBean.setUpdatetime(cursor.getString(7));
				projectBean.setToWebView(cursor.getInt(8) == 1);
				projectBeanList.add(projectBean);
			}
			cursor.close();
			db.close();
			return projectBeanList;
		}
	}

	/**
	 * Every column but _id is set, so _id comes from AUTOINCREMENT; no duplicate check is made
	 * here, CheckJobExist is a separate call.
	 */
	public void addJob(ProjectBean projectBean) {
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("contentID", projectBean.getContentID());
			values.put("catID", projectBean.getCatID());
			values.put("thumb", projectBean.getThumb());
			values.put("title", projectBean.getTitle());
			values.put("Description", projectBean.getDescription());
			values.put("url", projectBean.getUrl());
			values.put("updatetime", projectBean.getUpdatetime());
			values.put("toWebView", projectBean.isToWebView() ? 1 : 0);
			db.insert(DBHelper.TABLE_STORE_JOB, null, values);
			db.close();
		}
	}

	/**
	 * The id is bound as a string argument; an id with no row deletes nothing.
	 */
	public void deleteJob(int _id) {
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.delete(DBHelper.TABLE_STORE_JOB, "_id = ?", new String[]{"" + _id});
			db.close();
		}
	}
	/**
	 * The day goes into updatetime, the only date column of TABLE_STORE_JOB; an id that matches no
	 * row changes nothing.
	 */
	public void updateJob(int _id, String startDay) {
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("updatetime", startDay);
			db.update(DBHelper.TABLE_STORE_JOB, values, "_id = ?", new String[]{"" + _id});
			db.close();
		}
	}
	/**
	 * Compares every contentID in Java, scanning from the newest row back; a null contentId
	 * never matches.
	 */
	public boolean CheckJobExist(String contentId) {
		synchronized (databaseHelper) {
			boolean exists = false;
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor cursor = db.query(DBHelper.TABLE_STORE_JOB, new String[]{"contentID"}, null, null, null, null, null, null);

			// moveToLast is false on an empty table, so exists stays false.
			if (cursor.moveToLast()) {
				do {
					if (cursor.getString(0) != null && cursor.getString(0).equals(contentId)) {
						exists = true;
						break;
					}
				}
				while (cursor.moveToPrevious());
			}
			cursor.close();
			db.close();
			return exists;
		}
	}
	/**
	 * Returns the _id of the last row in cursor order, or 0 when the table is empty.
	 */
	public int getLastJobId() {
		synchronized (databaseHelper) {
			int _id = 0;
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor cursor = db.query(DBHelper.TABLE_STORE_JOB, new String[]{"_id"}, null, null, null, null, null, null);
			if (cursor.moveToLast())
				_id = cursor.getInt(0);
			cursor.close();
			db.close();
			return _id;
		}
	}

	/**
	 * Same mapping as getStoreJobBean, but from the message table created by ver16.
	 */
	public ArrayList<ProjectBean> getMessageBean() {
		synchronized (databaseHelper) {
			ArrayList<ProjectBean> projectBeanList = new ArrayList<ProjectBean>();
			SQLiteDatabase db = databaseHelper.getReadableDatabase();

			Cursor cursor = db.query(DBHelper.TABLE_MESSAGE_JOB, new String[]{"_id", "contentID", "catID", "thumb", "title", "Description", "url", "updatetime", "toWebView"}, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				ProjectBean projectBean = new ProjectBean();
				projectBean.set_id(cursor.getInt(0));
				projectBean.setContentID(cursor.getString(1));
				projectBean.setCatID(cursor.getString(2));
				projectBean.setThumb(cursor.getString(3));
				projectBean.setTitle(cursor.getString(4));
				projectBean.setDescription(cursor.getString(5));
				projectBean.setUrl(cursor.getString(6));
				projectBean.setUpdatetime(cursor.getString(7));
				projectBean.setToWebView(cursor.getInt(8) == 1);
				projectBeanList.add(projectBean);
			}
			cursor.close();
			db.close();
			return projectBeanList;
		}
	}
	/**
	 * Inserts without checking contentID; the two list methods below check first.
	 */
	public void addMessageBean(ProjectBean projectBean) {
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("contentID", projectBean.getContentID());
			values.put("catID", projectBean.getCatID());
			values.put("thumb", projectBean.getThumb());
			values.put("title", projectBean.getTitle());
			values.put("Description", projectBean.getDescription());
			values.put("url", projectBean.getUrl());
			values.put("updatetime", projectBean.getUpdatetime());
			values.put("toWebView", projectBean.isToWebView() ? 1 : 0);
			db.insert(DBHelper.TABLE_MESSAGE_JOB, null, values);
			db.close();
		}
	}
	/**
	 * Returns the last bean of the input that was inserted, or null if the list is empty or every
	 * contentID was already stored. A contentID repeated inside the list is inserted once, since
	 * the second check sees the first insert. Each item rescans the whole table and reopens the
	 * database.
	 */
	public ProjectBean addMessageBeanList(ArrayList<ProjectBean> projectBeanList) {
		synchronized (databaseHelper) {
			ProjectBean newProjectBean = null;
			for (ProjectBean projectBean : projectBeanList) {
				if (!DBReq.this.CheckMessageBeanExist(projectBean.getContentID())) {
					addMessageBean(projectBean);
					newProjectBean = projectBean;
				}
			}
			return newProjectBean;
		}
	}
	/**
	 * Like addMessageBeanList, but returns every inserted bean in input order; an empty result
	 * means nothing was new.
	 */
	public ArrayList<ProjectBean> addMessageBeanListReturnList(ArrayList<ProjectBean> projectBeanList) {
		synchronized (databaseHelper) {
			ArrayList<ProjectBean> newProjectBeanList = new ArrayList<ProjectBean>();
			for (ProjectBean projectBean : projectBeanList) {
				if (!DBReq.this.CheckMessageBeanExist(projectBean.getContentID())) {
					addMessageBean(projectBean);
					newProjectBeanList.add(projectBean);
				}
			}
			return newProjectBeanList;
		}
	}
	public void deleteMessageBean(int _id) {
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.delete(DBHelper.TABLE_MESSAGE_JOB, "_id = ?", new String[]{"" + _id});
			db.close();
		}
	}
	/**
	 * Same newest-first scan as CheckJobExist on the message table; stored nulls are skipped and
	 * equals on a null argument is false, so a null id never matches.
	 */
	public boolean CheckMessageBeanExist(String contentId) {
		synchronized (databaseHelper) {
			boolean exists = false;
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor cursor = db.query(DBHelper.TABLE_MESSAGE_JOB, new String[]{"contentID"}, null, null, null, null, null, null);

			if (cursor.moveToLast()) {
				do {
					if (cursor.getString(0) != null && cursor.getString(0).equals(contentId)) {
						exists = true;
						break;
					}
				}
				while (cursor.moveToPrevious());
			}
			cursor.close();
			db.close();
			return exists;
		}
	}
	//////////////////////mine message//////////////
	public void addMineMessageBean(MessageBean messageBean) {
		// The message id goes into contentID, the only data column ver18 creates; no duplicate
		// check is made.
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("contentID", messageBean.getMessageID());
			db.insert(DBHelper.TABLE_MINE_MESSAGE_JOB, null, values);
			db.close();
		}
	}
	/**
	 * Scans the same contentID column that addMineMessageBean fills, from the newest row back.
	 */
	public boolean CheckMineMessageBeanExist(String messageId) {
		synchronized (databaseHelper) {
			boolean exists = false;
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor cursor = db.query(DBHelper.TABLE_MINE_MESSAGE_JOB, new String[]{"contentID"}, null, null, null, null, null, null);

			if (cursor.moveToLast()) {
				do {
					if (cursor.getString(0) != null && cursor.getString(0).equals(messageId)) {
						exists = true;
						break;
					}
				}
				while (cursor.moveToPrevious());
			}
			cursor.close();
			db.close();
			return exists;
		}
	}
	//////////////////////comment//////////////
	public void addReviewBean(ReviewBean reviewBean) {
		// The review id goes into contentID, the only data column ver20 creates.
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("contentID", reviewBean.getReviewID());
			db.insert(DBHelper.TABLE_REVIEW, null, values);
			db.close();
		}
	}
	/**
	 * Newest-first scan of the review table for the review id; a null id never matches.
	 */
	public boolean CheckReviewBeanExist(String reviewId) {
		synchronized (databaseHelper) {
			boolean exists = false;
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			Cursor cursor = db.query(DBHelper.TABLE_REVIEW, new String[]{"contentID"}, null, null, null, null, null, null);

			if (cursor.moveToLast()) {
				do {
					if (cursor.getString(0) != null && cursor.getString(0).equals(reviewId)) {
						exists = true;
						break;
					}
				}
				while (cursor.moveToPrevious());
			}
			cursor.close();
			db.close();
			return exists;
		}
	}

	/**
	 * Closes the helper and drops it; the instance then reports not inited, so the next
	 * getInstance builds a new one.
	 */
	public synchronized void close() {
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
		inited = false;
		if (instance == this)
			instance = null;
	}

	/**
	 * Empties only the store table inside a transaction; the message, mine-message and review
	 * tables keep their rows.
	 */
	public void clean() {
		synchronized (databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.beginTransaction();
            db.delete(DBHelper.TABLE_STORE_JOB, null, null);
			// Without marking success, endTransaction would roll the delete back.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}
	/**
	 * Runs one statement that returns no rows; the result is true only if execSQL raised nothing.
	 * Errors while opening the database are caught here and also logged as failure.
	 */
	public boolean ExecuteSQL(String SQL)
	{
		synchronized (databaseHelper) {
			boolean boRet = false;
			try {
				SQLiteDatabase db = databaseHelper.getWritableDatabase();
				boRet = SafeDBExecute(db, SQL);
				if (boRet) {
					Log.d("数据库", "执行SQL成功！" + SQL);
				} else {
					Log.d("数据库", "执行SQL失败！" + SQL);
				}
				db.close();
			} catch (Exception ex) {
				boRet = false;
				Log.d("数据库", "执行SQL失败！" + ex.getMessage());
			}
			return boRet;
		}
	}
    /**
     * Returns every row as strings, each column read with getString, so SQL NULL stays null. On an
     * error the rows read so far are returned, possibly none; the finally block closes cursor and
     * database either way.
     */
    public synchronized ArrayList<String[]> QuerySQL(String SQL) {
		synchronized (databaseHelper) {
			ArrayList<String[]> localArrayList = new ArrayList<String[]>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = databaseHelper.getReadableDatabase();
				cursor = db.rawQuery(SQL, null);
				while (cursor.moveToNext()) {
					int col = cursor.getColumnCount();
					String[] row = new String[col];
					for (int i = 0; i < col; i++)
						row[i] = cursor.getString(i);
					localArrayList.add(row);
				}
			} catch (Exception ex) {
				Log.d("数据库", "执行SQL读取失败！" + ex.toString());
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			return localArrayList;
		}
	}
	/**
	 * Logs the statement on success; any exception from execSQL is logged and turned into false
	 * instead of propagating.
	 */
	private boolean SafeDBExecute(SQLiteDatabase db, String SQL) {
		try {
			db.execSQL(SQL);
			Log.d("数据库", SQL);
			return true;
		} catch (Exception ex) {
			Log.d("数据库", "执行失败！" + ex.getMessage());
		}
		return false;
	}


}
