/*
 * Stores and reads the rows of the myAllFiles table, where each file is identified by its file
 * token, through the shared DbHelper. Writers build ContentValues from either a QBChatMessage or a
 * QBUserFile; for a token that is already stored, the QBChatMessage writer does nothing and the
 * QBUserFile writer updates the row. Readers either filter rows in SQL by token or scan the whole
 * table and match in Java, then map each row back into a QBUserFile or a QBChatMessage. Every
 * method that touches the table fetches the writable database from DbHelper and calls closeDb
 * before it returns. Several readers take the stored fileIsDownLoad flag as final only when it is
 * 1, and otherwise ask MessageDbManager for the matching file message's download state.
 */
package com.jalbenia.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jalbenia.im.chat.model.ChatMessageExtra;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.core.utils.TimeUtils;
import com.jalbenia.im.core.utils.comparator.FileTimeComparator;
import com.jalbenia.im.log.GetPhoneFileUtils;
import com.jalbenia.im.users.model.QBUserFile;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Single shared access point for the file table; obtain it through getInstance rather than the
 * private constructor.
 */
public class FilesDbManager {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static FilesDbManager instance;
    /**
     * Tag used by the Log.d call in saveAllFiles.
     */
    private static String logTag = FilesDbManager.class.getSimpleName();
    /**
     * The Context from the first getInstance call; it is passed on to DbHelper, MessageDbManager
     * and QbUsersDbManager in every method.
     */
    private Context context;

    private FilesDbManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the one shared manager, creating it on the first call; later calls ignore their
     * context argument because the first one is already stored.
     */
    public static FilesDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new FilesDbManager(context);
        }
        return instance;
    }

    /**
     * Saves the file carried by a chat message only if no row with the same file token exists yet,
     * so a second call for the same token leaves the first row untouched. A null message does
     * nothing. Name, token, size, type and thumbnail all come from the message's extra; the
     * message body is stored as the file URL and the send date as fileSendTime.
     */
    public void saveMessageFile(QBChatMessage qbChatMessage) {
        if (qbChatMessage != null) {
            ContentValues cv = new ContentValues();
            DbHelper dbHelper = DbHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDb();
            cv.put("fileName", qbChatMessage.getExtra().getName());
            cv.put("fileToken", qbChatMessage.getExtra().getFileToken_own());
            cv.put("fileSize", qbChatMessage.getExtra().getSize());
            cv.put("userId", qbChatMessage.getSenderId());
            cv.put("fileSendTime", qbChatMessage.getDateSent());
            cv.put("fileType", qbChatMessage.getExtra().getFileType());
            cv.put("fileIsDownLoad", qbChatMessage.isDownLoad());
            cv.put("fileUrl", qbChatMessage.getBody());

            // Only non-empty values are copied into the params bean, so an empty thumb or a zero
            // duration stays at the bean's default in the serialized JSON.
            QBUserFile.ParamsBean paramsBean = new QBUserFile.ParamsBean();
            if (!TextUtils.isEmpty(qbChatMessage.getExtra().getThumb())) {
                paramsBean.setThumb(qbChatMessage.getExtra().getThumb());
            }
            if (qbChatMessage.getExtra().getSeconds() != 0) {
                paramsBean.setDuration(qbChatMessage.getExtra().getSeconds());
            }
            // The params bean is stored as a JSON string in fileParams; the readers below parse it
            // back with Gson into the same ParamsBean class.
            String params = new GsonBuilder().create().toJson(paramsBean, QBUserFile.ParamsBean.class);
            cv.put("fileParams", params);
            // The token is turned into a string with String.valueOf, so a null token becomes the
            // text "null" in the lookup.
            Cursor c = db.rawQuery("select * from myAllFiles where fileToken = ?",
                    new String[]{String.valueOf(qbChatMessage.getExtra().getFileToken_own())});
            // A row already exists for this token, so nothing is written; the cursor and database
            // are closed on both branches.
            if (c.moveToFirst()) {
                c.close();
                dbHelper.closeDb();
            } else {
                db.insert("myAllFiles", null, cv);
                c.close();
                dbHelper.closeDb();
            }
        }
    }

    /**
     * Replaces or merges a batch of server files into the table. With isclear true, every row is
     * deleted first, so the table ends up holding only this list. With isclear false, rows for
     * tokens that are not in the list stay in place.
     */
    public void saveAllFiles(List<QBUserFile> qbUserFiles, boolean isclear) {
        if (isclear) {
            clearDB();
        }
        for (QBUserFile qbUserFile : qbUserFiles) {
            // Each incoming file is marked not downloaded before saving. saveMyFile then writes 0
            // only for new rows, while rows that already exist keep their stored flag.
            qbUserFile.setDownLoad(0);
            saveMyFile(qbUserFile);
        }
        Log.d(logTag, "saveAllUsers");
    }

    /**
     * Inserts a server-side file or, if its token already exists, overwrites every column of that
     * row except the download flag. A null argument does nothing. The passed object is changed as
     * a side effect: its fileType is set from its file name before being stored.
     */
    public void saveMyFile(QBUserFile qBUserFile) {
        if (qBUserFile != null) {
            ContentValues cv = new ContentValues();
            DbHelper dbHelper = DbHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDb();
            cv.put("fileName", qBUserFile.getFileName());
            cv.put("fileToken", qBUserFile.getFileToken());
            cv.put("fileSize", qBUserFile.getFileSize());
            cv.put("userId", qBUserFile.getUserId());
            cv.put("fileHashCode", qBUserFile.getHashCode());
            cv.put("fileSendTime", qBUserFile.getCreatedTime());
            // The file type is worked out from the file name here rather than taken from the
            // incoming object, and the same value is written back to the object.
            qBUserFile.setFileType(GetPhoneFileUtils.getFileType(qBUserFile.getFileName()));
            cv.put("fileType", qBUserFile.getFileType());
            cv.put("fileIsDownLoad", qBUserFile.isDownLoad());
            cv.put("fileUrl", qBUserFile.getFileUrl());
            // The params are written as JSON even when getParams returns null; Gson then produces
            // the text "null", which parses back to a null bean.
            String params = new GsonBuilder().create().toJson(qBUserFile.getParams(), QBUserFile.ParamsBean.class);
            cv.put("fileParams", params);
            Cursor c = db.rawQuery("select * from myAllFiles where fileToken = ?",
                    new String[]{String.valueOf(qBUserFile.getFileToken())});
            // An existing row is updated rather than skipped, unlike saveMessageFile, so name,
            // size, URL and params follow the latest server data.
            if (c.moveToFirst()) {
                // keep the stored download state of an existing row
                if (c.getString(c.getColumnIndex("fileIsDownLoad")).equals("1")) {
                    cv.put("fileIsDownLoad", true);
                } else {
                    cv.put("fileIsDownLoad", false);
                }
                db.update("myAllFiles", cv, "fileToken = ?", new String[]{qBUserFile
                        .getFileToken()});
                c.close();
                dbHelper.closeDb();
            } else {
                db.insert("myAllFiles", null, cv);
                c.close();
                dbHelper.closeDb();
            }
        }
    }

    /**
     * Returns one "true" or "false" string for each stored row whose token is in the list. The
     * results follow fileSendTime ascending, not the order of the input. Tokens with no row give
     * no entry, and a token listed twice still matches its row only once, so the result can be
     * shorter than the input.
     */
    public List<String> getFilesDownLoadByTokens(ArrayList<String> token) {
        List<String> isDownLoads = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        String selection = "";
        String[] filesToken = token.toArray(new String[token.size()]);
        // Builds one placeholder per token joined by " or ". For example, tokens [a, b, c] give
        // "fileToken=? or fileToken=? or fileToken=?" with the arguments bound in the same order.
        // An empty list leaves the selection empty, and SQLiteDatabase.query then applies no WHERE
        // clause, so every row is returned.
        for (int i = 0; i < token.size(); i++) {
            if (i < token.size() - 1) {
                selection = selection + "fileToken=? or ";
            } else {
                selection = selection + "fileToken=?";
            }
        }
        // Rows are ordered by fileSendTime ascending in SQL.
        Cursor c = db.query("myAllFiles", null, selection, filesToken, null, null, "fileSendTime", null);
        boolean isDownLoad = false;
        if (c.moveToFirst()) {
            int fileTokenIndex = c.getColumnIndex("fileToken");
            int fileIsDownLoadIndex = c.getColumnIndex("fileIsDownLoad");
            do {
                isDownLoad = false;
                // When the stored flag is not "1", the download state comes from the matching
                // message in MessageDbManager. If there is no such message, the state stays false.
                if (!c.getString(fileIsDownLoadIndex).equals("1")) {
                    QBChatMessage fileExtra = MessageDbManager.getInstance(context).getFileMessageByToken(c
                            .getString(fileTokenIndex));
                    if (fileExtra != null) {
                        isDownLoad = fileExtra.isDownLoad() == 1;
                    }
                } else {
                    isDownLoad = c.getString(fileIsDownLoadIndex).equals("1");
                }
                // Booleans are returned as the strings "true" and "false".
                isDownLoads.add(String.valueOf(isDownLoad));
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.closeDb();
        return isDownLoads;
    }

    /**
     * Returns the download flag for one token, or 0 when the token has no row. The whole table is
     * read and tokens are compared in Java, so the first matching row in cursor order wins. A
     * stored value other than 1 is replaced by the matching chat message's isDownLoad value, or by
     * 0 if there is no such message.
     */
    public int getFileDownLoadByToken(String filesToken) {
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        // No selection is passed, so every row is loaded and scanned.
        Cursor c = db.query("myAllFiles", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int fileTokenIndex = c.getColumnIndex("fileToken");
            int fileIsDownLoadIndex = c.getColumnIndex("fileIsDownLoad");
            do {
                if (c.getString(fileTokenIndex).equals(filesToken)) {
                    int isDownLoad = c.getInt(fileIsDownLoadIndex);
                    c.close();
                    dbHelper.closeDb();
                    // The cursor and database are already closed at this point, before
                    // MessageDbManager is asked for the fallback value.
                    if (isDownLoad != 1) {
                        QBChatMessage fileExtra = MessageDbManager.getInstance(context).getFileMessageByToken(filesToken);
                        if (fileExtra != null) {
                            return fileExtra.isDownLoad();
                        } else {
                            return 0;
                        }
                    } else {
                        return isDownLoad;
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.closeDb();
        return 0;
    }

    /**
     * Loads the files for the given tokens as QBUserFile objects, newest first. The SQL sorts by
     * fileSendTime ascending and the list is reversed at the end. An empty token list selects
     * every row, for the same reason as in getFilesDownLoadByTokens.
     */
    public List<QBUserFile> getFilesByTokens(ArrayList<String> token) {
        List<QBUserFile> qBUserFiles = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        String selection = "";
        String[] filesToken = token.toArray(new String[token.size()]);
        for (int i = 0; i < token.size(); i++) {
            if (i < token.size() - 1) {
                selection = selection + "fileToken=? or ";
            } else {
                selection = selection + "fileToken=?";
            }
        }
        // The same OR-joined selection as in getFilesDownLoadByTokens; missing tokens simply
        // produce no object.
        Cursor c = db.query("myAllFiles", null, selection, filesToken, null, null, "fileSendTime", null);
        if (c.moveToFirst()) {
            int fileUserId = c.getColumnIndex("userId");
            int fileNameIndex = c.getColumnIndex("fileName");
            int fileSizeIndex = c.getColumnIndex("fileSize");
            int fileTokenIndex = c.getColumnIndex("fileToken");
            int fileHashIndex = c.getColumnIndex("fileHashCode");
            int fileSendTime = c.getColumnIndex("fileSendTime");
            int fileType = c.getColumnIndex("fileType");
            int fileIsDownLoadIndex = c.getColumnIndex("fileIsDownLoad");
            int fileUrlIndex = c.getColumnIndex("fileUrl");
            int fileParamsIndex = c.getColumnIndex("fileParams");

            do {
                QBUserFile qBUserFile = new QBUserFile();
                qBUserFile.setFileName(c.getString(fileNameIndex));
                qBUserFile.setFileSize(c.getLong(fileSizeIndex));
                qBUserFile.setUserId(c.getString(fileUserId));
                qBUserFile.setFileToken(c.getString(fileTokenIndex));
                qBUserFile.setFileType(GetPhoneFileUtils.getFileType(c.getString(fileNameIndex)));
                qBUserFile.setHashCode(c.getString(fileHashIndex));
                qBUserFile.setCreatedTime(c.getLong(fileSendTime));
                // For rows not marked 1, the download state is taken from the matching message in
                // MessageDbManager. If there is none, setDownLoad is not called and the object
                // keeps its default.
                if (c.getInt(fileIsDownLoadIndex) != 1) {
                    QBChatMessage fileExtra = MessageDbManager.getInstance(context).getFileMessageByToken(c
                            .getString(fileTokenIndex));
                    if (fileExtra != null) {
                        qBUserFile.setDownLoad(fileExtra.isDownLoad());
                    }
                } else {
                    qBUserFile.setDownLoad(c.getInt(fileIsDownLoadIndex));
                }
                qBUserFile.setFileUrl(c.getString(fileUrlIndex));
                // Rebuilds the params bean from the JSON stored in fileParams; a stored "null"
                // gives a null bean.
                QBUserFile.ParamsBean params = new GsonBuilder().create().fromJson(c.getString(fileParamsIndex),
                        QBUserFile.ParamsBean.class);
                qBUserFile.setParams(params);
                qBUserFiles.add(qBUserFile);
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.closeDb();
        // The ascending fileSendTime order from the query is reversed, so the latest file comes
        // first.
        Collections.reverse(qBUserFiles);
        return qBUserFiles;
    }

    /**
     * Returns the first row in cursor order whose token equals the argument, or null if none
     * matches. Unlike getFilesByTokens, the stored download flag is returned as is, with no
     * fallback to MessageDbManager.
     */
    public QBUserFile getFileByToken(String filesToken) {
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor c = db.query("myAllFiles", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int fileUserId = c.getColumnIndex("userId");
            int fileNameIndex = c.getColumnIndex("fileName");
            int fileSizeIndex = c.getColumnIndex("fileSize");
            int fileTokenIndex = c.getColumnIndex("fileToken");
            int fileHashIndex = c.getColumnIndex("fileHashCode");
            int fileSendTime = c.getColumnIndex("fileSendTime");
            int fileType = c.getColumnIndex("fileType");
            int fileIsDownLoadIndex = c.getColumnIndex("fileIsDownLoad");
            int fileUrlIndex = c.getColumnIndex("fileUrl");
            int fileParamsIndex = c.getColumnIndex("fileParams");
            do {
                // The token is compared in Java with equals, so the match is exact and
                // case-sensitive.
                if (c.getString(fileTokenIndex).equals(filesToken)) {
                    QBUserFile qBUserFile = new QBUserFile();
                    qBUserFile.setFileName(c.getString(fileNameIndex));
                    qBUserFile.setFileSize(c.getLong(fileSizeIndex));
                    qBUserFile.setUserId(c.getString(fileUserId));
                    qBUserFile.setFileToken(c.getString(fileTokenIndex));
                    qBUserFile.setFileType(GetPhoneFileUtils.getFileType(c.getString(fileNameIndex)));
                    qBUserFile.setHashCode(c.getString(fileHashIndex));
                    qBUserFile.setCreatedTime(c.getLong(fileSendTime));
                    qBUserFile.setDownLoad(c.getInt(fileIsDownLoadIndex));
                    qBUserFile.setFileUrl(c.getString(fileUrlIndex));
                    QBUserFile.ParamsBean params = new GsonBuilder().create().fromJson(c.getString(fileParamsIndex),
                            QBUserFile.ParamsBean.class);
                    qBUserFile.setParams(params);
                    c.close();
                    dbHelper.closeDb();
                    return qBUserFile;
                }
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.closeDb();
        return null;
    }

    /**
     * Returns every row as a QBUserFile, with no filtering, sorted with FileTimeComparator.
     * Download flags come straight from the table.
     */
    public List<QBUserFile> getAllFiles(String s) {
        List<QBUserFile> qBUserFiles = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor c = db.query("myAllFiles", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int fileUserId = c.getColumnIndex("userId");
            int fileNameIndex = c.getColumnIndex("fileName");
            int fileSizeIndex = c.getColumnIndex("fileSize");
            int fileTokenIndex = c.getColumnIndex("fileToken");
            int fileHashIndex = c.getColumnIndex("fileHashCode");
            int fileSendTime = c.getColumnIndex("fileSendTime");
            int fileType = c.getColumnIndex("fileType");
            int fileIsDownLoadIndex = c.getColumnIndex("fileIsDownLoad");
            int fileUrlIndex = c.getColumnIndex("fileUrl");
            int fileParamsIndex = c.getColumnIndex("fileParams");
            do {
                QBUserFile qBUserFile = new QBUserFile();
                qBUserFile.setFileName(c.getString(fileNameIndex));
                qBUserFile.setFileSize(c.getLong(fileSizeIndex));
                qBUserFile.setUserId(c.getString(fileUserId));
                qBUserFile.setFileToken(c.getString(fileTokenIndex));
                // The type is recomputed from the file name instead of reading the stored fileType
                // column.
                qBUserFile.setFileType(GetPhoneFileUtils.getFileType(c.getString(fileNameIndex)));
                qBUserFile.setHashCode(c.getString(fileHashIndex));
                qBUserFile.setCreatedTime(c.getLong(fileSendTime));
                qBUserFile.setDownLoad(c.getInt(fileIsDownLoadIndex));
                qBUserFile.setFileUrl(c.getString(fileUrlIndex));
                QBUserFile.ParamsBean params = new GsonBuilder().create().fromJson(c.getString(fileParamsIndex),
                        QBUserFile.ParamsBean.class);
                qBUserFile.setParams(params);
                qBUserFiles.add(qBUserFile);
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.closeDb();
        Collections.sort(qBUserFiles, new FileTimeComparator());
        return qBUserFiles;
    }

    /**
     * Returns the rows whose file-name-derived type falls in the requested category, sorted with
     * FileTimeComparator. The category is worked out per row from GetPhoneFileUtils.getFileType.
     * Passing 0 selects the rows for which that call returns null or an empty string, because
     * showType is then left at 0.
     */
    public ArrayList<QBUserFile> getFilesByType(int type) {
        ArrayList<QBUserFile> qBUserFiles = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor c = db.query("myAllFiles", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int fileUserId = c.getColumnIndex("userId");
            int fileNameIndex = c.getColumnIndex("fileName");
            int fileSizeIndex = c.getColumnIndex("fileSize");
            int fileTokenIndex = c.getColumnIndex("fileToken");
            int fileHashIndex = c.getColumnIndex("fileHashCode");
            int fileSendTime = c.getColumnIndex("fileSendTime");
            int fileType = c.getColumnIndex("fileType");
            int fileIsDownLoadIndex = c.getColumnIndex("fileIsDownLoad");
            int fileUrlIndex = c.getColumnIndex("fileUrl");
            int fileParamsIndex = c.getColumnIndex("fileParams");
            do {
                // 1 = document, 2 = image, 3 = video, 4 = other
                int showType = 0;
                // The match is exact and case-sensitive, so "PNG" or "jpeg" fall into category 4.
                // For example, a type string of "docx" gives 1, "mp4" gives 3 and "gif" gives 4.
                String itemType = GetPhoneFileUtils.getFileType(c.getString(fileNameIndex));
                if (!TextUtils.isEmpty(itemType)) {
                    if (itemType.equals("txt") || itemType.equals("text") || itemType.equals("doc") || itemType
                            .equals("docx")) {
                        showType = 1;
                    } else if (itemType.equals("png") || itemType.equals("jpg")) {
                        showType = 2;
                    } else if (itemType.equals("mp4") || itemType.equals("wmv") || itemType.equals("rmvb")) {
                        showType = 3;
                    } else {
                        showType = 4;
                    }
                }
                // Only rows whose computed category equals the requested type are turned into
                // objects.
                if (showType == type) {
                    QBUserFile qBUserFile = new QBUserFile();
                    qBUserFile.setFileName(c.getString(fileNameIndex));
                    qBUserFile.setFileSize(c.getLong(fileSizeIndex));
                    qBUserFile.setUserId(c.getString(fileUserId));
                    qBUserFile.setFileToken(c.getString(fileTokenIndex));
                    // Unlike getAllFiles, the returned object carries the stored fileType column
                    // rather than the value recomputed above.
                    qBUserFile.setFileType(c.getString(fileType));
                    qBUserFile.setHashCode(c.getString(fileHashIndex));
                    qBUserFile.setCreatedTime(c.getLong(fileSendTime));
                    qBUserFile.setDownLoad(c.getInt(fileIsDownLoadIndex));
                    qBUserFile.setFileUrl(c.getString(fileUrlIndex));
                    QBUserFile.ParamsBean params = new GsonBuilder().create().fromJson(c.getString(fileParamsIndex),
                            QBUserFile.ParamsBean.class);
                    qBUserFile.setParams(params);
                    qBUserFiles.add(qBUserFile);
                }
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.closeDb();
        Collections.sort(qBUserFiles, new FileTimeComparator());
        return qBUserFiles;
    }

    /**
     * Sets the download flag on the row with this token; if no row has the token, nothing is
     * changed and nothing is inserted.
     */
    public void updateFileDownLoadStatus(String fileToken, int isDownLoad) {
        ContentValues cv = new ContentValues();
        //要修改的内容
        cv.put("fileIsDownLoad", isDownLoad);
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.update("myAllFiles", cv, "fileToken = ?", new String[]{fileToken});
        dbHelper.closeDb();
    }

    /**
     * Replaces the stored URL for this token; if no row has the token, the update affects nothing.
     */
    public void saveFileUrl(String fileToken, String fileUrl) {
        ContentValues cv = new ContentValues();
        //要修改的内容
        cv.put("fileUrl", fileUrl);
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.update("myAllFiles", cv, "fileToken = ?", new String[]{fileToken});
        dbHelper.closeDb();
    }

    /**
     * Searches every row for a keyword in the file name, in the uploader's full name, or in
     * either, and returns the matches sorted with FileTimeComparator. Matching uses
     * String.contains, so it is case-sensitive. An empty key matches every row whose checked text
     * is non-null. A type other than 0, 1 or 2 returns an empty list.
     */
    public ArrayList<QBUserFile> getFilesByKeyWord(String key, int type) {
        ArrayList<QBUserFile> qBUserFiles = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor c = db.query("myAllFiles", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int fileUserId = c.getColumnIndex("userId");
            int fileNameIndex = c.getColumnIndex("fileName");
            int fileSizeIndex = c.getColumnIndex("fileSize");
            int fileTokenIndex = c.getColumnIndex("fileToken");
            int fileHashIndex = c.getColumnIndex("fileHashCode");
            int fileSendTime = c.getColumnIndex("fileSendTime");
            int fileType = c.getColumnIndex("fileType");
            int fileIsDownLoadIndex = c.getColumnIndex("fileIsDownLoad");
            int fileUrlIndex = c.getColumnIndex("fileUrl");
            int fileParamsIndex = c.getColumnIndex("fileParams");

            do {
                String fileName = c.getString(fileNameIndex);
                String fileAuthorFullName = null;
                // The uploader's full name is looked up in QbUsersDbManager by the row's userId.
                // It stays null when the id is empty, the user is not found or the name is empty,
                // and such rows can then match only on file name.
                if (!TextUtils.isEmpty(c.getString(fileUserId)) && QbUsersDbManager.getInstance(context)
                        .getUserById(c.getString(fileUserId)) != null && !TextUtils.isEmpty(QbUsersDbManager
                        .getInstance(context).getUserById(c.getString(fileUserId)).getFullName())) {
                    fileAuthorFullName =
                            QbUsersDbManager.getInstance(context).getUserById(c.getString(fileUserId)).getFullName();
                }
                // 0 = match file name or author, 1 = file name only, 2 = author only
                switch (type) {
                    case 0:
                        // Either condition is enough. For example, key "rep" matches "report.pdf"
                        // from any user, and also any file from a user whose full name contains
                        // "rep".
                        if ((fileName != null && fileName.contains(key)) || (fileAuthorFullName != null &&
                                fileAuthorFullName.contains(key))) {
                            QBUserFile qBUserFile = new QBUserFile();
                            qBUserFile.setFileName(c.getString(fileNameIndex));
                            qBUserFile.setFileSize(c.getLong(fileSizeIndex));
                            qBUserFile.setUserId(c.getString(fileUserId));
                            qBUserFile.setFileToken(c.getString(fileTokenIndex));
                            qBUserFile.setFileType(c.getString(fileType));
                            qBUserFile.setHashCode(c.getString(fileHashIndex));
                            qBUserFile.setCreatedTime(c.getLong(fileSendTime));
                            qBUserFile.setDownLoad(c.getInt(fileIsDownLoadIndex));
                            qBUserFile.setFileUrl(c.getString(fileUrlIndex));
                            QBUserFile.ParamsBean params = new GsonBuilder().create().fromJson(c.getString
                                    (fileParamsIndex), QBUserFile.ParamsBean.class);
                            qBUserFile.setParams(params);
                            qBUserFiles.add(qBUserFile);
                        }
                        break;
                    case 1:
                        if (fileName != null && fileName.contains(key)) {
                            QBUserFile qBUserFile = new QBUserFile();
                            qBUserFile.setFileName(c.getString(fileNameIndex));
                            qBUserFile.setFileSize(c.getLong(fileSizeIndex));
                            qBUserFile.setUserId(c.getString(fileUserId));
                            qBUserFile.setFileToken(c.getString(fileTokenIndex));
                            qBUserFile.setFileType(c.getString(fileType));
                            qBUserFile.setHashCode(c.getString(fileHashIndex));
                            qBUserFile.setCreatedTime(c.getLong(fileSendTime));
                            qBUserFile.setDownLoad(c.getInt(fileIsDownLoadIndex));
                            qBUserFile.setFileUrl(c.getString(fileUrlIndex));
                            QBUserFile.ParamsBean params = new GsonBuilder().create().fromJson(c.getString
                                    (fileParamsIndex), QBUserFile.ParamsBean.class);
                            qBUserFile.setParams(params);
                            qBUserFiles.add(qBUserFile);
                        }
                        break;
                    case 2:
                        // Only the author name is checked, so rows with no resolvable author never
                        // match here.
                        if (fileAuthorFullName != null && fileAuthorFullName.contains(key)) {
                            QBUserFile qBUserFile = new QBUserFile();
                            qBUserFile.setFileName(c.getString(fileNameIndex));
                            qBUserFile.setFileSize(c.getLong(fileSizeIndex));
                            qBUserFile.setUserId(c.getString(fileUserId));
                            qBUserFile.setFileToken(c.getString(fileTokenIndex));
                            qBUserFile.setFileType(c.getString(fileType));
                            qBUserFile.setHashCode(c.getString(fileHashIndex));
                            qBUserFile.setCreatedTime(c.getLong(fileSendTime));
                            qBUserFile.setDownLoad(c.getInt(fileIsDownLoadIndex));
                            qBUserFile.setFileUrl(c.getString(fileUrlIndex));
                            QBUserFile.ParamsBean params = new GsonBuilder().create().fromJson(c.getString
                                    (fileParamsIndex), QBUserFile.ParamsBean.class);
                            qBUserFile.setParams(params);
                            qBUserFiles.add(qBUserFile);
                        }
                        break;
                    default:
                        break;
                }
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.closeDb();
        Collections.sort(qBUserFiles, new FileTimeComparator());
        return qBUserFiles;
    }

    /**
     * Turns every stored file into a QBChatMessage whose extra carries the file's name, size,
     * token, type, thumbnail and duration, with the URL in the body. The list is sorted newest
     * dateSent first.
     */
    public List<QBChatMessage> getAllFileMessages() {
        List<QBChatMessage> messages = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor c = db.query("myAllFiles", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int fileUserId = c.getColumnIndex("userId");
            int fileNameIndex = c.getColumnIndex("fileName");
            int fileSizeIndex = c.getColumnIndex("fileSize");
            int fileTokenIndex = c.getColumnIndex("fileToken");
            int fileHashIndex = c.getColumnIndex("fileHashCode");
            int fileSendTime = c.getColumnIndex("fileSendTime");
            int fileType = c.getColumnIndex("fileType");
            int fileIsDownLoadIndex = c.getColumnIndex("fileIsDownLoad");
            int fileUrlIndex = c.getColumnIndex("fileUrl");
            int fileParamsIndex = c.getColumnIndex("fileParams");
            do {
                QBChatMessage qbChatMessage = new QBChatMessage();
                ChatMessageExtra chatMessageExtra = new ChatMessageExtra();
                chatMessageExtra.setName(c.getString(fileNameIndex));
                chatMessageExtra.setSize(c.getLong(fileSizeIndex));
                qbChatMessage.setSenderId(c.getString(fileUserId));
                chatMessageExtra.setFileToken_own(c.getString(fileTokenIndex));
                chatMessageExtra.setFileType(GetPhoneFileUtils.getFileType(c.getString(fileNameIndex)));
                qbChatMessage.setDateSent(c.getLong(fileSendTime));
                // Only the exact string "1" counts as downloaded; any other stored value gives 0.
                // There is no fallback to MessageDbManager here.
                if (c.getString(fileIsDownLoadIndex).equals("1")) {
                    qbChatMessage.setDownLoad(1);
                } else {
                    qbChatMessage.setDownLoad(0);
                }
                qbChatMessage.setBody(c.getString(fileUrlIndex));
                // Thumb and duration are copied only when the params JSON is present and holds a
                // non-empty thumb or a non-zero duration, which mirrors what saveMessageFile
                // writes.
                if (c.getString(fileParamsIndex) != null) {
                    QBUserFile.ParamsBean params = new GsonBuilder().create().fromJson(c.getString(fileParamsIndex),
                            QBUserFile.ParamsBean.class);
                    if (params != null) {
                        if (!TextUtils.isEmpty(params.getThumb())) {
                            chatMessageExtra.setThumb(params.getThumb());
                        }
                        if (params.getDuration() != 0) {
                            chatMessageExtra.setSeconds(params.getDuration());
                        }
                    }
                }
                qbChatMessage.setExtra(chatMessageExtra);
                messages.add(qbChatMessage);
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.closeDb();
        // The comparator compares b to a, which gives descending order. For example, sent times
        // 1000 and 2000 sort as 2000, then 1000. The local named db here is a Date, not the
        // database.
        Collections.sort(messages, new Comparator<QBChatMessage>() {
            @Override
            public int compare(QBChatMessage messagea, QBChatMessage messageb) {
                final Date da = new Date(messagea.getDateSent());
                final Date db = new Date(messageb.getDateSent());
                return db.compareTo(da);
            }
        });
        return messages;
    }

    /**
     * Like getAllFileMessages, but keeps only rows for which TimeUtils.isLatestWeek returns true
     * for the row's fileSendTime against the current time. It also sets the message type to 4 and
     * returns the list newest first.
     */
    public List<QBChatMessage> getLatestFiles() {
        List<QBChatMessage> messages = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor c = db.query("myAllFiles", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int fileUserId = c.getColumnIndex("userId");
            int fileNameIndex = c.getColumnIndex("fileName");
            int fileSizeIndex = c.getColumnIndex("fileSize");
            int fileTokenIndex = c.getColumnIndex("fileToken");
            int fileHashIndex = c.getColumnIndex("fileHashCode");
            int fileSendTime = c.getColumnIndex("fileSendTime");
            int fileType = c.getColumnIndex("fileType");
            int fileIsDownLoadIndex = c.getColumnIndex("fileIsDownLoad");
            int fileUrlIndex = c.getColumnIndex("fileUrl");
            int fileParamsIndex = c.getColumnIndex("fileParams");
            do {
                // The current time is read separately for each row, so rows near the boundary are
                // judged against slightly different instants.
                if (TimeUtils.isLatestWeek(c.getLong(fileSendTime), System.currentTimeMillis())) {
                    QBChatMessage qbChatMessage = new QBChatMessage();
                    qbChatMessage.setType(4);
                    qbChatMessage.setSenderId(c.getString(fileUserId));
                    qbChatMessage.setDateSent(c.getLong(fileSendTime));
                    qbChatMessage.setBody(c.getString(fileUrlIndex));
                    if (c.getString(fileIsDownLoadIndex).equals("1")) {
                        qbChatMessage.setDownLoad(1);
                    } else {
                        qbChatMessage.setDownLoad(0);
                    }
                    ChatMessageExtra chatMessageExtra = new ChatMessageExtra();
                    chatMessageExtra.setName(c.getString(fileNameIndex));
                    chatMessageExtra.setSize(c.getLong(fileSizeIndex));
                    chatMessageExtra.setFileToken_own(c.getString(fileTokenIndex));
                    chatMessageExtra.setFileType(GetPhoneFileUtils.getFileType(c.getString(fileNameIndex)));
                    if (c.getString(fileParamsIndex) != null) {
                        QBUserFile.ParamsBean params = new GsonBuilder().create().fromJson(c.getString(fileParamsIndex),
                                QBUserFile.ParamsBean.class);
                        if (params != null) {
                            if (!TextUtils.isEmpty(params.getThumb())) {
                                chatMessageExtra.setThumb(params.getThumb());
                            }
                            if (params.getDuration() != 0) {
                                chatMessageExtra.setSeconds(params.getDuration());
                            }
                        }
                    }
                    qbChatMessage.setExtra(chatMessageExtra);
                    messages.add(qbChatMessage);
                }
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.closeDb();
        Collections.sort(messages, new Comparator<QBChatMessage>() {
            @Override
            public int compare(QBChatMessage messagea, QBChatMessage messageb) {
                final Date da = new Date(messagea.getDateSent());
                final Date db = new Date(messageb.getDateSent());
                return db.compareTo(da);
            }
        });
        return messages;
    }

    /**
     * Deletes each token in turn through deleteFileByToken, so the database is fetched and closed
     * once per token. A null or empty list does nothing.
     */
    public void deleteFilesByTokens(List<String> tokens) {
        if (tokens != null && tokens.size() > 0) {
            for (int i = 0; i < tokens.size(); i++) {
                deleteFileByToken(tokens.get(i));
            }
        }
    }

    /**
     * Removes every row with this token and logs the token under the tag "deleteFile". A token
     * with no row deletes nothing.
     */
    public void deleteFileByToken(String fileToken) {
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        String srt = "fileToken = ?";
        String[] strArr = new String[]{fileToken};
        db.delete("myAllFiles", srt, strArr);
        Log.d("deleteFile", fileToken);
        dbHelper.closeDb();
    }

    /**
     * A null where clause deletes every row of myAllFiles; saveAllFiles calls this when asked to
     * clear first.
     */
    public void clearDB() {
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete("myAllFiles", null, null);
        dbHelper.closeDb();
    }
}
