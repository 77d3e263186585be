/*
 * Caches JSON text keyed by URL in the SQLite table MyHelper defines; the constructor opens one
 * writable connection that every method uses.
 */
package com.jalbenia.yixian.wisdomtravel.commondb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseDao {

	public MyHelper helper;
    public SQLiteDatabase db;

	public DataBaseDao(Context context){
		helper = new MyHelper(context);
		//得到数据库连接对象
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 添加
	 */
	public void addData(String url , String json){
		String sql = "insert into " + MyHelper.TABLE_NAME + " ( " + MyHelper.FIELD_URL +
				" , " + MyHelper.FIELD_JSON + " ) values (?,?)";
		// No check for an existing url is made, so two calls for one url leave two rows.
		db.execSQL(sql, new String[]{url , json});
	}
	
	/**
	 * 查询，取不到数据时返回空字符串
	 */
	public String selectData(String url){
		String json = null;
		String sql = "select * from " + MyHelper.TABLE_NAME + " where " + MyHelper.FIELD_URL + " = ?"  ;
        Cursor cursor = db.rawQuery(sql, new String[]{url});

		// The cursor starts before the first row; these moves leave it on the first match, or past
		// the end when none matches, so getString throws and the Exception branch yields the empty
		// string.
		cursor.moveToPrevious();
		cursor.moveToNext();
		try{
            //按字段名取下标，避免字段顺序变化
            json = cursor.getString(cursor.getColumnIndex("json"));
        } catch (Exception e) {
            json = "";
        } catch (Throwable e) {
            // An Error other than an Exception returns json, which is still null here.
            return json;
        } finally {
            cursor.close();
        }

		return json;
	}
	
	/**
	 * 修改
	 * 根据 url 更新对应的 json
	 */
	public void upData(String url , String json){
		String sql = "update " + MyHelper.TABLE_NAME + " set " + MyHelper.FIELD_JSON + " = ? where " +  MyHelper.FIELD_URL + " = ?";
		// Every row with this url gets the new json; with no match nothing changes.
		db.execSQL(sql, new String[]{json , url });
	}
	
	/**
	 * 删除全部记录
	 */
	public void deleteData(){
		String sql = "DELETE FROM " + MyHelper.TABLE_NAME;
		db.execSQL(sql);
	}
	
	
}
