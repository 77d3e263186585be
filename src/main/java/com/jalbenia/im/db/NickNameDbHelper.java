/*
 * Stores a nickname for each pair of dialog id and user id in the nicknames table, replacing the
 * old value when the pair is already present. insertNickName is synchronized on the single
 * instance, so two writers cannot both miss the lookup and insert the same pair twice;
 * queryNickName is not synchronized. A lookup with an empty id returns null, a pair with no stored
 * row returns an empty string, and otherwise the stored nickname comes back.
 */
package com.jalbenia.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class NickNameDbHelper {
    private static String TAG = NickNameDbHelper.class.getSimpleName();
    private Context context;
    /**
     * Created once by getInstance without locking; the first Context passed is the one used for
     * every later call.
     */
    private static NickNameDbHelper instance;

    private NickNameDbHelper(Context context) {
        this.context = context;
    }

    public static NickNameDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NickNameDbHelper(context);
        }
        return instance;
    }

    /**
     * Looks up the dialog and user pair first, then updates the matching rows or inserts a new
     * one, so the table holds at most one row per pair as long as all writes go through here.
     */
    public synchronized void insertNickName(String dialogId, String userId, String nickName) {

        ContentValues cv = new ContentValues();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        cv.put("nickNameDialogId", dialogId);
        cv.put("nickNameUserId", userId);
        cv.put("nickName", nickName);

        Cursor cursor = db.query("nicknames", null, "nickNameDialogId=? and nickNameUserId=?", new String[]{dialogId, userId}, null, null, null);
        if (cursor.moveToFirst()) {
            db.update("nicknames", cv, "nickNameDialogId =? and nickNameUserId=?", new String[]{dialogId, userId});
            cursor.close();
            dbHelper.closeDb();
        } else {
            db.insert("nicknames", null, cv);
            cursor.close();
            dbHelper.closeDb();
        }
    }

    /**
     * Null is returned only for an empty or null id; an empty string means the pair has no stored
     * nickname.
     */
    public String queryNickName(String dialogId, String userId) {

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(dialogId)) {
            return null;
        }
        String nickName = "";
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor cursor = db.query("nicknames", new String[]{"nickName"}, "nickNameDialogId=? and nickNameUserId=?", new String[]{dialogId, userId}, null, null, null);
        if (cursor.moveToFirst()) {
            nickName = cursor.getString(0);
        }
        cursor.close();
        dbHelper.closeDb();
        return nickName;
    }


}
