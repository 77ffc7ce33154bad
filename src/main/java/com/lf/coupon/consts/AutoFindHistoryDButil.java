/*
 * Keeps a history of text entries in a SQLite file under "<given path>/coupon", one row per
 * distinct content with an insert time and a count. initDB must run first: it opens the database
 * and creates the table if probing it fails, and every other method uses the database it opened.
 * Entries are read back newest row first, packed into strings joined by "&--&".
 */
package com.lf.coupon.consts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AutoFindHistoryDButil {

	private SQLiteDatabase mSQLDataBase;

	private final String DATABASE_NAME = "db_autofind_history.db";
	private final String TABLE_NAME = "table_autofind_history_info";

	public AutoFindHistoryDButil() {

	}

	/**
	 * Returns true only when the table had to be created: the probe query throws SQLiteException
	 * while the table does not exist, and false means the table was already there.
	 */
	public boolean initDB(String dataBasePath) {
		String folder = dataBasePath + "/coupon";
		File file = new File(folder);
		if (!file.exists()) {
			file.mkdirs();
		}

		mSQLDataBase = SQLiteDatabase.openOrCreateDatabase(folder + "/" + DATABASE_NAME, null);

		try {
			searchDB("test");
		} catch (SQLiteException e) {
			createDB();
			return true;
		}
		return false;
	}

	private void createDB() {
		mSQLDataBase.execSQL("create table " + TABLE_NAME
				+ "(_id integer primary key autoincrement, content text, time varchar(20),count integer)");
	}

	/**
	 * Content already stored is not inserted again, and false is returned; the count is bound as
	 * text, e.g. 3 as "3".
	 */
	public boolean insertDB(String content, int count) {
		String[] array = {content,getTime(),count+""};
		if (searchDB(array[0]) == null) {
			mSQLDataBase.execSQL("insert into " + TABLE_NAME + " values(null , ? ,?,?)", array);
			return true;
		}
		return false;
	}

	/**
	 * Month, day, hour and minute only, with no year, e.g. "03-07 14:05".
	 */
	private String getTime() {
		long currentTime = System.currentTimeMillis() ;
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		java.util.Date dt = new Date(currentTime);//将当前毫秒数转换成一个Date对象
		String sDateTime = formatter.format(dt);
		return sDateTime;
	}

	public void deleteDB(int id) {
		String[] array = { id + "" };
		mSQLDataBase.delete(TABLE_NAME, "_id=?", array);
	}

	/**
	 * Walks from the last row back, so entries come out in reverse of the query's row order, each
	 * as content&--&time&--&count; an empty table gives an empty list.
	 */
	public List<String> searchDB() {
		Cursor result = mSQLDataBase.query(TABLE_NAME, null, null, null, null, null, null);

		if (result.getCount() > 0) {
			result.moveToLast();
			List<String> historyList = new ArrayList<String>();
			// newest first, at most 100 entries
			while (!result.isBeforeFirst() && historyList.size() < 100) {
                // key ,   describe&--&time&--&count
				historyList.add(result.getString(1) +
                        "&--&" + result.getString(2) +
                        "&--&" + result.getString(3));

				result.moveToPrevious();
			}

			result.close();
			return historyList;
		}

		result.close();
		return new ArrayList<String>();
	}

	/**
	 * Returns null when no row has this content; otherwise a two-slot array whose first slot holds
	 * the content and whose second stays null.
	 */
	public String[] searchDB(String key) {
		String[] args = { key };
		String[] columns = { "content" };
		Cursor result = mSQLDataBase.query(TABLE_NAME, columns, "content=?", args, null, null, null);
		if (result.getCount() > 0) {
			result.moveToFirst();
			String[] content = new String[2];
			while (!result.isAfterLast()) {
				content[0] = result.getString(0);
				result.moveToNext();
			}
			result.close();
			return content;
		}
		result.close();
		return null;
	}

	public void closeDB() {
		if (mSQLDataBase != null && mSQLDataBase.isOpen()) {
			mSQLDataBase.close();
		}
	}
}
