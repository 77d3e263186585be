/*
 * Creates and opens cache.db, whose single cache table holds an auto-increment _id plus url and
 * json text columns used by DataBaseDao.
 */
package com.jalbenia.yixian.wisdomtravel.commondb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyHelper extends SQLiteOpenHelper {
	//常量代表：字段名称和数据库以及表名的名字
	public static final String FIELD_ID = "_id";
	public static final String FIELD_URL = "url";
	public static final String FIELD_JSON = "json";
	public static final String TABLE_NAME = "cache";
	public static final String DATABASE_NAME = "cache.db";
	
	public MyHelper(Context context){
		// Version 1 is passed, so onUpgrade is called only once this number is raised.
		super(context, DATABASE_NAME, null, 1);//数据库版本为1
	}

	/**
	 * 创建数据表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//SQL创建语句
		String sql = "create table "+ TABLE_NAME +" ( "+FIELD_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ FIELD_URL
                + " text, " +
                FIELD_JSON + " text" + ")";
		// The url column has no unique constraint, so several rows may share one url.
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}

}
