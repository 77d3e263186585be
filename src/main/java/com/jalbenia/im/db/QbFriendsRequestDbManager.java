/*
 * Keeps friend requests and recommendations in the friendsRequest table, where a row holds the
 * applicant id, the target user id, times, description, status and a hasreaded flag. saveRequsest,
 * saveRecommend and receiveAccept each replace existing rows by deleting and inserting, carrying
 * the stored createTime forward where one exists. The hasreaded flag drives getUnreadNum, which
 * counts 0 or NULL as unread, and redAll, which marks every row read. Each method that opens a
 * database gets it from the shared DbHelper and calls closeDb before it returns.
 */
package com.jalbenia.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalbenia.im.contacts.model.QBFriendsRequest;

import java.util.ArrayList;

public class QbFriendsRequestDbManager {
    private static String TAG = QbFriendsRequestDbManager.class.getSimpleName();
    private Context context;
    private static QbFriendsRequestDbManager instance;

    private QbFriendsRequestDbManager(Context context) {
        this.context = context;
    }

    /**
     * Unsynchronized lazy singleton; later Context arguments are ignored once the instance exists.
     */
    public static QbFriendsRequestDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new QbFriendsRequestDbManager(context);
        }
        return instance;
    }

    /**
     * Turns every stored row into a bean, with the applicantId column going to applicantUserId and
     * requestd going to idX; hasreaded is not copied.
     */
    public ArrayList<QBFriendsRequest.FriendRequestDatasBean> getAllFriendsRequest(){

        ArrayList<QBFriendsRequest.FriendRequestDatasBean> friendsRequests = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor cursor = db.query("friendsRequest", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int applicantUserIdIndex = cursor.getColumnIndex("applicantId");
            int userIdIndex = cursor.getColumnIndex("userId");
            int createTimeIndex = cursor.getColumnIndex("createTime");
            int updateTimeIndex = cursor.getColumnIndex("updateTime");
            int idIndex = cursor.getColumnIndex("requestd");
            int descriptionIndex = cursor.getColumnIndex("description");
            int statusIndex = cursor.getColumnIndex("status");

            do {
                QBFriendsRequest.FriendRequestDatasBean bean = new QBFriendsRequest.FriendRequestDatasBean();
                String applicantUserId = cursor.getString(applicantUserIdIndex);
                bean.setApplicantUserId(applicantUserId);
                bean.setUserId(cursor.getString(userIdIndex));
                bean.setCreateTimeX(cursor.getLong(createTimeIndex));
                bean.setUpdateTimeX(cursor.getLong(updateTimeIndex));
                bean.setIdX(cursor.getString(idIndex));
                bean.setDescriptionX(cursor.getString(descriptionIndex));
                bean.setStatusX(cursor.getString(statusIndex));
                friendsRequests.add(bean);
            } while (cursor.moveToNext());
        }

        cursor.close();
        dbHelper.closeDb();
        return friendsRequests;
    }

    /**
     * When b is true the table is emptied first; each bean then goes through saveRequsest, which
     * replaces any row sharing its applicant id instead of adding a duplicate.
     */
    public void saveAllRequests(ArrayList<QBFriendsRequest.FriendRequestDatasBean> friendsRequests, boolean b){
        if(b) {
            clearDB();
        }

        for(QBFriendsRequest.FriendRequestDatasBean bean : friendsRequests){
            saveRequsest(bean);
        }
        Log.d(TAG, "saveAllUsers");
    }

    /**
     * Writes the accepted request marked as read, but only when some row already has userId equal
     * to the applicant's id; with no such row nothing is written.
     */
    public void receiveAccept(QBFriendsRequest.FriendRequestDatasBean bean){
        String applicantUserId = bean.getApplicantUserX().getId();
        ContentValues cv = new ContentValues();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();

        cv.put("applicantId", applicantUserId);
        cv.put("userId", bean.getUserX().getId());
        cv.put("createTime", bean.getCreateTimeX());
        cv.put("updateTime", bean.getUpdateTimeX());
        cv.put("requestd", bean.getIdX());
        cv.put("description", bean.getDescriptionX());
        cv.put("status", bean.getStatusX());
        cv.put("hasreaded", 1);

        // The lookup matches the applicant's id in the userId column, while the delete below
        // removes rows whose applicantId holds that id.
        Cursor cursor = db.rawQuery("select * from friendsRequest where userId = ?", new String[]{String.valueOf(applicantUserId)});
        if(cursor.moveToFirst()){
            db.delete("friendsRequest", "applicantId = ?", new String[]{applicantUserId});
            db.insert("friendsRequest", null, cv);
        }

        cursor.close();
        dbHelper.closeDb();
    }

    /**
     * Stores a recommendation keyed by the bean's user id: any rows with that userId are replaced,
     * keeping the first one's createTime, and hasreaded is not set, so the new row counts as
     * unread.
     */
    public void saveRecommend(QBFriendsRequest.FriendRequestDatasBean bean){
        String userId = bean.getUserX().getId();
        ContentValues cv = new ContentValues();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();

        cv.put("applicantId", bean.getApplicantUserX().getId());
        cv.put("userId", userId);
        cv.put("updateTime", bean.getUpdateTimeX());
        cv.put("requestd", bean.getIdX());
        cv.put("description", bean.getDescriptionX());
        cv.put("status", bean.getStatusX());

        Cursor cursor = db.rawQuery("select * from friendsRequest where userId = ?", new String[]{String.valueOf(userId)});
        if(cursor.moveToFirst()){
            // Reusing the stored createTime keeps the row's original time, so a repeated
            // recommendation does not move it forward.
            cv.put("createTime", cursor.getLong(cursor.getColumnIndex("createTime")));
            db.delete("friendsRequest", "userId = ?", new String[]{userId});
        }else {
            cv.put("createTime", bean.getCreateTimeX());
        }
        db.insert("friendsRequest", null, cv);
        cursor.close();
        dbHelper.closeDb();
    }

    /**
     * Stores an incoming request keyed by the applicant id, matched in either the applicantId or
     * the userId column, so one row stands for each other party whichever side started.
     */
    public void saveRequsest(QBFriendsRequest.FriendRequestDatasBean bean){
        String applicantUserId = bean.getApplicantUserX().getId();
        ContentValues cv = new ContentValues();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();

        cv.put("applicantId", applicantUserId);
        cv.put("userId", bean.getUserX().getId());
        cv.put("updateTime", bean.getUpdateTimeX());
        cv.put("requestd", bean.getIdX());
        cv.put("description", bean.getDescriptionX());
        cv.put("status", bean.getStatusX());
        Cursor cursor = db.rawQuery("select * from friendsRequest where applicantId = ? or userId = ?",
                new String[]{String.valueOf(applicantUserId), String.valueOf(applicantUserId)});
        if(cursor.moveToFirst()){
            // The first matching row's createTime is kept, so the one-hour window below is always
            // measured from the earliest stored time, not from the previous request.
            cv.put("createTime", cursor.getLong(cursor.getColumnIndex("createTime")));
            // For example a stored row with createTime 1000000 and hasreaded 1 stays read for a
            // new request at 2000000, since 2000000 < 1000000 + 3600000; at 5000000 hasreaded is
            // left unset and the new row is stored with NULL, which counts as unread.
            int hasReadedValue = cursor.getInt(cursor.getColumnIndex("hasreaded"));
            // stays read if the new request comes within an hour of the stored one
            if(hasReadedValue == 1 && bean.getCreateTimeX() < cursor.getLong(cursor.getColumnIndex("createTime")) +  3600 * 1000) {
                cv.put("hasreaded",1);
            }
            // Every row matching either column is removed before the single insert, so duplicates
            // for this id collapse into one row.
            db.delete("friendsRequest", "applicantId = ? or userId = ?", new String[]{applicantUserId,applicantUserId});
        }else {
            cv.put("createTime", bean.getCreateTimeX());
            // A first request from this applicant is always stored as unread.
            cv.put("hasreaded",0);
        }
        db.insert("friendsRequest",null,cv);
        cursor.close();
        dbHelper.closeDb();
    }

    /**
     * Changes the description on every row whose applicantId equals the given id; rows where the
     * id sits only in userId are not touched.
     */
    public void updateRequestDescription(String id, String des){

        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues values = new ContentValues();
        values.put("description", des);
        db.update("friendsRequest", values, "applicantId = ?", new String[] { id });
        dbHelper.closeDb();
    }

    /**
     * Deletes only rows whose applicantId equals the id.
     */
    public void deleteRequestRecord(String id){
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete("friendsRequest", "applicantId = ?", new String[]{id});
        dbHelper.closeDb();
    }

    /**
     * Returns a new bean even when no row matches, in which case none of its fields are set; when
     * several rows match only the first is read.
     */
    public QBFriendsRequest.FriendRequestDatasBean queryRequestRecord(String id){
        QBFriendsRequest.FriendRequestDatasBean bean;
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor cursor = db.query("friendsRequest",null,"applicantId = ?", new String[]{id},null,null,null);
        bean = new QBFriendsRequest.FriendRequestDatasBean();
        if(cursor.moveToFirst()){
            int applicantUserIdIndex = cursor.getColumnIndex("applicantId");
            int userIdIndex = cursor.getColumnIndex("userId");
            int createTimeIndex = cursor.getColumnIndex("createTime");
            int updateTimeIndex = cursor.getColumnIndex("updateTime");
            int idIndex = cursor.getColumnIndex("requestd");
            int descriptionIndex = cursor.getColumnIndex("description");
            int statusIndex = cursor.getColumnIndex("status");
            String applicantUserId = cursor.getString(applicantUserIdIndex);
            bean.setApplicantUserId(applicantUserId);
            bean.setUserId(cursor.getString(userIdIndex));
            bean.setCreateTimeX(cursor.getLong(createTimeIndex));
            bean.setUpdateTimeX(cursor.getLong(updateTimeIndex));
            bean.setIdX(cursor.getString(idIndex));
            bean.setDescriptionX(cursor.getString(descriptionIndex));
            bean.setStatusX(cursor.getString(statusIndex));
        }
        cursor.close();
        dbHelper.closeDb();
        return bean;
    }

    public void clearDB(){
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete("friendsRequest", null, null);
        dbHelper.closeDb();
    }

    /**
     * Returns true when there is no stored row for the same applicant or same target user with the
     * same status and a createTime later than the bean's createTime minus oneHour.
     */
    public boolean needToShowRedPoint(QBFriendsRequest.FriendRequestDatasBean bean, long oneHour){
        boolean canAdd = false;
        String id = bean.getApplicantUserX().getId();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        // For example with oneHour 3600000 and a bean createTime of 10000000 the bound is 6400000,
        // so a stored row created at 7000000 with the same status makes the method return false.
        Cursor cursor = db.query("friendsRequest",null,"(applicantId = ? or userId = ? ) and status = ? and createTime > ?", new String[]{id,bean.getUserId(),bean.getStatusX(), String.valueOf(bean.getCreateTimeX() - oneHour)},null,null,null);
        if(cursor.moveToFirst()){
            canAdd = false;
        }else {
            canAdd = true;
        }
        cursor.close();
        dbHelper.closeDb();
        return canAdd;
    }

    /**
     * Counts rows with hasreaded 0 or NULL, which includes rows written by saveRecommend and late
     * repeats in saveRequsest that never set the flag.
     */
    public int getUnreadNum(){
        int i = 0;
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor cursor = db.rawQuery("select count(*) from friendsRequest where hasreaded = 0 or hasreaded is null",null);
        if(cursor.moveToFirst()){
            i = cursor.getInt(0);
        }
        cursor.close();
        dbHelper.closeDb();
        return i;
    }

    /**
     * Sets hasreaded to 1 on every row in the table, after which getUnreadNum returns 0 until new
     * unread rows arrive.
     */
    public void redAll(){
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues contentValues = new ContentValues();
        contentValues.put("hasreaded",1);
        db.update("friendsRequest",contentValues,null,null);
        dbHelper.closeDb();
    }
}
