/*
 * Keeps a local SQLite "users" table in step with QBUser objects, with one read query in
 * getSearchResult also joining a "nicknames" table. Reads copy rows into QBUser: full table scans
 * filtered by friend type or keyword, and single-row lookups by id or phone. Writes come in three
 * kinds: insert only if absent, upsert, and single-column updates. Every method gets the DbHelper
 * singleton, opens a database, runs its query or write, then closes the cursor and calls closeDb
 * before returning, so no cursor or connection outlives a call. All methods share one manager
 * instance, which keeps the Context given when it was first created.
 */
package com.jalbenia.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.helper.StringifyArrayList;
import com.jalbenia.im.core.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no cached rows, so every call re-reads the table and sees writes made by earlier calls.
 */
public class QbUsersDbManager {
    /**
     * Log tag used by the logging calls in getAllUsers and saveAllUsers.
     */
    private static String tag = QbUsersDbManager.class.getSimpleName();
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static QbUsersDbManager instance = null;
    /**
     * Passed to DbHelper.getInstance on every database call; it is the context from the first
     * getInstance call.
     */
    private Context context;

    private QbUsersDbManager(Context context) {
        this.context = context;
    }

    /**
     * Once the instance exists, the context argument is ignored and the stored one keeps being
     * used.
     */
    public static QbUsersDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new QbUsersDbManager(context);
        }
        return instance;
    }

    /**
     * Scans the whole table and skips three kinds of row: the signed-in user's own row (matched
     * against IMManager.getCurrentUserSp().getId()), rows with an empty full name, and rows whose
     * userID was already taken. Surviving rows keep the table's row order.
     */
    public ArrayList<QBUser> getAllUsers() {
        ArrayList<QBUser> users = new ArrayList<QBUser>();
        // IDs already turned into users, so a repeated userID gives only one entry: the first row
        // met.
        ArrayList<String> userIds = new ArrayList<String>();
        DbHelper helper = DbHelper.getInstance(context);
        // The connection is released by helper.closeDb() after the cursor is closed at the end of
        // the method.
        SQLiteDatabase db = helper.getWritableDb();

        Cursor cursor = db.query("users", null, null, null, null,
                null, null);
        QBUser user = null;
        // On an empty table moveToFirst is false, the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once, before the loop, because every row of the same
            // query has the same layout.
            int id = cursor.getColumnIndex("userID");
            int userLogin = cursor.getColumnIndex("userLogin");
            int userPass = cursor.getColumnIndex("userPass");
            int userMemo = cursor.getColumnIndex("userMemo");
            int userFullName = cursor.getColumnIndex("userFullName");
            int userFullNamePinyin = cursor
                    .getColumnIndex("userFullNamePinyin");
            int userTag = cursor.getColumnIndex("userTag");
            int userArea = cursor.getColumnIndex("userArea");
            int userAvatar = cursor.getColumnIndex("userAvatar");
            int userEmail = cursor.getColumnIndex("userEmail");
            int userPhone = cursor.getColumnIndex("userPhone");
            int userSex = cursor.getColumnIndex("userSex");
            int userSignature = cursor.getColumnIndex("userSignature");
            int userType = cursor.getColumnIndex("userType");
            do {
                // Leaves the signed-in user out of the list of other users.
                if (!cursor.getString(id).equals(IMManager.getCurrentUserSp().getId())) {
                    // Rows whose full name is null or "" are left out, so every user returned here
                    // has a display name.
                    if (!TextUtils.isEmpty(cursor.getString(userFullName))) {
                        // Example: two rows with userID "7" give one QBUser, built from the first
                        // row; the second row is passed over.
                        if (!userIds.contains(cursor.getString(id))) {
                            user = new QBUser();
                            user.setMemo(cursor.getString(userMemo));
                            user.setFullName(cursor.getString(userFullName));
                            user.setFullNamePinyin(cursor.getString(userFullNamePinyin));
                            user.setLogin(cursor.getString(userLogin));
                            user.setId(cursor.getString(id));
                            user.setPassword(cursor.getString(userPass));
                            user.setRegion(cursor.getString(userArea));
                            user.setAvatar(cursor.getString(userAvatar));
                            user.setEmail(cursor.getString(userEmail));
                            user.setPhone(cursor.getString(userPhone));
                            user.setGender(cursor.getString(userSex));
                            user.setAbout(cursor.getString(userSignature));
                            // The stored integer code is turned back into a QBUserType; the save
                            // methods write it as String.valueOf(getCode()).
                            user.setType(QBUserType.parseByCode(cursor
                                    .getInt(userType)));
                            // Here the whole userTag text becomes a single tag element, whereas
                            // getFriendsByNameOrPhone, getUserById and getUserByPhone split it on
                            // commas. So "a,b" is one tag here and two parts there.
                            StringifyArrayList<String> n = new StringifyArrayList<String>();
                            n.add(cursor.getString(userTag));
                            user.setTags(n);
                            userIds.add(user.getId());
                            users.add(user);
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        helper.closeDb();
        // Logs the result size at error level on every call.
        Log.e(tag, "getAllUsers.size----" + users.size());
        return users;
    }

    /**
     * Returns every row whose userType equals the FRIEND code, one per userID. Unlike getAllUsers,
     * it keeps the signed-in user and rows with empty names if they carry that code.
     */
    public ArrayList<QBUser> getAllFriends() {
        ArrayList<QBUser> getAllFriendUser = new ArrayList<QBUser>();
        ArrayList<String> Ids = new ArrayList<String>();
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDb();
        Cursor cursor = db.query("users", null, null, null, null,
                null, null);
        QBUser user = null;
        if (cursor.moveToFirst()) {
            int id = cursor.getColumnIndex("userID");
            int userLogin = cursor.getColumnIndex("userLogin");
            int userPass = cursor.getColumnIndex("userPass");
            int userMemo = cursor.getColumnIndex("userMemo");
            int userFullName = cursor.getColumnIndex("userFullName");
            int userFullNamePinyin = cursor
                    .getColumnIndex("userFullNamePinyin");
            int userTag = cursor.getColumnIndex("userTag");
            int userArea = cursor.getColumnIndex("userArea");
            int userAvatar = cursor.getColumnIndex("userAvatar");
            int userEmail = cursor.getColumnIndex("userEmail");
            int userPhone = cursor.getColumnIndex("userPhone");
            int userSex = cursor.getColumnIndex("userSex");
            int userSignature = cursor.getColumnIndex("userSignature");
            int userType = cursor.getColumnIndex("userType");
            do {
                // Rows of any other type code are skipped before their ID is recorded, so a
                // non-friend row never blocks a later friend row with the same ID.
                if (cursor.getInt(userType) == QBUserType.FRIEND.getCode()) {
                    if (Ids == null
                            || !Ids.contains(cursor.getString(id))) {
                        // The ID is recorded before the user is built, so later rows with the same
                        // ID fail the contains test above.
                        Ids.add(cursor.getString(id));
                        user = new QBUser();
                        user.setMemo(cursor.getString(userMemo));
                        user.setFullName(cursor.getString(userFullName));
                        user.setFullNamePinyin(cursor.getString(userFullNamePinyin));
                        user.setLogin(cursor.getString(userLogin));
                        user.setId(cursor.getString(id));
                        user.setPassword(cursor.getString(userPass));
                        user.setRegion(cursor.getString(userArea));
                        user.setAvatar(cursor.getString(userAvatar));
                        user.setEmail(cursor.getString(userEmail));
                        user.setPhone(cursor.getString(userPhone));
                        user.setGender(cursor.getString(userSex));
                        user.setAbout(cursor.getString(userSignature));
                        user.setType(QBUserType.parseByCode(cursor
                                .getInt(userType)));
                        StringifyArrayList<String> n = new StringifyArrayList<String>();
                        n.add(cursor.getString(userTag));
                        user.setTags(n);
                        getAllFriendUser.add(user);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        helper.closeDb();
        return getAllFriendUser;
    }

    /**
     * Returns friends whose full name, pinyin name or phone contains the given text, matched
     * case-sensitively. Duplicate IDs are not collapsed. With an empty argument, contains("") is
     * true for any non-null value, so every friend with at least one of those three columns set is
     * returned.
     */
    public ArrayList<QBUser> getFriendsByNameOrPhone(String nameOrPhone) {
        ArrayList<QBUser> getAllFriendUser = new ArrayList<QBUser>();
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDb();
        Cursor cursor = db.query("users", null, null, null, null,
                null, null);
        QBUser user = null;
        if (cursor.moveToFirst()) {
            int id = cursor.getColumnIndex("userID");
            int userLogin = cursor.getColumnIndex("userLogin");
            int userPass = cursor.getColumnIndex("userPass");
            int userMemo = cursor.getColumnIndex("userMemo");
            int userFullName = cursor.getColumnIndex("userFullName");
            int userFullNamePinyin = cursor
                    .getColumnIndex("userFullNamePinyin");
            int userTag = cursor.getColumnIndex("userTag");
            int userArea = cursor.getColumnIndex("userArea");
            int userAvatar = cursor.getColumnIndex("userAvatar");
            int userEmail = cursor.getColumnIndex("userEmail");
            int userPhone = cursor.getColumnIndex("userPhone");
            int userSex = cursor.getColumnIndex("userSex");
            int userSignature = cursor.getColumnIndex("userSignature");
            int userType = cursor.getColumnIndex("userType");
            do {
                if (cursor.getInt(userType) == QBUserType.FRIEND.getCode()) {
                    // Each column is tested for null before contains is called on it; a null
                    // column simply counts as no match for that field.
                    if ((cursor.getString(userFullName) != null && cursor
                            .getString(userFullName).contains(nameOrPhone))
                            || (cursor.getString(userFullNamePinyin) != null && cursor
                            .getString(userFullNamePinyin).contains(
                                    nameOrPhone))
                            || (cursor.getString(userPhone) != null && cursor
                            .getString(userPhone).contains(nameOrPhone))) {
                        user = new QBUser();
                        user.setMemo(cursor.getString(userMemo));
                        user.setFullName(cursor.getString(userFullName));
                        user.setFullNamePinyin(cursor.getString(userFullNamePinyin));
                        user.setLogin(cursor.getString(userLogin));
                        user.setId(cursor.getString(id));
                        user.setPassword(cursor.getString(userPass));
                        user.setRegion(cursor.getString(userArea));
                        user.setAvatar(cursor.getString(userAvatar));
                        user.setEmail(cursor.getString(userEmail));
                        user.setPhone(cursor.getString(userPhone));
                        user.setGender(cursor.getString(userSex));
                        user.setAbout(cursor.getString(userSignature));
                        user.setType(QBUserType.parseByCode(cursor
                                .getInt(userType)));
                        StringifyArrayList<String> n = new StringifyArrayList<String>();
                        // The comma-split parts of userTag are passed to the tag list, so "a,b" is
                        // handed over as two parts.
                        n.add(cursor.getString(userTag).split(","));
                        user.setTags(n);
                        getAllFriendUser.add(user);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        helper.closeDb();
        return getAllFriendUser;
    }

    /**
     * Returns reduced QBUser objects that carry only id, memo, both names, avatar and type. The
     * query runs on a readable database.
     */
    @SuppressWarnings({"unchecked"})
    public ArrayList<QBUser> getFriendsByKeyword(String keyword) {
        ArrayList<QBUser> getAllUsers = new ArrayList<QBUser>();
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDb();
        Cursor cursor = db.query("users",
                null, null, null, null, null, null);
        QBUser user = null;
        if (cursor.moveToFirst()) {
            int id = cursor.getColumnIndex("userID");
            int userMemo = cursor.getColumnIndex("userMemo");
            int userFullName = cursor.getColumnIndex("userFullName");
            int userFullNamePinyin = cursor
                    .getColumnIndex("userFullNamePinyin");
            int userAvatar = cursor.getColumnIndex("userAvatar");
            int userType = cursor.getColumnIndex("userType");
            do {
                // The memo test is kept apart from the friend test, so a memo match is returned
                // for a row of any type.
                boolean isNickNameExist = false;
                if (!TextUtils.isEmpty(cursor.getString(userMemo))) {
                    isNickNameExist = cursor.getString(userMemo).contains(keyword);
                }
                // A row matches if it is a friend and either its full name contains the keyword
                // (case-sensitive) or its lowercased pinyin contains it, or else if its memo
                // matched. The keyword itself is not lowercased: "zh" matches pinyin "ZhangSan",
                // but "Zh" can only match through the full name or the memo.
                if (((cursor.getInt(userType) == QBUserType.FRIEND.getCode()) && ((cursor
                        .getString(userFullName) != null && cursor
                        .getString(userFullName).contains(keyword)) || (cursor
                        .getString(userFullNamePinyin) != null && cursor
                        .getString(userFullNamePinyin).toLowerCase()
                        .contains(keyword)))) || isNickNameExist) {
                    user = new QBUser();
                    user.setMemo(cursor.getString(userMemo));
                    user.setFullName(cursor.getString(userFullName));
                    user.setFullNamePinyin(cursor.getString(userFullNamePinyin));
                    user.setId(cursor.getString(id));
                    user.setAvatar(cursor.getString(userAvatar));
                    user.setType(QBUserType.parseByCode(cursor.getInt(userType)));
                    getAllUsers.add(user);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        helper.closeDb();
        return getAllUsers;
    }

    /**
     * Case-insensitive search over full name and pinyin name, with no type filter and no memo
     * search. It returns reduced users with id, memo, names and avatar, and without type or tags.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<QBUser> getUsersByKeyword(String keyword) {
        ArrayList<QBUser> getAllUsers = new ArrayList<QBUser>();
        QBUser user = null;
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDb();
        Cursor cursor = db.query("users", null, null,
                null, null, null, null);
        // The keyword is lowercased once up front, so each row only needs its own column values
        // lowercased.
        keyword = keyword.toLowerCase();
        if (cursor.moveToFirst()) {
            int id = cursor.getColumnIndex("userID");
            int userMemo = cursor.getColumnIndex("userMemo");
            int userFullName = cursor.getColumnIndex("userFullName");
            int userFullNamePinyin = cursor
                    .getColumnIndex("userFullNamePinyin");
            int userAvatar = cursor.getColumnIndex("userAvatar");
            do {
                if (!((cursor.getString(userFullName) != null
                        && cursor.getString(userFullName).toLowerCase()
                        .contains(keyword)) || (cursor
                        .getString(userFullNamePinyin) != null && cursor
                        .getString(userFullNamePinyin)
                        .toLowerCase().contains(keyword)))) {
                    // Inside a do-while, continue jumps to the moveToNext() condition, so a
                    // non-matching row is skipped and the loop goes on.
                    continue;
                }
                user = new QBUser();
                user.setMemo(cursor.getString(userMemo));
                user.setFullName(cursor.getString(userFullName));
                user.setFullNamePinyin(cursor.getString(userFullNamePinyin));
                user.setId(cursor.getString(id));
                user.setAvatar(cursor.getString(userAvatar));
                getAllUsers.add(user);
            } while (cursor.moveToNext());
        }
        cursor.close();
        helper.closeDb();
        return getAllUsers;
    }

    /**
     * Returns the integer in userGesture for the given user. It returns 0 when the id is empty,
     * when no row exists, or when the column is SQL NULL.
     */
    public int getIsHasGestureById(String id) {
        int isHasGesture = 0;
        if (TextUtils.isEmpty(id)) {
            return isHasGesture;
        } else {
            DbHelper helper = DbHelper.getInstance(context);
            SQLiteDatabase db = helper.getWritableDb();
            // The read runs inside a transaction. A failure to begin it is printed and the query
            // still runs.
            try {
                db.beginTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Cursor cursor = db.query("users", null,
                    "userID = ?", new String[]{id}, null,
                    null, null);
            // Only the first matching row is read if several rows share the id.
            if (cursor.moveToFirst()) {
                int isHasGestureIndex = cursor
                        .getColumnIndex("userGesture");
                // A null string means the column holds SQL NULL, so 0 is chosen explicitly instead
                // of calling getInt on it.
                if (cursor.getString(isHasGestureIndex) != null) {
                    isHasGesture = cursor.getInt(isHasGestureIndex);
                } else {
                    isHasGesture = 0;
                }
            } else {
                isHasGesture = 0;
            }
            cursor.close();
            try {
                // The matching endTransaction runs after the cursor is closed. Nothing is written
                // inside this transaction.
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            helper.closeDb();
        }
        return isHasGesture;
    }

    /**
     * There are three possible results. An empty id gives a new blank QBUser, not null. An id with
     * no row gives null. A stored row gives a QBUser with every mapped column, and with tags split
     * on commas. getUsersByIds relies on the null for ids that are not stored.
     */
    public QBUser getUserById(String id) {
        QBUser user = null;
        if (TextUtils.isEmpty(id)) {
            user = new QBUser();
        } else {
            DbHelper helper = DbHelper.getInstance(context);
            SQLiteDatabase db = helper.getWritableDb();
            try {
                // Begun around the lookup and ended after the cursor closes; a failure at either
                // end is printed and does not stop the method.
                db.beginTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Cursor cursor = db.query("users", null,
                    "userID = ?", new String[]{id}, null,
                    null, null);
            // Only the first row is mapped if several rows share the id.
            if (cursor.moveToFirst()) {
                int user_Id = cursor.getColumnIndex("userID");
                int userLogin = cursor.getColumnIndex("userLogin");
                int userPass = cursor.getColumnIndex("userPass");
                int userMemo = cursor.getColumnIndex("userMemo");
                int userFullName = cursor.getColumnIndex("userFullName");
                int userFullNamePinyin = cursor
                        .getColumnIndex("userFullNamePinyin");
                int userTag = cursor.getColumnIndex("userTag");
                int userArea = cursor.getColumnIndex("userArea");
                int userAvatar = cursor.getColumnIndex("userAvatar");
                int userEmail = cursor.getColumnIndex("userEmail");
                int userPhone = cursor.getColumnIndex("userPhone");
                int userSex = cursor.getColumnIndex("userSex");
                int userSignature = cursor
                        .getColumnIndex("userSignature");
                int userType = cursor.getColumnIndex("userType");
                user = new QBUser();
                user.setMemo(cursor.getString(userMemo));
                user.setFullName(cursor.getString(userFullName));
                user.setFullNamePinyin(cursor.getString(userFullNamePinyin));
                user.setLogin(cursor.getString(userLogin));
                user.setId(cursor.getString(user_Id));
                user.setPassword(cursor.getString(userPass));
                user.setRegion(cursor.getString(userArea));
                user.setAvatar(cursor.getString(userAvatar));
                user.setEmail(cursor.getString(userEmail));
                user.setPhone(cursor.getString(userPhone));
                user.setGender(cursor.getString(userSex));
                user.setAbout(cursor.getString(userSignature));
                user.setType(QBUserType.parseByCode(cursor
                        .getInt(userType)));
                StringifyArrayList<String> n = new StringifyArrayList<String>();
                // Tags are split on commas here, while getAllUsers and getAllFriends keep the text
                // whole.
                n.add(cursor.getString(userTag).split(","));
                user.setTags(n);
            } else {
                user = null;
            }
            cursor.close();
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            helper.closeDb();
        }
        return user;

    }

    /**
     * Same mapping and results as getUserById, but keyed on an exact userPhone match. If several
     * rows share the phone, the first row returned is used.
     */
    public QBUser getUserByPhone(String phone) {
        QBUser user = null;
        if (TextUtils.isEmpty(phone)) {
            user = new QBUser();
        } else {
            DbHelper helper = DbHelper.getInstance(context);
            SQLiteDatabase db = helper.getWritableDb();
            try {
                db.beginTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Cursor cursor = db.query("users", null,
                    "userPhone = ?", new String[]{phone}, null,
                    null, null);
            if (cursor.moveToFirst()) {
                int user_Id = cursor.getColumnIndex("userID");
                int userLogin = cursor.getColumnIndex("userLogin");
                int userPass = cursor.getColumnIndex("userPass");
                int userMemo = cursor.getColumnIndex("userMemo");
                int userFullName = cursor.getColumnIndex("userFullName");
                int userFullNamePinyin = cursor
                        .getColumnIndex("userFullNamePinyin");
                int userTag = cursor.getColumnIndex("userTag");
                int userArea = cursor.getColumnIndex("userArea");
                int userAvatar = cursor.getColumnIndex("userAvatar");
                int userEmail = cursor.getColumnIndex("userEmail");
                int userPhone = cursor.getColumnIndex("userPhone");
                int userSex = cursor.getColumnIndex("userSex");
                int userSignature = cursor
                        .getColumnIndex("userSignature");
                int userType = cursor.getColumnIndex("userType");
                user = new QBUser();
                user.setMemo(cursor.getString(userMemo));
                user.setFullName(cursor.getString(userFullName));
                user.setFullNamePinyin(cursor.getString(userFullNamePinyin));
                user.setLogin(cursor.getString(userLogin));
                user.setId(cursor.getString(user_Id));
                user.setPassword(cursor.getString(userPass));
                user.setRegion(cursor.getString(userArea));
                user.setAvatar(cursor.getString(userAvatar));
                user.setEmail(cursor.getString(userEmail));
                user.setPhone(cursor.getString(userPhone));
                user.setGender(cursor.getString(userSex));
                user.setAbout(cursor.getString(userSignature));
                user.setType(QBUserType.parseByCode(cursor
                        .getInt(userType)));
                StringifyArrayList<String> n = new StringifyArrayList<String>();
                n.add(cursor.getString(userTag).split(","));
                user.setTags(n);
            } else {
                user = null;
            }
            cursor.close();
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            helper.closeDb();
        }
        return user;
    }

    /**
     * Lighter lookup by id on a readable database with no transaction. It fetches only four
     * columns, so the QBUser carries just id, memo, full name and pinyin name. An empty id gives a
     * blank QBUser; an id with no row leaves user null.
     */
    public QBUser getUserById1(String id) {
        QBUser user = null;
        if (TextUtils.isEmpty(id)) {
            user = new QBUser();
        } else {
            DbHelper helper = DbHelper.getInstance(context);
            SQLiteDatabase db = helper.getReadableDb();
            Cursor cursor = db.query("users", new String[]{
                            "userID", "userMemo",
                            "userFullName", "userFullNamePinyin"},
                    "userID = ?", new String[]{id}, null,
                    null, null);
            if (cursor.moveToFirst()) {
                int user_Id = cursor.getColumnIndex("userID");
                int userMemo = cursor.getColumnIndex("userMemo");
                int userFullName = cursor.getColumnIndex("userFullName");
                int userFullNamePinyin = cursor
                        .getColumnIndex("userFullNamePinyin");
                user = new QBUser();
                user.setMemo(cursor.getString(userMemo));
                user.setFullName(cursor.getString(userFullName));
                user.setFullNamePinyin(cursor.getString(userFullNamePinyin));
                user.setId(cursor.getString(user_Id));
            }
            cursor.close();
            helper.closeDb();
        }
        return user;
    }

    /**
     * Unlike the other id lookups, this one has no empty-id guard, so the id goes straight into
     * the query. It returns null when no row matches.
     */
    public QBUser getUserInfoById(String id) {
        QBUser user = null;
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDb();
        Cursor cursor = db.query("users", null,
                "userID = ?", new String[]{id}, null,
                null, null);
        if (cursor.moveToFirst()) {
            // reads by fixed column positions of the users table
            user = new QBUser();
            user.setMemo(cursor.getString(6));
            user.setFullName(cursor.getString(4));
            user.setId(cursor.getString(1));
            user.setAvatar(cursor.getString(7));
        }
        cursor.close();
        helper.closeDb();
        return user;
    }

    /**
     * When isRemove is true the table is emptied first, which makes this a full replace. Otherwise
     * each user goes through saveUser, so ids already stored keep their old rows unchanged and
     * only new ids are added.
     */
    public void saveAllUsers(ArrayList<QBUser> users, boolean isRemove) {
        if (isRemove) {
            clearDB();
        }
        // Each saveUser call opens and closes its own connection, so a list of n users opens the
        // database n times. Null entries are skipped by saveUser's own check.
        for (QBUser user : users) {
            saveUser(user);
        }
        Log.d(tag, "saveAllUsers");
    }

    /**
     * Insert-only save: if a row with the user's id exists, nothing is written at all. userGesture
     * is not set, so a new row gets whatever the table gives that column by default.
     */
    public void saveUser(QBUser user) {
        if (user != null) {
            ContentValues sqLiteValues = new ContentValues();
            DbHelper helper = DbHelper.getInstance(context);
            SQLiteDatabase db = helper.getWritableDb();
            sqLiteValues.put("userMemo", user.getMemo());
            sqLiteValues.put("userFullName", user.getFullName());
            sqLiteValues.put("userFullNamePinyin", user.getFullNamePinyin());
            sqLiteValues.put("userLogin", user.getLogin());
            sqLiteValues.put("userID", user.getId());
            sqLiteValues.put("userPass", user.getPassword());
            sqLiteValues.put("userArea", user.getRegion());
            sqLiteValues.put("userAvatar", user.getAvatar());
            sqLiteValues.put("userPhone", user.getPhone());
            sqLiteValues.put("userSex", user.getGender());
            sqLiteValues.put("userSignature", user.getAbout());
            sqLiteValues.put("userEmail", user.getEmail());
            // The type code is stored via String.valueOf; every reader here reads it back with
            // getInt.
            sqLiteValues.put("userType",
                    String.valueOf(user.getType().getCode()));
            sqLiteValues.put("userTag",
                    user.getTags().getItemsAsString());
            sqLiteValues.put("userIMS", user.getIsIMS());
            // Existence is checked by id before writing. String.valueOf turns a null id into the
            // text "null", and the lookup then searches for that literal value.
            Cursor cursor = db.rawQuery("select * from users where userID = ?",
                    new String[]{String.valueOf(user.getId())});
            if (cursor.moveToFirst()) {
                cursor.close();
                helper.closeDb();
            } else {
                db.insert("users", null, sqLiteValues);
                cursor.close();
                helper.closeDb();
            }
        }
    }

    /**
     * Upsert: it updates every mapped column of an existing row, including the given user type, or
     * inserts a new row if none exists.
     */
    public void coverUser(QBUser user) {
        ContentValues sqLiteValues = new ContentValues();
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDb();
        sqLiteValues.put("userMemo", user.getMemo());
        sqLiteValues.put("userFullName", user.getFullName());
        sqLiteValues.put("userFullNamePinyin", user.getFullNamePinyin());
        sqLiteValues.put("userLogin", user.getLogin());
        sqLiteValues.put("userID", user.getId());
        sqLiteValues.put("userPass", user.getPassword());
        sqLiteValues.put("userArea", user.getRegion());
        sqLiteValues.put("userAvatar", user.getAvatar());
        sqLiteValues.put("userPhone", user.getPhone());
        sqLiteValues.put("userSex", user.getGender());
        sqLiteValues.put("userSignature", user.getAbout());
        sqLiteValues.put("userEmail", user.getEmail());
        sqLiteValues.put("userType",
                String.valueOf(user.getType().getCode()));
        sqLiteValues.put("userTag",
                user.getTags().getItemsAsString());
        // Of the write methods here, only this one sets userGesture, which getIsHasGestureById
        // reads back.
        sqLiteValues.put("userGesture", user.isHasGesture());
        sqLiteValues.put("userIMS", user.getIsIMS());
        Cursor cursor = db.rawQuery("select * from users where userID = ?",
                new String[]{String.valueOf(user.getId())});
        if (cursor.moveToFirst()) {
            db.update("users", sqLiteValues, "userID = ?",
                    new String[]{user.getId()});
            cursor.close();
            helper.closeDb();
        } else {
            db.insert("users", null, sqLiteValues);
            cursor.close();
            helper.closeDb();
        }
    }

    /**
     * Upsert like coverUser, but neither userGesture nor userIMS is written, so an existing row
     * keeps its stored values for those columns. A newly inserted row takes the type supplied by
     * the caller.
     */
    public void updateUser(QBUser user) {
        ContentValues sqLiteValues = new ContentValues();
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDb();
        sqLiteValues.put("userMemo", user.getMemo());
        sqLiteValues.put("userFullName", user.getFullName());
        sqLiteValues.put("userFullNamePinyin", user.getFullNamePinyin());
        sqLiteValues.put("userLogin", user.getLogin());
        sqLiteValues.put("userID", user.getId());
        sqLiteValues.put("userPass", user.getPassword());
        sqLiteValues.put("userArea", user.getRegion());
        sqLiteValues.put("userAvatar", user.getAvatar());
        sqLiteValues.put("userPhone", user.getPhone());
        sqLiteValues.put("userSex", user.getGender());
        sqLiteValues.put("userSignature", user.getAbout());
        sqLiteValues.put("userEmail", user.getEmail());
        sqLiteValues.put("userType",
                String.valueOf(user.getType().getCode()));
        sqLiteValues.put("userTag",
                user.getTags().getItemsAsString());
        Cursor cursor = db.rawQuery("select * from users where userID = ?",
                new String[]{String.valueOf(user.getId())});
        if (cursor.moveToFirst()) {
            // an existing row keeps its stored user type
            sqLiteValues.put("userType", String.valueOf(cursor.getInt(cursor.getColumnIndex("userType"))));
            db.update("users", sqLiteValues, "userID = ?",
                    new String[]{user.getId()});
            cursor.close();
            helper.closeDb();
        } else {
            db.insert("users", null, sqLiteValues);
            cursor.close();
            helper.closeDb();
        }
    }

    /**
     * Changes only userMemo on rows whose userID matches; an id with no row leaves the table
     * unchanged.
     */
    public void updateUserMemo(String id, String nickName) {
        Log.w("userId", "userId==" + id + "memo==" + nickName);
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDb();
        ContentValues sqLiteValues = new ContentValues();
        sqLiteValues.put("userMemo", nickName);
        db.update("users", sqLiteValues, "userID = ?",
                new String[]{id});
        helper.closeDb();
    }

    /**
     * Returns "" when no row matches, and null when the row exists but its memo column is NULL.
     */
    public String getUserMemo(String id) {
        String userMemo = "";
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDb();
        Cursor cursor = db.query("users",
                new String[]{"userMemo"},
                "userID = ?", new String[]{id}, null,
                null, null);
        // On a fresh cursor, moveToNext moves from before the first row onto it, so this reads the
        // first match just as moveToFirst would.
        if (cursor.moveToNext()) {
            userMemo = cursor.getString(cursor
                    .getColumnIndex("userMemo"));
        }
        cursor.close();
        helper.closeDb();
        return userMemo;
    }

    /**
     * Sets only userType for the matching rows. The integer code is written into the SQL text, and
     * the id is bound as a parameter.
     */
    public void updateUserStatus(String id, QBUserType userType) {
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDb();
        db.execSQL("update users set userType = " + userType.getCode()
                + " where userID = ?", new Object[]{id});
        helper.closeDb();
    }

    /**
     * Deletes every row; the table itself stays.
     */
    public void clearDB() {
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDb();
        db.delete("users", null, null);
        helper.closeDb();
    }

    /**
     * Runs getUserById twice for each id, once for the null test and once to add the result, so
     * each kept id costs two queries. Ids with no row are left out. An empty-string id returns a
     * blank QBUser, which is not null and so is added.
     */
    public ArrayList<QBUser> getUsersByIds(List<String> ids) {
        ArrayList<QBUser> list = new ArrayList<QBUser>();
        for (String userId : ids) {
            if (getUserById(userId) != null) {
                list.add(getUserById(userId));
            }
        }
        return list;
    }

    /**
     * Picks which name of one user matched a search keyword, so a caller can show it. An empty
     * userId, no matching row, or no Java-side match returns "". The SQL finds a candidate row;
     * the Java checks below then decide which text to return.
     */
    public String getSearchResult(String userId, String keyWord) {
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        DbHelper helper = DbHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDb();
        // The lowered keyword is wrapped in % for a contains-style LIKE. Any % or _ typed by the
        // user also acts as a LIKE wildcard.
        String likePattern = "%" + keyWord.toLowerCase() + "%";
        // The left join keeps users that have no nicknames row; nickName is then NULL and
        // lower(nickName) like ? does not match.
        Cursor cursor = db
                .rawQuery(
                        "select userMemo,userFullName,userFullNamePinyin,nickName from users "
                                + "left join nicknames on userID = nickNameUserId where userID = ?"
                                + " and ("
                                + "  lower(userMemo) like ?"
                                + " or "
                                + " lower(userFullName) like ?"
                                + " or "
                                + " lower(userFullNamePinyin) like ?"
                                + " or "
                                + " lower(nickName) like ? )" + "limit 1",
                        new String[]{userId, likePattern, likePattern, likePattern, likePattern});
        String searchResult = "";
        String userMemo = "";
        String userFullName = "";
        String userFullNamePinyin = "";
        String nickName = "";
        // Indexes 0 to 3 follow the select list: memo, full name, pinyin name, nickname.
        if (cursor.moveToFirst()) {
            userMemo = cursor.getString(0);
            userFullName = cursor.getString(1);
            userFullNamePinyin = cursor.getString(2);
            nickName = cursor.getString(3);
            // prefer the memo, then the nickname, then the full name
            if (!TextUtils.isEmpty(userMemo)
                    && (userMemo.toLowerCase().contains(keyWord.toLowerCase()) || PinyinUtils
                    .getPingYin(userMemo).toLowerCase()
                    .contains(keyWord.toLowerCase()))) {
                searchResult = userMemo;
            } else {
                if (!TextUtils.isEmpty(nickName)
                        && (nickName.toLowerCase().contains(
                        keyWord.toLowerCase()) || PinyinUtils
                        .getPingYin(nickName).toLowerCase()
                        .contains(keyWord.toLowerCase()))) {
                    searchResult = nickName;
                } else {
                    // The full name is checked against itself and against the stored pinyin
                    // column, not a computed one. If the SQL matched only on pinyin but the full
                    // name is empty, no branch applies and "" is returned.
                    if (!TextUtils.isEmpty(userFullName)
                            && (userFullName.toLowerCase().contains(
                            keyWord.toLowerCase()) || (userFullNamePinyin != null && userFullNamePinyin
                            .toLowerCase().contains(keyWord.toLowerCase())))) {
                        searchResult = userFullName;
                    }
                }
            }
        }
        cursor.close();
        helper.closeDb();
        return searchResult;
    }
}
