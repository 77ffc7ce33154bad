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

	private final String DATABASE_PACKAGR_INFO = "db_autofind_history.db";
	private final String DATABASE_NAME_PACKAGR_INFO = "table_autofind_history_info";

	public AutoFindHistoryDButil() {

	}

	public boolean initDB(String dataBasePath) {
		String folder = dataBasePath + "/coupon";
		File file = new File(folder);
		if (!file.exists()) {
			file.mkdirs();
		}

		mSQLDataBase = SQLiteDatabase.openOrCreateDatabase(folder + "/" + DATABASE_PACKAGR_INFO, null);

		try {
			searchDB("test");
		} catch (SQLiteException e) {
			createDB();
			return true;
		}
		return false;
	}

	private void createDB() {
		mSQLDataBase.execSQL("create table " + DATABASE_NAME_PACKAGR_INFO
				+ "(_id integer primary key autoincrement, content text, time varchar(20),count integer)");
	}

	public boolean insertDB(String content, int count) {
		String[] array = {content,getTime(),count+""};
		if (searchDB(array[0]) == null) {
			mSQLDataBase.execSQL("insert into " + DATABASE_NAME_PACKAGR_INFO + " values(null , ? ,?,?)", array);
			return true;
		}
		return false;
	}

	private String getTime() {
		long currentTime = System.currentTimeMillis() ;
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		java.util.Date dt = new Date(currentTime);//将当前毫秒数转换成一个Date对象
		String sDateTime = formatter.format(dt);
		return sDateTime;
	}

	public void deleteDB(int id) {
		String array[] = { id + "" };
		mSQLDataBase.delete(DATABASE_NAME_PACKAGR_INFO, "_id=?", array);
	}

	public List<String> searchDB() {
		Cursor result = mSQLDataBase.query(DATABASE_NAME_PACKAGR_INFO, null, null, null, null, null, null);

		if (result.getCount() > 0) {
			result.moveToLast();
			List<String> packageNameList = new ArrayList<String>();
			// newest first, at most 100 entries
			while (!result.isBeforeFirst() && packageNameList.size() < 100) {
                // key ,   describe&--&time&--&count
				packageNameList.add(result.getString(1) +
                        "&--&" + result.getString(2) +
                        "&--&" + result.getString(3));

				result.moveToPrevious();
			}

			result.close();
			return packageNameList;
		}

		result.close();
		return new ArrayList<String>();
	}

	public String[] searchDB(String key) {
		String Key[] = { key };
		String[] temp = { "content" };
		Cursor result = mSQLDataBase.query(DATABASE_NAME_PACKAGR_INFO, temp, "content=?", Key, null, null, null);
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
