/*
 * Keeps chat messages in the SQLite "messages" table and rebuilds QBChatMessage objects from it
 * for chat screens, search, read receipts, send-state tracking and file lists. Each method takes
 * the database from the DbHelper singleton, works through a Cursor or ContentValues, and calls
 * closeDb before it returns, so no cursor outlives a call. Message extras are stored as JSON text
 * made with Gson, recipient and reader ids as comma-joined strings, and booleans as 1 or 0; the
 * readers reverse those encodings. Several writers pass the message to QbDialogDbManager after
 * writing, and the token-based file methods read dialog types from that manager and the current
 * user from ChatHelper.
 */
package com.jalbenia.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jalbenia.im.chat.ChatHelper;
import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.chat.model.ChatMessageExtra;
import com.jalbenia.im.chat.model.ChatMessageExtraDeserializer;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.model.QBMessageState;
import com.jalbenia.im.chat.utils.MongoDBObjectId;
import com.jalbenia.im.core.utils.ExpressionUtil;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.core.utils.TimeUtils;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBDialogType;
import com.jalbenia.im.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no cached rows: every call reads or writes the table afresh, so a result reflects the
 * table at the moment of the call.
 */
public class MessageDbManager {

    private static String logTag = MessageDbManager.class.getSimpleName();
    /**
     * Built lazily by getInstance and then kept for the life of the class; the Context captured on
     * that first call is the one every later query uses.
     */
    private static MessageDbManager instance;
    /**
     * Handed to DbHelper.getInstance, QbDialogDbManager, QbUsersDbManager and ExpressionUtil on
     * each call; no database handle is kept between calls.
     */
    private Context context;

    private MessageDbManager(Context mContext) {
        this.context = mContext;
    }

    /**
     * Returns the shared instance, building it on first use; the mContext argument matters only on
     * that first call and is ignored afterwards.
     */
    public static MessageDbManager getInstance(Context mContext) {
        if (instance == null) {
            instance = new MessageDbManager(mContext);
        }
        return instance;
    }

    /**
     * Stores a message whose id is new and returns true, or patches the existing row and returns
     * false. Example: an id already stored with messageType 3 gets only messageContent replaced
     * from getBody(); the same id stored at type 4 gets fileMessageAboutMe set and messageDateSent
     * refreshed; any other stored type is left as it was. Because it is synchronized, it never
     * runs on this instance at the same time as saveMessageRead.
     */
    public synchronized boolean saveMessage(final QBChatMessage message, QBChatDialog _dialog) {
        boolean _addState;
        // A message from sender "system" that arrives without an id is given one built from a new
        // MongoDBObjectId, so the lookup below and the inserted row have a key; messages from
        // other senders keep whatever id they carry.
        if ("system".equals(message.getSenderId()) && TextUtils.isEmpty(message.getId()))
            message.setId("wemeeting" + MongoDBObjectId.get().toString());
        ContentValues _messageValues = new ContentValues();

        // The same writable database serves the existence lookup, the patch and the insert, all
        // before closeDb.
        final DbHelper _HelperDb = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _HelperDb.getWritableDb();
        // String.valueOf turns a null id into the literal text "null", so the lookup binds that
        // text rather than a null argument.
        Cursor _cursor = _sqLiteDb.rawQuery("select * from messages where messageID = ?", new String[]{String.valueOf(message.getId())});

        if (_cursor.moveToFirst()) {
            // The type stored in the row, not message.getType(), chooses the patch, so a message
            // received again cannot change a row's type.
            if (_cursor.getInt(_cursor.getColumnIndex("messageType")) == 3) {
                _messageValues.put("messageContent", message.getBody());
                _sqLiteDb.update("messages", _messageValues,
                        "messageID= ?", new String[]{message.getId()});
            }
            // Both columns go into one update; a row has a single stored type, so the type 3 and
            // type 4 patches never both run for one call.
            if (_cursor.getInt(_cursor.getColumnIndex("messageType")) == 4) {
                _messageValues.put("fileMessageAboutMe", true);
                _messageValues.put("messageDateSent", message.getDateSent());
                _sqLiteDb.update("messages", _messageValues,
                        "messageID= ?", new String[]{message.getId()});

            }
            // Cursor and database are closed before QbDialogDbManager is called, so the dialog
            // update starts only after this method has released both.
            _cursor.close();
            _HelperDb.closeDb();
            // The existing-row path hands the message to updateDialogLastMessageRead, while the
            // insert path below uses updateDialogLastMessage together with the dialog argument.
            QbDialogDbManager.getInstance(context).updateDialogLastMessageRead(message);
            _addState = false;
        } else {
            // A new row takes every column from the message; these column names must stay
            // identical to the ones the readers look up with getColumnIndex throughout the class.
            _messageValues.put("messageID", message.getId());
            _messageValues.put("messageDialogId", message.getDialogId());
            _messageValues.put("messageType", message.getType());
            _messageValues.put("messageContent", message.getBody());
            _messageValues.put("messageContentLocal", message.getLocalBody());
            // The extra is serialized against the declared type ChatMessageExtra with the same
            // builder setup that the readers use for fromJson, so the stored JSON is what they
            // parse back.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
            String jsonStr = gsonBuilder.create().toJson(message.getExtra(), ChatMessageExtra.class);
            _messageValues.put("messageExtra", jsonStr);

            _messageValues.put("messageDateSent", message.getDateSent());
            _messageValues.put("messageSenderId", message.getSenderId());
            // Lists are stored comma-joined, for example ids [7, 12] become "7,12"; readers split
            // on commas and updateMessageReadIds matches whole ids by wrapping the text in commas,
            // so an id containing a comma would not survive the round trip.
            _messageValues.put("messageRecipientIds", TextUtils.join(",", message.getRecipientIds()));
            _messageValues.put("messageReadIds", TextUtils.join(",", message.getReadIds()));

            _messageValues.put("messageSendStatus", message.getSendState().getCode());
            // ContentValues stores a Boolean as 1 or 0, which is why the readers test
            // fileMessageAboutMe against the text "1" and fileDelete against "0".
            _messageValues.put("fileMessageAboutMe", message.isAboutMe());
            _messageValues.put("fileDownLoad", message.isDownLoad());
            _messageValues.put("fileDelete", message.isDelete());
            _messageValues.put("fileUploadProgress", message.getProgress());
            // Every insert logs the message body at error level.
            LogUtils.e("saveMessage", "--------" + message.getBody());
            _sqLiteDb.insert("messages", null, _messageValues);
            _cursor.close();
            _HelperDb.closeDb();
            // The dialog may be null when the call comes through saveAllMessages; it is passed on
            // unchanged.
            QbDialogDbManager.getInstance(context).updateDialogLastMessage(message, _dialog);
            _addState = true;
        }
        return _addState;

    }

    /**
     * Inserts without first looking for an existing row and without synchronization, so an id
     * already stored is handled only by whatever constraints the table has: SQLiteDatabase.insert
     * reports a rejected row by returning -1 rather than throwing, and that result is discarded
     * here. Only the core columns are written; fileMessageAboutMe, fileDownLoad, fileDelete and
     * fileUploadProgress take whatever the table supplies for absent columns.
     */
    public void addMessage(final QBChatMessage message, QBChatDialog _dialog) {
        ContentValues _messageValues = new ContentValues();

        final DbHelper _HelperDb = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _HelperDb.getWritableDb();

        _messageValues.put("messageID", message.getId());
        _messageValues.put("messageDialogId", message.getDialogId());
        _messageValues.put("messageType", message.getType());
        _messageValues.put("messageContent", message.getBody());
        _messageValues.put("messageContentLocal", message.getLocalBody());
        // Unlike the other writers this uses a plain Gson and toJson(Object), which serializes by
        // the runtime class of the extra; a null extra becomes the JSON text null, which fromJson
        // later reads back as null.
        String jsonStr = new Gson().toJson(message.getExtra());

        _messageValues.put("messageExtra", jsonStr);
        _messageValues.put("messageDateSent", message.getDateSent());
        _messageValues.put("messageSenderId", message.getSenderId());
        _messageValues.put("messageRecipientIds", TextUtils.join(",", message.getRecipientIds()));
        _messageValues.put("messageReadIds", TextUtils.join(",", message.getReadIds()));

        _messageValues.put("messageSendStatus", message.getSendState().getCode());
        _sqLiteDb.insert("messages", null, _messageValues);

        _HelperDb.closeDb();
        // The dialog's last message is updated after closeDb, as in the insert path of
        // saveMessage.
        QbDialogDbManager.getInstance(context).updateDialogLastMessage(message, _dialog);
    }

    /**
     * Returns true when at least one message in the list was already stored, because saveMessage
     * returns false for an existing id; a list of only new messages, or an empty list, returns
     * false. Example: [new A, stored B] gives true. Each message is saved with a null dialog.
     */
    public boolean saveAllMessages(ArrayList<QBChatMessage> messageArrayList) {
        boolean _isChanged = false;
        for (QBChatMessage message : messageArrayList) {
            if (!saveMessage(message, null)) {
                _isChanged = true;
            }
        }
        return _isChanged;
    }

    /**
     * Same counting as saveAllMessages but through saveMessageRead: true as soon as any message in
     * the list was already present, false for an empty list or one of only new ids.
     */
    public boolean saveAllMessagesRead(ArrayList<QBChatMessage> messageArrayList) {
        boolean _isChanged = false;
        for (QBChatMessage message : messageArrayList) {
            if (!saveMessageRead(message)) {
                _isChanged = true;
            }
        }
        return _isChanged;
    }

    /**
     * Same store-or-patch flow as saveMessage, with three differences: an existing type 4 row gets
     * only fileMessageAboutMe set and keeps its messageDateSent; no id is generated for system
     * messages; and the dialog is notified through updateDialogLastMessageRead only when a new row
     * was inserted.
     */
    public synchronized boolean saveMessageRead(final QBChatMessage message) {
        boolean _addState;

        ContentValues _messageValues = new ContentValues();

        final DbHelper _HelperDb = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _HelperDb.getWritableDb();
        // Same lookup as in saveMessage; a null id is bound as the literal text "null".
        Cursor _cursor = _sqLiteDb.rawQuery("select * from messages where messageID = ?", new String[]{String.valueOf(message.getId())});

        if (_cursor.moveToFirst()) {
            // As in saveMessage, the stored type decides which columns are patched, and a stored
            // type other than 3 or 4 is left untouched.
            if (_cursor.getInt(_cursor.getColumnIndex("messageType")) == 3) {
                _messageValues.put("messageContent", message.getBody());
                _sqLiteDb.update("messages", _messageValues,
                        "messageID= ?", new String[]{message.getId()});
            }
            // Only the flag changes here; unlike saveMessage the stored send time is kept.
            if (_cursor.getInt(_cursor.getColumnIndex("messageType")) == 4) {
                _messageValues.put("fileMessageAboutMe", true);
                _sqLiteDb.update("messages", _messageValues,
                        "messageID= ?", new String[]{message.getId()});
            }
            _cursor.close();
            _HelperDb.closeDb();
            // False tells saveAllMessagesRead that the id was already present.
            _addState = false;
        } else {

            _messageValues.put("messageID", message.getId());
            _messageValues.put("messageDialogId", message.getDialogId());
            _messageValues.put("messageType", message.getType());
            _messageValues.put("messageContent", message.getBody());
            _messageValues.put("messageContentLocal", message.getLocalBody());
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
            String jsonStr = gsonBuilder.create().toJson(message.getExtra(), ChatMessageExtra.class);

            _messageValues.put("messageExtra", jsonStr);
            _messageValues.put("messageDateSent", message.getDateSent());
            _messageValues.put("messageSenderId", message.getSenderId());
            _messageValues.put("messageRecipientIds", TextUtils.join(",", message.getRecipientIds()));
            _messageValues.put("messageReadIds", TextUtils.join(",", message.getReadIds()));
            _messageValues.put("messageSendStatus", message.getSendState().getCode());
            // A new row is marked fileMessageAboutMe when the current user sent it or its dialog
            // is stored with type PRIVATE; otherwise the message's own flag is kept. The dialog
            // lookup runs twice, once for the null check and once for the type, and when the
            // dialog is not stored only the sender test applies.
            if (message.getSenderId().equals(IMManager.getCurrentUserSp().getId()) || (QbDialogDbManager.getInstance(context).getDialogById(message.getDialogId()) != null && QbDialogDbManager.getInstance(context).getDialogById(message.getDialogId()).getType().equals(QBDialogType.PRIVATE))) {
                _messageValues.put("fileMessageAboutMe", true);
            } else {
                _messageValues.put("fileMessageAboutMe", message.isAboutMe());
            }
            _messageValues.put("fileDownLoad", message.isDownLoad());
            _messageValues.put("fileDelete", message.isDelete());
            _messageValues.put("fileUploadProgress", message.getProgress());
            _sqLiteDb.insert("messages", null, _messageValues);
            _cursor.close();
            _HelperDb.closeDb();
            // Only this insert branch updates the dialog; patching an existing row leaves it
            // alone.
            QbDialogDbManager.getInstance(context).updateDialogLastMessageRead(message);
            _addState = true;
        }
        return _addState;
    }


    /**
     * Reads the whole table and keeps rows whose messageDialogId equals dialogId, so the cost
     * grows with all stored messages, not with the dialog. No ORDER BY is given, so the list
     * follows SQLite's scan order rather than send time. Recipient and reader id lists are not set
     * on the returned messages.
     */
    public ArrayList<QBChatMessage> getAllMessagesByDialog(String dialogId) {
        ArrayList<QBChatMessage> _messageArrayList = new ArrayList<>();

        final DbHelper _dbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _dbHelper.getWritableDb();
        // Null for every clause selects all columns of all rows; the dialog filter runs in Java
        // below.
        Cursor _cursor = _sqLiteDb.query("messages", null, null, null, null, null, null);

        // An empty table skips the loop and returns an empty list; column indexes are resolved
        // once, before iterating rows.
        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _messageUploadProgress = _cursor.getColumnIndex("fileUploadProgress");

            do {
                if (_cursor.getString(_dialogIdIndex).equals(dialogId)) {
                    QBChatMessage _message = new QBChatMessage();
                    _message.setId(_cursor.getString(_messageIdIndex));
                    _message.setDialogId(_cursor.getString(_dialogIdIndex));
                    _message.setType(_cursor.getInt(_messageTypeIndex));
                    _message.setBody(_cursor.getString(_messageBodyIndex));
                    _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                    _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                    String jsonStr = _cursor.getString(_messageExtraIndex);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                    // Each row builds a new GsonBuilder with ChatMessageExtraDeserializer
                    // registered to parse the JSON written by the writers; a stored JSON null
                    // yields a null extra.
                    ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);

                    _message.setExtra(chatMessageExtra);
                    _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                    // parseByCode turns the stored integer back into the state the writers saved
                    // through getCode.
                    _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                    // fileMessageAboutMe is compared as text, so only a stored 1 yields true and 0
                    // or any other value yields false.
                    _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                    // The raw integer is passed on: it may be a progress value written by
                    // updateFileDownloadStatus or the 1 or 0 written by the boolean writers.
                    _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                    _message.setProgress(_cursor.getInt(_messageUploadProgress));


                    _messageArrayList.add(_message);
                }

            } while (_cursor.moveToNext());
        }

        _cursor.close();
        _dbHelper.closeDb();
        return _messageArrayList;
    }

    //获取会话所有消息的时间
    public ArrayList<Date> getAllMessagesDateByDialog(String dialogId) {
        // Returns the distinct local calendar days on which the dialog has messages, each as a
        // Date at 00:00:00.000. Example: messages at 09:15 and 18:40 on one day and 08:00 on the
        // next give two entries. Days appear in cursor order, which has no ORDER BY, so they are
        // not guaranteed to be sorted.
        ArrayList<Date> _messageArrayList = new ArrayList<>();

        final DbHelper _dbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _dbHelper.getWritableDb();
        // Here the dialog filter runs in SQL and only the messageDateSent column is fetched.
        Cursor cursor = _sqLiteDb.query("messages", new String[]{"messageDateSent"}, "messageDialogId=?", new String[]{dialogId}, null, null, null);
        while (cursor.moveToNext()) {
            long timesmap = cursor.getLong(cursor.getColumnIndex("messageDateSent"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timesmap);
            // Clearing hour, minute, second and millisecond in the default time zone maps every
            // timestamp of one day to the same instant, which is what lets addDateIfAbsent treat
            // them as equal.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date date = calendar.getTime();
            addDateIfAbsent(_messageArrayList, date);
        }

        cursor.close();
        _dbHelper.closeDb();
        return _messageArrayList;
    }

    /**
     * Linear scan using Date.equals, which compares millisecond values, so n messages spread over
     * d days cost up to n times d comparisons. A null list is ignored without error.
     */
    private void addDateIfAbsent(ArrayList<Date> dateList, Date date) {
        if (dateList != null) {
            for (Date listDate : dateList) {
                if (listDate.equals(date)) return;
            }
            dateList.add(date);
        }
    }


    //获取某个会话中，某个人的消息记录
    public ArrayList<QBChatMessage> getMessagesByUserInDialog(String dialogId, String userId) {
        // Returns the messages of dialogId sent by userId, found by scanning the whole table and
        // comparing both columns in Java. Unlike getAllMessagesByDialog it also restores the
        // recipient and reader lists.
        ArrayList<QBChatMessage> _messageArrayList = new ArrayList<>();

        final DbHelper _dbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _dbHelper.getWritableDb();
        Cursor _cursor = _sqLiteDb.query("messages", null, null, null,
                null, null, null);

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageRecipientIdsIndex = _cursor.getColumnIndex("messageRecipientIds");
            int _messageReadIdsIndex = _cursor.getColumnIndex("messageReadIds");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _messageUploadProgress = _cursor.getColumnIndex("fileUploadProgress");

            do {
                // Both comparisons are exact and case-sensitive; an empty userId matches only rows
                // stored with an empty sender.
                if (_cursor.getString(_dialogIdIndex).equals(dialogId) && _cursor.getString(_messageSenderIdIndex).equals(userId)) {
                    QBChatMessage _message = new QBChatMessage();
                    _message.setId(_cursor.getString(_messageIdIndex));
                    _message.setDialogId(_cursor.getString(_dialogIdIndex));
                    _message.setType(_cursor.getInt(_messageTypeIndex));
                    _message.setBody(_cursor.getString(_messageBodyIndex));
                    _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                    _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                    String jsonStr = _cursor.getString(_messageExtraIndex);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                    ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);

                    _message.setExtra(chatMessageExtra);
                    _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                    ArrayList<String> _recipientIds = new ArrayList<>();
                    // A null or empty column gives an empty list, and TextUtils.isEmpty guards the
                    // split against null; otherwise "7,12" splits into ["7", "12"].
                    if (!TextUtils.isEmpty(_cursor.getString(_messageRecipientIdsIndex)))
                        _recipientIds.addAll(Arrays.asList(_cursor.getString(_messageRecipientIdsIndex).split(",")));
                    _message.setRecipientIds(_recipientIds);

                    ArrayList<String> _readIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(_cursor.getString(_messageReadIdsIndex)))
                        _readIds.addAll(Arrays.asList(_cursor.getString(_messageReadIdsIndex).split(",")));
                    _message.setReadIds(_readIds);

                    _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                    _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                    _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                    _message.setProgress(_cursor.getInt(_messageUploadProgress));

                    _messageArrayList.add(_message);
                }

            } while (_cursor.moveToNext());
        }

        _cursor.close();
        _dbHelper.closeDb();
        return _messageArrayList;
    }

    /**
     * Returns the first row in scan order that belongs to dialogId and falls on the same day as
     * dateSend according to TimeUtils.isSameDayOfMillis, or null. With no ORDER BY, first is not
     * guaranteed to be the earliest message of that day. fileMessageAboutMe, fileDownLoad and
     * fileUploadProgress are not copied into the result.
     */
    public QBChatMessage getFirstMessageByDateSent(String dialogId, long dateSend) {
        final DbHelper _dbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _dbHelper.getWritableDb();
        Cursor _cursor = _sqLiteDb.query("messages", null, null, null,
                null, null, null);

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageRecipientIdsIndex = _cursor.getColumnIndex("messageRecipientIds");
            int _messageReadIdsIndex = _cursor.getColumnIndex("messageReadIds");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");

            do {
                // The send time is read before the filter because the same-day test needs it for
                // every row.
                long dateSentTime = _cursor.getLong(_messageDateSendIndex);
                if (_cursor.getString(_dialogIdIndex).equals(dialogId) && TimeUtils.isSameDayOfMillis(dateSend, dateSentTime)) {
                    QBChatMessage _message = new QBChatMessage();
                    _message.setId(_cursor.getString(_messageIdIndex));
                    _message.setDialogId(_cursor.getString(_dialogIdIndex));
                    _message.setType(_cursor.getInt(_messageTypeIndex));
                    _message.setBody(_cursor.getString(_messageBodyIndex));
                    _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                    _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                    String jsonStr = _cursor.getString(_messageExtraIndex);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                    ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);
                    _message.setExtra(chatMessageExtra);

                    _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                    ArrayList<String> _recipientIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(_cursor.getString(_messageRecipientIdsIndex)))
                        _recipientIds.addAll(Arrays.asList(_cursor.getString(_messageRecipientIdsIndex).split(",")));
                    _message.setRecipientIds(_recipientIds);

                    ArrayList<String> _readIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(_cursor.getString(_messageReadIdsIndex)))
                        _readIds.addAll(Arrays.asList(_cursor.getString(_messageReadIdsIndex).split(",")));
                    _message.setReadIds(_readIds);

                    _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));


                    // Cursor and database are closed before the early return, since the shared
                    // cleanup after the loop does not run on this path.
                    _cursor.close();
                    _dbHelper.closeDb();
                    return _message;
                }
            } while (_cursor.moveToNext());
        }
        _cursor.close();
        _dbHelper.closeDb();
        return null;
    }

    /**
     * Returns the message with messageId and every later message of the same dialog, oldest first.
     * It first reads the anchor's messageDateSent, then selects messageDateSent >= anchor.
     * Example: an anchor at 1000 with dialog rows at 900, 1000 and 1200 returns the rows at 1000
     * and 1200, including any other message sharing the anchor's timestamp. An empty messageId
     * returns an empty list without opening the database.
     */
    public ArrayList<QBChatMessage> getMessageByMsgId(String dialogId, String messageId) {
        ArrayList<QBChatMessage> _messageArrayList;

        if (TextUtils.isEmpty(messageId)) {
            _messageArrayList = new ArrayList<>();
        } else {
            _messageArrayList = new ArrayList<>();

            final DbHelper _dbHelper = DbHelper.getInstance(context);
            final SQLiteDatabase _sqLiteDb = _dbHelper.getWritableDb();

            // Zero doubles as not found: an id absent from the dialog and an anchor stored with
            // timestamp 0 both end in an empty list.
            long _startPos = 0;
            // Sorting by send time matters only if the id appears more than once in the dialog;
            // then the earliest copy's time becomes the anchor.
            Cursor _idCursor = _sqLiteDb.query("messages", new String[]{"messageDateSent"},
                    "messageDialogId=? and messageID= ?", new String[]{dialogId, String.valueOf(messageId)},
                    null, null, "messageDateSent");
            if (_idCursor.moveToFirst()) {
                int _messageDateSendIndex = _idCursor.getColumnIndex("messageDateSent");
                _startPos = _idCursor.getLong(_messageDateSendIndex);
            }
            _idCursor.close();

            // This path closes the database itself because the second query and its cleanup are
            // skipped.
            if (_startPos == 0) {
                _dbHelper.closeDb();
                _messageArrayList = new ArrayList<>();
            } else {
                // Ascending messageDateSent order makes the list oldest first; the anchor time is
                // bound as decimal text.
                Cursor _cursor = _sqLiteDb.query("messages", null,
                        "messageDialogId=? and messageDateSent>= ?", new String[]{dialogId, String.valueOf(_startPos)},
                        null, null, "messageDateSent");

                if (_cursor.moveToFirst()) {
                    int _messageIdIndex = _cursor.getColumnIndex("messageID");
                    int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
                    int _messageTypeIndex = _cursor.getColumnIndex("messageType");
                    int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
                    int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
                    int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
                    int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
                    int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
                    int _messageRecipientIdsIndex = _cursor.getColumnIndex("messageRecipientIds");
                    int _messageReadIdsIndex = _cursor.getColumnIndex("messageReadIds");
                    int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");

                    do {
                        if (_cursor.getString(_dialogIdIndex).equals(dialogId)) {
                            QBChatMessage _message = new QBChatMessage();
                            _message.setId(_cursor.getString(_messageIdIndex));
                            _message.setDialogId(_cursor.getString(_dialogIdIndex));
                            _message.setType(_cursor.getInt(_messageTypeIndex));
                            _message.setBody(_cursor.getString(_messageBodyIndex));
                            _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                            _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                            String jsonStr = _cursor.getString(_messageExtraIndex);
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                            ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);

                            _message.setExtra(chatMessageExtra);
                            _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                            ArrayList<String> _recipientIds = new ArrayList<>();
                            if (!TextUtils.isEmpty(_cursor.getString(_messageRecipientIdsIndex)))
                                _recipientIds.addAll(Arrays.asList(_cursor.getString(_messageRecipientIdsIndex).split(",")));
                            _message.setRecipientIds(_recipientIds);

                            ArrayList<String> _readIds = new ArrayList<>();
                            if (!TextUtils.isEmpty(_cursor.getString(_messageReadIdsIndex)))
                                _readIds.addAll(Arrays.asList(_cursor.getString(_messageReadIdsIndex).split(",")));
                            _message.setReadIds(_readIds);

                            _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));

                            _messageArrayList.add(_message);
                        }

                    } while (_cursor.moveToNext());
                }

                _cursor.close();
                _dbHelper.closeDb();
            }
        }
        return _messageArrayList;
    }

    /**
     * Returns every message of dialogId sent at or after dateSend, oldest first, with the file
     * columns included. Example: dateSend 1000 and rows at 900, 1000 and 1500 return the last two.
     */
    public ArrayList<QBChatMessage> getMessageByDateSent(String dialogId, long dateSend) {
        ArrayList<QBChatMessage> _messageArrayList = new ArrayList<>();


        final DbHelper _dbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _dbHelper.getWritableDb();

        // The dialog filter, the time bound and the sort all run in SQL here.
        Cursor _cursor = _sqLiteDb.query("messages", null,
                "messageDialogId=? and messageDateSent>= ?", new String[]{dialogId, String.valueOf(dateSend)},
                null, null, "messageDateSent");

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageRecipientIdsIndex = _cursor.getColumnIndex("messageRecipientIds");
            int _messageReadIdsIndex = _cursor.getColumnIndex("messageReadIds");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _dialogAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _messageUploadProgress = _cursor.getColumnIndex("fileUploadProgress");


            do {
                if (_cursor.getString(_dialogIdIndex).equals(dialogId)) {
                    QBChatMessage _message = new QBChatMessage();
                    _message.setId(_cursor.getString(_messageIdIndex));
                    _message.setDialogId(_cursor.getString(_dialogIdIndex));
                    _message.setType(_cursor.getInt(_messageTypeIndex));
                    _message.setBody(_cursor.getString(_messageBodyIndex));
                    _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                    _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                    String jsonStr = _cursor.getString(_messageExtraIndex);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                    ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);

                    _message.setExtra(chatMessageExtra);
                    _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                    ArrayList<String> _recipientIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(_cursor.getString(_messageRecipientIdsIndex)))
                        _recipientIds.addAll(Arrays.asList(_cursor.getString(_messageRecipientIdsIndex).split(",")));
                    _message.setRecipientIds(_recipientIds);

                    ArrayList<String> _readIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(_cursor.getString(_messageReadIdsIndex)))
                        _readIds.addAll(Arrays.asList(_cursor.getString(_messageReadIdsIndex).split(",")));
                    _message.setReadIds(_readIds);

                    _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                    _message.setAboutMe(_cursor.getString(_dialogAboutIndex).equals("1"));
                    _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                    _message.setProgress(_cursor.getInt(_messageUploadProgress));
                    _messageArrayList.add(_message);
                }
            } while (_cursor.moveToNext());
        }

        _cursor.close();
        _dbHelper.closeDb();
        return _messageArrayList;
    }


    /**
     * True when any row in any dialog has exactly this messageDateSent, false otherwise; the
     * dialog is not considered. The long value is written straight into the SQL text instead of
     * being bound.
     */
    public boolean isMessageExistByDateSent(long dateSend) {
        boolean _isExist;

        final DbHelper _dbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _dbHelper.getWritableDb();

        Cursor _cursor = _sqLiteDb.rawQuery("select * from messages where messageDateSent = " + dateSend, null);
        if (_cursor.moveToFirst()) {
            _cursor.close();
            _dbHelper.closeDb();
            _isExist = true;
        } else {
            _cursor.close();
            _dbHelper.closeDb();
            _isExist = false;
        }

        return _isExist;
    }


    /**
     * Searches every dialog for messages of type 1 whose stored body contains keyword as a
     * case-sensitive substring; the body is matched raw, unlike getMessagesByKeywordInDialogs. An
     * empty keyword matches every type 1 message. Results follow scan order.
     */
    public ArrayList<QBChatMessage> getMessagesByKeyword(String keyword) {
        ArrayList<QBChatMessage> _messageArrayList = new ArrayList<>();
        final DbHelper _dbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _dbHelper.getWritableDb();
        Cursor _cursor = _sqLiteDb.query("messages", null, null, null,
                null, null, null);

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageRecipientIdsIndex = _cursor.getColumnIndex("messageRecipientIds");
            int _messageReadIdsIndex = _cursor.getColumnIndex("messageReadIds");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");

            do {
                // Rows of any other type are skipped even when their body contains the keyword.
                if (_cursor.getInt(_messageTypeIndex) == 1 && _cursor.getString(_messageBodyIndex).contains(keyword)) {
                    QBChatMessage _message = new QBChatMessage();
                    _message.setId(_cursor.getString(_messageIdIndex));
                    _message.setDialogId(_cursor.getString(_dialogIdIndex));
                    _message.setType(_cursor.getInt(_messageTypeIndex));
                    _message.setBody(_cursor.getString(_messageBodyIndex));
                    _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                    _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                    String jsonStr = _cursor.getString(_messageExtraIndex);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                    ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);
                    _message.setExtra(chatMessageExtra);

                    _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                    ArrayList<String> _recipientIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(_cursor.getString(_messageRecipientIdsIndex)))
                        _recipientIds.addAll(Arrays.asList(_cursor.getString(_messageRecipientIdsIndex).split(",")));
                    _message.setRecipientIds(_recipientIds);

                    ArrayList<String> _readIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(_cursor.getString(_messageReadIdsIndex)))
                        _readIds.addAll(Arrays.asList(_cursor.getString(_messageReadIdsIndex).split(",")));
                    _message.setReadIds(_readIds);

                    _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));

                    _messageArrayList.add(_message);
                }

            } while (_cursor.moveToNext());
        }

        _cursor.close();
        _dbHelper.closeDb();
        return _messageArrayList;
    }


    /**
     * The join keeps only messages whose messageDialogId has a row in the dialogs table. Each type
     * 1 body is first passed through ExpressionUtil.dealAtExpression, and the processed text is
     * both matched and returned as the body. Matching upper-cases both sides, so keyword "ab"
     * finds "xAbz". Recipient and reader lists are not restored.
     */
    public ArrayList<QBChatMessage> getMessagesByKeywordInDialogs(String keyword) {
        ArrayList<QBChatMessage> _messageArrayList = new ArrayList<>();
        final DbHelper _dbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _dbHelper.getReadableDb();
        Cursor _cursor = _sqLiteDb.rawQuery("select messages.* from messages join dialogs on messages.messageDialogId = dialogs.dialogID", null);

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _messageUploadProgress = _cursor.getColumnIndex("fileUploadProgress");

            do {
                // Only type 1 rows reach dealAtExpression, which runs once per such message in a
                // joined dialog.
                if (_cursor.getInt(_messageTypeIndex) == 1) {
                    String body = ExpressionUtil.dealAtExpression(context, _cursor.getString(_messageBodyIndex), _cursor.getString((_dialogIdIndex)),0,null);
                    if (body.toUpperCase().contains(keyword.toUpperCase())) {
                        QBChatMessage _message = new QBChatMessage();
                        _message.setId(_cursor.getString(_messageIdIndex));
                        _message.setDialogId(_cursor.getString(_dialogIdIndex));
                        _message.setType(_cursor.getInt(_messageTypeIndex));
                        _message.setBody(body);
                        _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                        _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                        String jsonStr = _cursor.getString(_messageExtraIndex);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                        ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);
                        _message.setExtra(chatMessageExtra);

                        _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                        _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                        _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                        _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                        _message.setProgress(_cursor.getInt(_messageUploadProgress));

                        _messageArrayList.add(_message);
                    }


                }

            } while (_cursor.moveToNext());
        }

        _cursor.close();
        _dbHelper.closeDb();
        return _messageArrayList;
    }

    /**
     * Pages through a dialog fifteen messages at a time counting back from the newest, then
     * reverses the page so it reads oldest first. Example: start 0 returns the newest fifteen in
     * ascending order; start 15 returns the fifteen before those. When start is at or beyond the
     * dialog's message count the result is empty. The page size is fixed in the SQL and start is
     * appended as an int.
     */
    public ArrayList<QBChatMessage> getLimitMessagesByDialog(String dialogId, int start) {
        ArrayList<QBChatMessage> _messageArrayList = new ArrayList<>();

        final DbHelper _dbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _dbHelper.getReadableDb();

        // The descending sort with limit and offset chooses which fifteen rows form the page; the
        // reverse below only changes their order within the page.
        Cursor _cursor = _sqLiteDb.rawQuery("select * from messages where messageDialogId = ? order by messageDateSent desc limit 15 offset " + start, new String[]{String.valueOf(dialogId)});

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageRecipientIdsIndex = _cursor.getColumnIndex("messageRecipientIds");
            int _messageReadIdsIndex = _cursor.getColumnIndex("messageReadIds");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _messageUploadProgress = _cursor.getColumnIndex("fileUploadProgress");

            do {
                QBChatMessage _message = new QBChatMessage();
                _message.setId(_cursor.getString(_messageIdIndex));
                _message.setDialogId(_cursor.getString(_dialogIdIndex));
                _message.setType(_cursor.getInt(_messageTypeIndex));
                _message.setBody(_cursor.getString(_messageBodyIndex));
                _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                String jsonStr = _cursor.getString(_messageExtraIndex);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);
                _message.setExtra(chatMessageExtra);

                _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                ArrayList<String> _recipientIds = new ArrayList<>();
                if (!TextUtils.isEmpty(_cursor.getString(_messageRecipientIdsIndex)))
                    _recipientIds.addAll(Arrays.asList(_cursor.getString(_messageRecipientIdsIndex).split(",")));
                _message.setRecipientIds(_recipientIds);

                ArrayList<String> _readIds = new ArrayList<>();
                if (!TextUtils.isEmpty(_cursor.getString(_messageReadIdsIndex)))
                    _readIds.addAll(Arrays.asList(_cursor.getString(_messageReadIdsIndex).split(",")));
                _message.setReadIds(_readIds);

                _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                _message.setProgress(_cursor.getInt(_messageUploadProgress));

                _messageArrayList.add(_message);


            } while (_cursor.moveToNext());
        }

        _cursor.close();
        _dbHelper.closeDb();

        Collections.reverse(_messageArrayList);
        return _messageArrayList;

    }

    /**
     * Returns every stored message, across all dialogs, whose messageSendStatus equals the code of
     * QBMessageState.SENDING; FAILURE and FILEFAILURE rows are not included. The query runs inside
     * a transaction opened on the readable database, and failures to begin or end it are printed
     * and ignored, so the query still runs.
     */
    public ArrayList<QBChatMessage> getAllFailureMessages() {
        ArrayList<QBChatMessage> _messageArrayList = new ArrayList<>();

        final DbHelper _dbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _dbHelper.getReadableDb();

        try {
            // setTransactionSuccessful is never called, so endTransaction rolls back; only a query
            // runs inside, so nothing is discarded.
            _sqLiteDb.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The SENDING code is bound as decimal text.
        Cursor _cursor = _sqLiteDb.query("messages", null, "messageSendStatus = ?",
                new String[]{String.valueOf(QBMessageState.SENDING.getCode())}, null, null, null);

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageRecipientIdsIndex = _cursor.getColumnIndex("messageRecipientIds");
            int _messageReadIdsIndex = _cursor.getColumnIndex("messageReadIds");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _messageUploadProgress = _cursor.getColumnIndex("fileUploadProgress");

            do {
                QBChatMessage _message = new QBChatMessage();
                _message.setId(_cursor.getString(_messageIdIndex));
                _message.setDialogId(_cursor.getString(_dialogIdIndex));
                _message.setType(_cursor.getInt(_messageTypeIndex));
                _message.setBody(_cursor.getString(_messageBodyIndex));
                _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                String jsonStr = _cursor.getString(_messageExtraIndex);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);
                _message.setExtra(chatMessageExtra);

                _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                ArrayList<String> _recipientIds = new ArrayList<>();
                if (!TextUtils.isEmpty(_cursor.getString(_messageRecipientIdsIndex)))
                    _recipientIds.addAll(Arrays.asList(_cursor.getString(_messageRecipientIdsIndex).split(",")));
                _message.setRecipientIds(_recipientIds);

                ArrayList<String> _readIds = new ArrayList<>();
                if (!TextUtils.isEmpty(_cursor.getString(_messageReadIdsIndex)))
                    _readIds.addAll(Arrays.asList(_cursor.getString(_messageReadIdsIndex).split(",")));
                _message.setReadIds(_readIds);

                _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                _message.setProgress(_cursor.getInt(_messageUploadProgress));
                _messageArrayList.add(_message);
            } while (_cursor.moveToNext());
        }

        _cursor.close();
        try {
            _sqLiteDb.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        _dbHelper.closeDb();

        return _messageArrayList;
    }

    /**
     * Returns only message ids of dialogId whose status is SENDING, FAILURE or FILEFAILURE, in
     * scan order; rows with an empty id are skipped.
     */
    public ArrayList<String> getAllFailureMessagesByDialogId(String dialogId) {
        ArrayList<String> _failueMsgByDialog = new ArrayList<>();

        final DbHelper _dbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _dbHelper.getWritableDb();

        // The three state codes are bound as decimal text, with dialogId last to fill the fourth
        // placeholder.
        Cursor _cursor = _sqLiteDb.query("messages", new String[]{"messageID"},
                "(messageSendStatus = ? or messageSendStatus = ? " +
                        "or messageSendStatus = ?) and messageDialogId = ? ", new String[]{
                        String.valueOf(QBMessageState.SENDING.getCode()), String.valueOf(QBMessageState.FAILURE.getCode()),
                        String.valueOf(QBMessageState.FILEFAILURE.getCode()), dialogId}, null, null, null);

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            do {
                if (!TextUtils.isEmpty(_cursor.getString(_messageIdIndex))) {
                    _failueMsgByDialog.add(_cursor.getString(_messageIdIndex));
                }
            } while (_cursor.moveToNext());
        }
        _cursor.close();
        _dbHelper.closeDb();

        return _failueMsgByDialog;
    }

    /**
     * Records that readerId has read the current user's messages in dialogId: every matching row
     * gets readerId added to messageReadIds. The loop updates rows by messageID while the query
     * cursor is still open.
     */
    public void updateMessageReadIds(String dialogId, String readerId) {
        // A null current user, or one with an empty id, yields "", so only messages stored with an
        // empty sender can then match.
        String currentUserId = ChatHelper.getCurrentUser() == null || TextUtils.isEmpty(ChatHelper.getCurrentUser().getId()) ?
                "" : ChatHelper.getCurrentUser().getId();
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        // Both comma-joined lists are wrapped in commas and matched against ",id,", so only whole
        // ids match. Reader "12" does not match recipients "112,5". Rows whose messageReadIds is
        // NULL never match, because NULL NOT LIKE gives NULL.
        Cursor _cursor = _sqLitedb.query("messages", null,
                "messageDialogId = ? and messageSenderId = ? and "
                        + "(',' || messageRecipientIds || ',') like ? and "
                        + "(',' || messageReadIds || ',') not like ?", new String[]{
                        dialogId, currentUserId, "%," + readerId + ",%", "%," + readerId + ",%"
                }, null, null, null);

        if (_cursor.moveToFirst()) {
            int _readIdsIndex = _cursor.getColumnIndex("messageReadIds");
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            do {
                String _msgId = _cursor.getString(_messageIdIndex);
                // Parsing into a HashSet drops duplicates, and the rejoined text follows HashSet
                // iteration order, so "3,5" plus reader 7 may be stored as "3,7,5"; the shown
                // readers only split or pattern-match this column, so order does not matter to
                // them.
                Set<String> _readerIdSet = new HashSet<>();
                if (!TextUtils.isEmpty(_cursor.getString(_readIdsIndex)))
                    _readerIdSet.addAll(Arrays.asList(_cursor.getString(_readIdsIndex).split(",")));
                // Adding an id already present leaves the set unchanged, so an update never stores
                // a reader twice.
                _readerIdSet.add(readerId);
                ArrayList<String> _readerArrayList = new ArrayList<>();
                _readerArrayList.addAll(_readerIdSet);
                ContentValues _newCv = new ContentValues();
                _newCv.put("messageReadIds", TextUtils.join(",", _readerArrayList));
                _sqLitedb.update("messages", _newCv, "messageID = ?", new String[]{_msgId});
            } while (_cursor.moveToNext());
        }

        _cursor.close();
        _DbHelper.closeDb();
    }


    /**
     * Overwrites the state columns of the row stored under messageId with values from msg. Because
     * messageID itself is set to msg.getId(), the call can also rename the row: a row stored as
     * "a1" updated with a msg whose id is "b2" is afterwards found only as "b2". The dialog's copy
     * is updated through updateDialogLastMessageState before the database is closed.
     */
    public void updateMessageSendStatus(String messageId, QBChatMessage msg) {
        ContentValues _newCv = new ContentValues();
        _newCv.put("messageSendStatus", msg.getSendState().getCode());
        _newCv.put("messageID", msg.getId());

        // The send time is written for every type except 4, and for type 4 only while its state is
        // SENDING, so a type 4 row keeps the time recorded while it was sending once it moves to
        // another state.
        if ((msg.getType() == 4 && msg.getSendState().equals(QBMessageState.SENDING))
                || (msg.getType() != 4)) {
            _newCv.put("messageDateSent", msg.getDateSent());

        }


        // Body, aboutMe, download flag and sender are overwritten on every call, whatever the
        // type.
        _newCv.put("messageContent", msg.getBody());
        _newCv.put("fileMessageAboutMe", msg.isAboutMe());
        _newCv.put("fileDownLoad", msg.isDownLoad());
        _newCv.put("messageSenderId", msg.getSenderId());


        // Only type 4 rows have their extra JSON replaced; other types keep the stored extra.
        if (msg.getType() == 4) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
            String jsonStr = gsonBuilder.create().toJson(msg.getExtra(), ChatMessageExtra.class);
            _newCv.put("messageExtra", jsonStr);
        }

        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        // An unknown messageId updates no row, but the dialog manager is still called with msg.
        _sqLitedb.update("messages", _newCv, "messageID = ?", new String[]{messageId});
        LogUtils.e("change_message_state==db", messageId + "----------" + msg.getId());
        QbDialogDbManager.getInstance(context).updateDialogLastMessageState(msg);

        _DbHelper.closeDb();
    }

    /**
     * Rewrites only messageExtra for the row stored under messageId, leaving status, time and body
     * as they were; the dialog manager is not called.
     */
    public void updateVoiceMessageStatus(String messageId, QBChatMessage msg) {
        ContentValues _newCv = new ContentValues();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
        String jsonStr = gsonBuilder.create().toJson(msg.getExtra(), ChatMessageExtra.class);
        _newCv.put("messageExtra", jsonStr);
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        _sqLitedb.update("messages", _newCv, "messageID = ?", new String[]{messageId});
        _DbHelper.closeDb();
    }


    /**
     * Removes every message of one dialog; only the messages table is touched.
     */
    public void deleteMessagesByDialogId(String dialogId) {
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        _sqLitedb.delete("messages", "messageDialogId = ?", new String[]{dialogId});
        _DbHelper.closeDb();
    }

    /**
     * Removes the rows whose messageID equals messageId; an unknown id deletes nothing.
     */
    public void deleteMessageByMessageId(String messageId) {
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        _sqLitedb.delete("messages", "messageID = ?", new String[]{messageId});
        _DbHelper.closeDb();
    }


    /**
     * Returns the message stored under messageId with every column restored, or null when none
     * exists. If several rows share the id, the loop keeps overwriting, so the last row in scan
     * order wins.
     */
    public QBChatMessage getMessageByMessageId(String messageId) {
        QBChatMessage _message = null;
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        Cursor _cursor = _sqLitedb.query("messages", null, "messageID = ?", new String[]{messageId}, null, null, null);
        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageRecipientIdsIndex = _cursor.getColumnIndex("messageRecipientIds");
            int _messageReadIdsIndex = _cursor.getColumnIndex("messageReadIds");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _messageUploadProgress = _cursor.getColumnIndex("fileUploadProgress");

            do {
                // The SQL already selects by id, so this comparison passes for every returned row.
                if (_cursor.getString(_messageIdIndex).equals(messageId)) {
                    _message = new QBChatMessage();
                    _message.setId(_cursor.getString(_messageIdIndex));
                    _message.setDialogId(_cursor.getString(_dialogIdIndex));
                    _message.setType(_cursor.getInt(_messageTypeIndex));
                    _message.setBody(_cursor.getString(_messageBodyIndex));
                    _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                    _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                    String jsonStr = _cursor.getString(_messageExtraIndex);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                    ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);
                    _message.setExtra(chatMessageExtra);
                    _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                    ArrayList<String> _recipientIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(_cursor.getString(_messageRecipientIdsIndex)))
                        _recipientIds.addAll(Arrays.asList(_cursor.getString(_messageRecipientIdsIndex).split(",")));
                    _message.setRecipientIds(_recipientIds);

                    ArrayList<String> _readIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(_cursor.getString(_messageReadIdsIndex)))
                        _readIds.addAll(Arrays.asList(_cursor.getString(_messageReadIdsIndex).split(",")));

                    _message.setReadIds(_readIds);

                    _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                    _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                    _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                    _message.setProgress(_cursor.getInt(_messageUploadProgress));
                }
            } while (_cursor.moveToNext());
        }
        _cursor.close();
        _DbHelper.closeDb();
        return _message;
    }

    /**
     * Returns the stored fileDownLoad integer for messageId, or 0 when the id is not stored, so an
     * absent message and one stored with 0 look the same to callers.
     */
    public int getIsDownLoadByMessageId(String messageId) {
        int _isDownLoad = 0;
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        Cursor _cursor = _sqLitedb.query("messages", null, "messageID = ?", new String[]{messageId}, null, null, null);
        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _fileDownLoadIndex = _cursor.getColumnIndex("fileDownLoad");
            do {

                if (_cursor.getString(_messageIdIndex).equals(messageId)) {
                    _isDownLoad = _cursor.getInt(_fileDownLoadIndex);
                }
            } while (_cursor.moveToNext());
        }
        _cursor.close();
        _DbHelper.closeDb();
        return _isDownLoad;
    }

    /**
     * Deletes every row of the messages table and nothing else.
     */
    public void clearDB() {
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        _sqLitedb.delete("messages", null, null);
        _DbHelper.closeDb();
    }

    /**
     * Loads up to limit messages of dialogId sent strictly before dateSend, skipping rows whose
     * messageDateSent is 0 or less, and returns them oldest first. Example: limit 2, dateSend 300
     * and rows at 100, 200 and 300 select 200 then 100 from the newest-first query, which are
     * reversed to [100, 200].
     */
    public ArrayList<QBChatMessage> getOldMessageByDateSent(String dialogId, Long dateSend, int limit) {
        ArrayList<QBChatMessage> _messageArrayList = new ArrayList<>();
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _DbHelper.getReadableDb();
        // The limit applies after the descending sort, so the rows closest below dateSend are the
        // ones kept.
        Cursor _cursor = _sqLiteDb.query("messages", null, "messageDialogId=? and messageDateSent<" + " ? and messageDateSent> 0",
                new String[]{dialogId, String.valueOf(dateSend)}, null, null, "messageDateSent desc", String.valueOf(limit));
        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageRecipientIdsIndex = _cursor.getColumnIndex("messageRecipientIds");
            int _messageReadIdsIndex = _cursor.getColumnIndex("messageReadIds");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _messageUploadProgress = _cursor.getColumnIndex("fileUploadProgress");

            do {
                if (_cursor.getString(_dialogIdIndex).equals(dialogId)) {
                    QBChatMessage _message = new QBChatMessage();
                    _message.setId(_cursor.getString(_messageIdIndex));
                    _message.setDialogId(_cursor.getString(_dialogIdIndex));
                    _message.setType(_cursor.getInt(_messageTypeIndex));
                    _message.setBody(_cursor.getString(_messageBodyIndex));
                    _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                    _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                    String jsonStr = _cursor.getString(_messageExtraIndex);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                    ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);

                    _message.setExtra(chatMessageExtra);
                    _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                    ArrayList<String> _recipientIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(_cursor.getString(_messageRecipientIdsIndex)))
                        _recipientIds.addAll(Arrays.asList(_cursor.getString(_messageRecipientIdsIndex).split(",")));

                    _message.setRecipientIds(_recipientIds);

                    ArrayList<String> _readIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(_cursor.getString(_messageReadIdsIndex)))
                        _readIds.addAll(Arrays.asList(_cursor.getString(_messageReadIdsIndex).split(",")));
                    _message.setReadIds(_readIds);

                    _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                    _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                    _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                    _message.setProgress(_cursor.getInt(_messageUploadProgress));

                    _messageArrayList.add(_message);
                    // Every returned row is logged at error level with its body and send time.
                    LogUtils.e("getOldMessageByDateSent", "--------" + _message.getBody() + "------" + _message.getDateSent());
                }
            } while (_cursor.moveToNext());
        }

        _cursor.close();
        _DbHelper.closeDb();
        Collections.reverse(_messageArrayList);
        return _messageArrayList;
    }

    /**
     * Returns false when a row with toMsgId exists and true when none does; the row's reader list
     * is not examined. The limit "1" stops the query after one row.
     */
    public boolean isMsgReaded(String toMsgId) {
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getReadableDb();

        Cursor cursor = _sqLitedb.query("messages", null, "messageID=? ", new String[]{toMsgId}, null, null, null, "1");
        boolean found = cursor.moveToFirst();
        cursor.close();
        _DbHelper.closeDb();
        if (found) {

            return false;
        }
        return true;
    }


    /**
     * Decides whether the given message is still unread for the current user from the dialog's
     * unread count. It fetches up to unreadCount of the dialog's newest messages at or before the
     * dialog's last send time, leaving out senders "system", empty and the current user, and
     * reports unread if any of them is not later than the given message. Example: unreadCount 2,
     * rows at 500 and 400, target at 450: 400 is not after 450, so true; a target at 300 gives
     * false. A missing message or dialog, or a count of 0, gives false.
     */
    public boolean isMessageUnRead(String toMsgId) {
        boolean isUnread = false;
        QBChatMessage toMsg = readMessageById(toMsgId);//查找指定消息
        if (toMsg != null) {
            long toMsgTime = toMsg.getDateSent();
            String dialogId = toMsg.getDialogId();

            QBChatDialog dialog = QbDialogDbManager.getInstance(context).getDialogById(dialogId);//查找指定消息对应的会话
            // Read before the dialog check, so it runs even when the dialog is not found.
            String curUserId = SharedPreferencesUtil.getQbUser().getId();
            if (dialog != null) {
                int unreadCount = dialog.getUnreadMessageCount();//对应未读消息数
                // A count of zero returns before the database is opened.
                if (unreadCount == 0) {
                    return isUnread;
                }
                Long lastDateSendTime = dialog.getLastMessageDateSent();//最新消息的发送时间

                final DbHelper _DbHelper = DbHelper.getInstance(context);
                final SQLiteDatabase _sqLitedb = _DbHelper.getReadableDb();

                //对应未读消息的发送时间集合
                Cursor cursor = _sqLitedb.query("messages", new String[]{"messageDateSent"}, "messageDialogId =? and " +
                        "messageDateSent<= ? and messageSenderId !='system' and " +
                        "messageSenderId !='' and messageSenderId !=?", new String[]{dialogId, String.valueOf(lastDateSendTime), curUserId}, null, null, "messageDateSent desc", String.valueOf(unreadCount));
                // Rows arrive newest first and are capped at the unread count, so the loop sees
                // only the times the count can cover.
                while (cursor.moveToNext()) {
                    Log.w("时间", "时间：" + cursor.getLong(cursor.getColumnIndex("messageDateSent")));
                    Log.w("时间2", "时间2：" + toMsgTime);
                    // Newest-first order means the loop stops at the first time not later than the
                    // target, without reading older rows.
                    if (cursor.getLong(cursor.getColumnIndex("messageDateSent")) <= toMsgTime) {//如果有未读消息的发送时间不晚于指定消息的发送时间,则指定消息的状态是未读
                        Log.w("isMessageUnRead", "true");
                        isUnread = true;
                        break;
                    }
                }
                cursor.close();
                _DbHelper.closeDb();
            }

            Log.w("isMessageUnRead", "false");
        }
        return isUnread;
    }


    /**
     * Loads one message by id with every column restored, or null. Because the while loop
     * overwrites toMsg per row, a repeated id leaves the last row's values in the result.
     */
    private QBChatMessage readMessageById(String toMsgId) {
        QBChatMessage toMsg = null;
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getReadableDb();

        Cursor cursor = _sqLitedb.query("messages", null, "messageID=?", new String[]{toMsgId}, null, null, null);
        // Column indexes are looked up inside the loop, once per row.
        while (cursor.moveToNext()) {
            int _messageIdIndex = cursor.getColumnIndex("messageID");
            int _dialogIdIndex = cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = cursor.getColumnIndex("messageType");
            int _messageBodyIndex = cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = cursor.getColumnIndex("messageSenderId");
            int _messageRecipientIdsIndex = cursor.getColumnIndex("messageRecipientIds");
            int _messageReadIdsIndex = cursor.getColumnIndex("messageReadIds");
            int _messageSendStatusIndex = cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = cursor.getColumnIndex("fileDownLoad");
            int _messageUploadProgress = cursor.getColumnIndex("fileUploadProgress");


            toMsg = new QBChatMessage();
            toMsg.setId(cursor.getString(_messageIdIndex));
            toMsg.setDialogId(cursor.getString(_dialogIdIndex));
            toMsg.setType(cursor.getInt(_messageTypeIndex));
            toMsg.setBody(cursor.getString(_messageBodyIndex));
            toMsg.setLocalBody(cursor.getString(_messageLocalBodyIndex));
            toMsg.setSenderId(cursor.getString(_messageSenderIdIndex));

            String jsonStr = cursor.getString(_messageExtraIndex);
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
            ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);
            toMsg.setExtra(chatMessageExtra);

            toMsg.setDateSent(cursor.getLong(_messageDateSendIndex));

            ArrayList<String> _recipientIds = new ArrayList<>();
            if (!TextUtils.isEmpty(cursor.getString(_messageRecipientIdsIndex)))
                _recipientIds.addAll(Arrays.asList(cursor.getString(_messageRecipientIdsIndex).split(",")));
            toMsg.setRecipientIds(_recipientIds);

            ArrayList<String> _readIds = new ArrayList<>();
            if (!TextUtils.isEmpty(cursor.getString(_messageReadIdsIndex)))
                _readIds.addAll(Arrays.asList(cursor.getString(_messageReadIdsIndex).split(",")));
            toMsg.setReadIds(_readIds);


            toMsg.setSendState(QBMessageState.parseByCode(cursor.getInt(_messageSendStatusIndex)));
            toMsg.setAboutMe(cursor.getString(_messageFileAboutIndex).equals("1"));
            toMsg.setDownLoad(cursor.getInt(_fileDownLoad));
            toMsg.setProgress(cursor.getInt(_messageUploadProgress));
        }

        cursor.close();

        _DbHelper.closeDb();
        return toMsg;

    }

    /**
     * Calls deleteFileByToken once per token, so each token costs a full scan of the messages
     * table; an empty list does nothing.
     */
    public void deleteFilesByTokens(List<String> tokens) {

        for (String token : tokens) {
            deleteFileByToken(token);
        }
    }

    /**
     * Marks as deleted every type 4 message whose file token equals fileToken by setting
     * fileDelete; rows are updated, never removed. The compared token depends on the dialog: group
     * dialogs use getFileToken_own; other dialogs use getFileToken_own when the current user sent
     * the message and getFileToken_friend when someone else did. Messages whose dialog is not
     * stored are skipped.
     */
    public void deleteFileByToken(String fileToken) {
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        Cursor _cursor = _sqLitedb.query("messages", null, null
                , null, null, null, null);
        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _messageExtra = _cursor.getColumnIndex("messageExtra");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _senderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _isDeleteIndex = _cursor.getColumnIndex("fileDelete");

            do {
                boolean isDeleted = false;
                String jsonStr = _cursor.getString(_messageExtra);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());

                // The extra is parsed for every row, before the type check, so rows of other types
                // still pay for the JSON parse.
                ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);
                // The messageType index is looked up again for each row rather than resolved
                // before the loop.
                if (_cursor.getInt(_cursor.getColumnIndex("messageType")) == 4) {
                    // The dialog is fetched twice for each type 4 row, once for the null check and
                    // once for its type.
                    if (QbDialogDbManager.getInstance(context).getDialogById(_cursor.getString(_dialogIdIndex)) != null) {
                        if (QbDialogDbManager.getInstance(context).getDialogById(_cursor.getString(_dialogIdIndex)).getType().equals(QBDialogType.GROUP)) {
                            isDeleted = chatMessageExtra.getFileToken_own() != null && chatMessageExtra.getFileToken_own().equals(fileToken);
                        } else {
                            if (_cursor.getString(_senderIdIndex).equals(ChatHelper.getCurrentUser().getId())) {
                                isDeleted = chatMessageExtra.getFileToken_own() != null && chatMessageExtra.getFileToken_own().equals(fileToken);
                            } else {
                                isDeleted = chatMessageExtra.getFileToken_friend() != null && chatMessageExtra.getFileToken_friend().equals(fileToken);
                            }
                        }
                    }
                }

                if (isDeleted) {
                    String id = _cursor.getString(_messageIdIndex);
                    ContentValues _cv = new ContentValues();
                    _cv.put("fileDelete", true);
                    // Matching rows are updated by id while the full-table cursor remains open.
                    _sqLitedb.update("messages", _cv,
                            "messageID = ?", new String[]{id});
                }
            } while (_cursor.moveToNext());
        }
        _cursor.close();
        _DbHelper.closeDb();
    }


    //更新指定消息的上传进度
    public void updateFileUploadProgress(String msgId, int progress) {

        // Writes only fileUploadProgress for msgId; an unknown id updates nothing.
        ContentValues _cv = new ContentValues();
        _cv.put("fileUploadProgress", progress);
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        _sqLitedb.update("messages", _cv, "messageID = ?", new String[]{msgId});
        _DbHelper.closeDb();

    }

    //更新文件消息下载状态
    public void updateFileDownloadStatus(String msgId, boolean aboutMe, int progress, ChatMessageExtra extra) {

        // Writes fileDownLoad only when progress is above 0, so a call with 0 or a negative value
        // leaves the stored download value as it was while still updating fileMessageAboutMe. The
        // extra JSON is rewritten only when a non-null extra is given.
        ContentValues _cv = new ContentValues();
        if (progress > 0) {
            _cv.put("fileDownLoad", progress);

        }
        _cv.put("fileMessageAboutMe", aboutMe);
        Log.e("updateFileDown==", String.valueOf(progress));
        if (extra != null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());

            String jsonStr = gsonBuilder.create().toJson(extra, ChatMessageExtra.class);
            _cv.put("messageExtra", jsonStr);
        }


        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        _sqLitedb.update("messages", _cv, "messageID = ?", new String[]{msgId});
        _DbHelper.closeDb();
    }

    //更新文件消息下载状态
    public void updateFileDownloadStatusByToken(String fileToken, boolean aboutMe, boolean progress) {
        // Applies the download flag and fileMessageAboutMe to every type 4 message whose token
        // matches, using the same own-or-friend token rule as deleteFileByToken. The boolean
        // progress is stored as 1 or 0 in fileDownLoad, the column that updateFileDownloadStatus
        // fills with an integer.
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        Cursor _cursor = _sqLitedb.query("messages", null, null
                , null, null, null, null);
        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _messageExtra = _cursor.getColumnIndex("messageExtra");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _senderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _isDeleteIndex = _cursor.getColumnIndex("fileDelete");

            do {
                boolean isDeleted = false;
                String jsonStr = _cursor.getString(_messageExtra);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());

                ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);
                if (_cursor.getInt(_cursor.getColumnIndex("messageType")) == 4) {
                    if (QbDialogDbManager.getInstance(context).getDialogById(_cursor.getString(_dialogIdIndex)) != null) {
                        if (QbDialogDbManager.getInstance(context).getDialogById(_cursor.getString(_dialogIdIndex)).getType().equals(QBDialogType.GROUP)) {
                            isDeleted = chatMessageExtra.getFileToken_own() != null && chatMessageExtra.getFileToken_own().equals(fileToken);
                        } else {
                            if (_cursor.getString(_senderIdIndex).equals(ChatHelper.getCurrentUser().getId())) {
                                isDeleted = chatMessageExtra.getFileToken_own() != null && chatMessageExtra.getFileToken_own().equals(fileToken);
                            } else {
                                isDeleted = chatMessageExtra.getFileToken_friend() != null && chatMessageExtra.getFileToken_friend().equals(fileToken);
                            }
                        }
                    }
                }

                // Here the flag named isDeleted means the token matched; matching rows get the
                // download columns, not fileDelete.
                if (isDeleted) {
                    String id = _cursor.getString(_messageIdIndex);
                    ContentValues _cv = new ContentValues();
                    _cv.put("fileDownLoad", progress);
                    _cv.put("fileMessageAboutMe", aboutMe);
                    _sqLitedb.update("messages", _cv,
                            "messageID = ?", new String[]{id});
                }
            } while (_cursor.moveToNext());
        }
        _cursor.close();
        _DbHelper.closeDb();

    }

    /**
     * Searches one dialog's successfully sent, not-deleted type 4 messages. Type selects the
     * field: 0 matches the file name or the sender's full name, 1 only the file name, 2 only the
     * sender's full name; any other value matches nothing. Matching is a case-sensitive substring
     * test. The list is reversed at the end, but the query has no ORDER BY, so the result is the
     * reverse of scan order.
     */
    public ArrayList<QBChatMessage> getFileMessagesByKeyWord(String keyword, int type, String dialogId) {
        ArrayList<QBChatMessage> _messages = new ArrayList<>();
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        Cursor _cursor = _sqLitedb.query("messages", null, null
                , null, null, null, null);
        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _isDeleteIndex = _cursor.getColumnIndex("fileDelete");
            int _messageUploadProgress = _cursor.getColumnIndex("fileUploadProgress");

            do {
                // Status and fileDelete are compared as text, so a row passes only when its stored
                // values print exactly as the SUCCESS code and as 0.
                if (_cursor.getString(_dialogIdIndex).equals(dialogId) && _cursor.getInt(_cursor.getColumnIndex("messageType")) == 4 && _cursor.getString(_messageSendStatusIndex).equals(String.valueOf(QBMessageState.SUCCESS.getCode())) && _cursor.getString(_isDeleteIndex).equals("0") && !TextUtils.isEmpty(dialogId) && _cursor.getString(_dialogIdIndex).equals(dialogId)) {
                    String jsonStr = _cursor.getString(_messageExtraIndex);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                    ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);
                    String fileName = chatMessageExtra.getName();
                    String fromUser = null;
                    // The sender's full name comes from QbUsersDbManager and stays null when the
                    // sender id is empty, the user is not stored or the name is empty; a null name
                    // never matches.
                    if (!(TextUtils.isEmpty(_cursor.getString(_messageSenderIdIndex))) && (QbUsersDbManager.getInstance(context).getUserById(_cursor.getString(_messageSenderIdIndex)) != null) && !TextUtils.isEmpty(QbUsersDbManager.getInstance(context).getUserById(_cursor.getString(_messageSenderIdIndex)).getFullName())) {
                        fromUser = QbUsersDbManager.getInstance(context).getUserById(_cursor.getString(_messageSenderIdIndex)).getFullName();
                    }
                    switch (type) {
                        case 1:
                            // A null file name never matches in this case.
                            if (fileName != null && fileName.contains(keyword)) {
                                QBChatMessage _message = new QBChatMessage();
                                _message.setId(_cursor.getString(_messageIdIndex));
                                _message.setDialogId(_cursor.getString(_dialogIdIndex));
                                _message.setType(_cursor.getInt(_messageTypeIndex));
                                _message.setBody(_cursor.getString(_messageBodyIndex));
                                _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                                _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                                // Each case parses the extra a second time for the returned
                                // message instead of reusing chatMessageExtra.
                                String jsonStr1 = _cursor.getString(_messageExtraIndex);
                                GsonBuilder gsonBuilder1 = new GsonBuilder();
                                gsonBuilder1.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                                ChatMessageExtra chatMessageExtra1 = gsonBuilder1.create().fromJson(jsonStr1, ChatMessageExtra.class);
                                _message.setExtra(chatMessageExtra1);
                                _message.setDateSent(_cursor.getLong(_messageDateSendIndex));
                                _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                                _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                                _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                                _messages.add(_message);
                            }
                            break;
                        case 0:
                            // A match in either field is enough for type 0.
                            if ((fileName != null && fileName.contains(keyword)) || (fromUser != null && fromUser.contains(keyword))) {
                                QBChatMessage _message = new QBChatMessage();
                                _message.setId(_cursor.getString(_messageIdIndex));
                                _message.setDialogId(_cursor.getString(_dialogIdIndex));
                                _message.setType(_cursor.getInt(_messageTypeIndex));
                                _message.setBody(_cursor.getString(_messageBodyIndex));
                                _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                                _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                                String jsonStr1 = _cursor.getString(_messageExtraIndex);
                                GsonBuilder gsonBuilder1 = new GsonBuilder();
                                gsonBuilder1.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                                ChatMessageExtra chatMessageExtra1 = gsonBuilder1.create().fromJson(jsonStr1, ChatMessageExtra.class);
                                _message.setExtra(chatMessageExtra1);
                                _message.setDateSent(_cursor.getLong(_messageDateSendIndex));
                                _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                                _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                                _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                                _messages.add(_message);
                            }
                            break;

                        case 2:
                            if (fromUser != null && fromUser.contains(keyword)) {
                                QBChatMessage _message = new QBChatMessage();
                                _message.setId(_cursor.getString(_messageIdIndex));
                                _message.setDialogId(_cursor.getString(_dialogIdIndex));
                                _message.setType(_cursor.getInt(_messageTypeIndex));
                                _message.setBody(_cursor.getString(_messageBodyIndex));
                                _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                                _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                                String jsonStr1 = _cursor.getString(_messageExtraIndex);
                                GsonBuilder gsonBuilder1 = new GsonBuilder();
                                gsonBuilder1.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                                ChatMessageExtra chatMessageExtra1 = gsonBuilder1.create().fromJson(jsonStr1, ChatMessageExtra.class);
                                _message.setExtra(chatMessageExtra1);
                                _message.setDateSent(_cursor.getLong(_messageDateSendIndex));
                                _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                                _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                                _message.setDownLoad(_cursor.getInt(_fileDownLoad));

                                _messages.add(_message);
                            }
                            break;
                    }

                }

            } while (_cursor.moveToNext());
        }
        _cursor.close();
        _DbHelper.closeDb();
        Collections.reverse(_messages);

        return _messages;
    }


    /**
     * Same lookup as getMessageByMessageId, with the stored fileDownLoad value logged before it is
     * copied; returns null for an unknown id and the last row when an id repeats.
     */
    public QBChatMessage getFileMessageByMessageId(String messageId) {
        QBChatMessage _message = null;
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        Cursor _cursor = _sqLitedb.query("messages", null, "messageID = ?", new String[]{messageId}, null, null, null);
        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageRecipientIdsIndex = _cursor.getColumnIndex("messageRecipientIds");
            int _messageReadIdsIndex = _cursor.getColumnIndex("messageReadIds");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoadIndex = _cursor.getColumnIndex("fileDownLoad");
            int _messageUploadProgress = _cursor.getColumnIndex("fileUploadProgress");

            do {
                if (_cursor.getString(_messageIdIndex).equals(messageId)) {
                    _message = new QBChatMessage();
                    _message.setId(_cursor.getString(_messageIdIndex));
                    _message.setDialogId(_cursor.getString(_dialogIdIndex));
                    _message.setType(_cursor.getInt(_messageTypeIndex));
                    _message.setBody(_cursor.getString(_messageBodyIndex));
                    _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                    _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                    String jsonStr = _cursor.getString(_messageExtraIndex);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                    ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);
                    _message.setExtra(chatMessageExtra);
                    _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                    ArrayList<String> _recipientIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(_cursor.getString(_messageRecipientIdsIndex)))
                        _recipientIds.addAll(Arrays.asList(_cursor.getString(_messageRecipientIdsIndex).split(",")));
                    _message.setRecipientIds(_recipientIds);

                    ArrayList<String> _readIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(_cursor.getString(_messageReadIdsIndex)))
                        _readIds.addAll(Arrays.asList(_cursor.getString(_messageReadIdsIndex).split(",")));
                    _message.setReadIds(_readIds);


                    _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                    _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                    Log.e("setDownLoad==", String.valueOf(_cursor.getInt(_fileDownLoadIndex)));
                    _message.setDownLoad(_cursor.getInt(_fileDownLoadIndex));
                    _message.setProgress(_cursor.getInt(_messageUploadProgress));

                }
            } while (_cursor.moveToNext());
        }
        _cursor.close();
        _DbHelper.closeDb();
        return _message;
    }


    /**
     * Returns the dialog's successfully sent, not-deleted type 4 messages, newest first: the query
     * sorts by send time ascending and the list is then reversed. Recipient, reader and progress
     * fields are not restored.
     */
    public ArrayList<QBChatMessage> getAllFilesByDialog(String dialogId) {
        ArrayList<QBChatMessage> _messageArrayList = new ArrayList<>();
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _DbHelper.getWritableDb();
        // All four filters run in SQL, with the type and delete flag bound as the texts "4" and
        // "0".
        Cursor _cursor = _sqLiteDb.query("messages", null,
                "messageDialogId = ? and messageSendStatus = ? and messageType = ? and fileDelete = ?",
                new String[]{dialogId, String.valueOf(QBMessageState.SUCCESS.getCode()), "4", "0"}, null, null, "messageDateSent");

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _isDeleteIndex = _cursor.getColumnIndex("fileDelete");
            do {

                QBChatMessage _message = new QBChatMessage();
                _message.setId(_cursor.getString(_messageIdIndex));
                _message.setDialogId(_cursor.getString(_dialogIdIndex));
                _message.setType(_cursor.getInt(_messageTypeIndex));
                _message.setBody(_cursor.getString(_messageBodyIndex));
                _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                String jsonStr = _cursor.getString(_messageExtraIndex);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);

                _message.setExtra(chatMessageExtra);
                _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                _message.setDownLoad(_cursor.getInt(_fileDownLoad));

                _messageArrayList.add(_message);


            } while (_cursor.moveToNext());
        }

        _cursor.close();
        _DbHelper.closeDb();
        Collections.reverse(_messageArrayList);
        return _messageArrayList;
    }

    /**
     * Like getAllFilesByDialog but across all dialogs and restricted to rows with
     * fileMessageAboutMe set; newest first.
     */
    public ArrayList<QBChatMessage> getAllFileMessages() {
        ArrayList<QBChatMessage> _messageArrayList = new ArrayList<>();
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _DbHelper.getWritableDb();
        Cursor _cursor = _sqLiteDb.query("messages", null,
                "messageType = ? and messageSendStatus = ? and fileMessageAboutMe = ? and fileDelete = ?",
                new String[]{"4", String.valueOf(QBMessageState.SUCCESS.getCode()), "1", "0"}, null, null, "messageDateSent", null);

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _isDeleteIndex = _cursor.getColumnIndex("fileDelete");
            do {

                QBChatMessage _message = new QBChatMessage();
                _message.setId(_cursor.getString(_messageIdIndex));
                _message.setDialogId(_cursor.getString(_dialogIdIndex));
                _message.setType(_cursor.getInt(_messageTypeIndex));
                _message.setBody(_cursor.getString(_messageBodyIndex));
                _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                String jsonStr = _cursor.getString(_messageExtraIndex);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);

                _message.setExtra(chatMessageExtra);
                _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                _messageArrayList.add(_message);


            } while (_cursor.moveToNext());
        }

        _cursor.close();
        _DbHelper.closeDb();
        Collections.reverse(_messageArrayList);
        return _messageArrayList;
    }

    /**
     * Returns successfully sent, not-deleted type 4 messages marked fileMessageAboutMe from the
     * last three days, newest first. The cutoff comes from Calendar, so it is three calendar days
     * back in local time rather than a fixed count of milliseconds; called at 10:00, it gives
     * 10:00 three days earlier.
     */
    public ArrayList<QBChatMessage> getLatestFileMessages() {
        Log.d("getLatestFileMessages--", String.valueOf(System.currentTimeMillis()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        long dateS = calendar.getTime().getTime();
        Log.d("getLatestFileMessages2-", String.valueOf(dateS));
        ArrayList<QBChatMessage> _messageArrayList = new ArrayList<>();
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _DbHelper.getWritableDb();
        // messageDateSent - ? > 0 keeps only rows strictly after the cutoff, so a message sent
        // exactly at the cutoff is excluded.
        Cursor _cursor = _sqLiteDb.query("messages", null,
                "messageType = ? and messageSendStatus = ? and fileMessageAboutMe = ? and fileDelete = ? and messageDateSent - ? > 0",
                new String[]{"4", String.valueOf(QBMessageState.SUCCESS.getCode()), "1", "0", String.valueOf(dateS)}, null, null, "messageDateSent", null);

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _isDeleteIndex = _cursor.getColumnIndex("fileDelete");
            do {

                QBChatMessage _message = new QBChatMessage();
                _message.setId(_cursor.getString(_messageIdIndex));
                _message.setDialogId(_cursor.getString(_dialogIdIndex));
                _message.setType(_cursor.getInt(_messageTypeIndex));
                _message.setBody(_cursor.getString(_messageBodyIndex));
                _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                _message.setSenderId(_cursor.getString(_messageSenderIdIndex));
                Log.e("latestFile---", _cursor.getString(_messageSenderIdIndex));

                String jsonStr = _cursor.getString(_messageExtraIndex);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);

                _message.setExtra(chatMessageExtra);
                _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                _messageArrayList.add(_message);


            } while (_cursor.moveToNext());
        }

        _cursor.close();
        _DbHelper.closeDb();
        Collections.reverse(_messageArrayList);
        Log.d("getLatestFileMessages2-", String.valueOf(_messageArrayList.size()));
        return _messageArrayList;
    }

    /**
     * Finds the first type 4 message in scan order whose file token matches under the same
     * own-or-friend rule as deleteFileByToken, and returns a partial message holding only id,
     * dialog, type, sender, extra, download value and progress. Returns null when nothing matches;
     * messages whose dialog is not stored never match.
     */
    public QBChatMessage getFileMessageByToken(String fileToken) {

        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLitedb = _DbHelper.getWritableDb();
        Cursor _cursor = _sqLitedb.query("messages", null, "messageType = ?", new String[]{"4"}, null, null, null);
        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _fileDownLoadIndex = _cursor.getColumnIndex("fileDownLoad");
            int _messageUploadProgressIndex = _cursor.getColumnIndex("fileUploadProgress");
            do {

                String jsonStr = _cursor.getString(_messageExtraIndex);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);

                boolean isFile = false;
                if (QbDialogDbManager.getInstance(context).getDialogById(_cursor.getString(_dialogIdIndex)) != null) {
                    if ((QbDialogDbManager.getInstance(context).getDialogById(_cursor.getString(_dialogIdIndex))).getType().equals(QBDialogType.GROUP)) {
                        isFile = chatMessageExtra.getFileToken_own() != null && chatMessageExtra.getFileToken_own().equals(fileToken);
                    } else {
                        if (_cursor.getString(_messageSenderIdIndex).equals(ChatHelper.getCurrentUser().getId())) {
                            isFile = chatMessageExtra.getFileToken_own() != null && chatMessageExtra.getFileToken_own().equals(fileToken);
                        } else {
                            isFile = chatMessageExtra.getFileToken_friend() != null && chatMessageExtra.getFileToken_friend().equals(fileToken);
                        }
                    }
                }
                if (isFile) {
                    QBChatMessage _message = new QBChatMessage();
                    _message.setId(_cursor.getString(_messageIdIndex));
                    _message.setDialogId(_cursor.getString(_dialogIdIndex));
                    _message.setType(_cursor.getInt(_messageTypeIndex));
                    _message.setSenderId(_cursor.getString(_messageSenderIdIndex));
                    _message.setExtra(chatMessageExtra);
                    _message.setDownLoad(_cursor.getInt(_fileDownLoadIndex));
                    _message.setProgress(_cursor.getInt(_messageUploadProgressIndex));
                    // Cursor and database are closed before the early return, since the cleanup
                    // after the loop does not run on this path.
                    _cursor.close();
                    _DbHelper.closeDb();
                    return _message;
                }
            } while (_cursor.moveToNext());
        }
        _cursor.close();
        _DbHelper.closeDb();
        return null;

    }

    /**
     * Returns one dialog's successfully sent, not-deleted type 4 messages whose file extension
     * falls in the bucket given by type, newest first. Lower-cased extensions map as follows: txt,
     * text, doc, docx, pdf, xls, xlsx, ppt and pptx to 1; png and jpg to 2; mp4, wmv and rmvb to
     * 3; anything else to 4. Example: "PDF" becomes "pdf" and is returned only for type 1. In
     * getLatestFileMessagesByType png and jpg map to 3 and mp4, wmv and rmvb to 2 instead.
     */
    public ArrayList<QBChatMessage> getTFileMessagesByType(int type, String dialogId) {
        ArrayList<QBChatMessage> _messageArrayList = new ArrayList<>();
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _DbHelper.getWritableDb();
        // SQL filters only type and status; the dialog and delete checks run per row in Java.
        Cursor _cursor = _sqLiteDb.query("messages", null,
                "messageType = ? and messageSendStatus = ? "
                , new String[]{"4", String.valueOf(QBMessageState.SUCCESS.getCode())}, null, null, "messageDateSent", null);

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _isDeleteIndex = _cursor.getColumnIndex("fileDelete");
            do {

                if (_cursor.getString(_dialogIdIndex).equals(dialogId) && _cursor.getInt(_cursor.getColumnIndex("messageType")) == 4 && _cursor.getString(_messageSendStatusIndex).equals(String.valueOf(QBMessageState.SUCCESS.getCode())) && _cursor.getString(_isDeleteIndex).equals("0")) {
                    String jsonStr = _cursor.getString(_messageExtraIndex);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                    ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);

                    // Lower-casing makes the comparison case-insensitive, so "JPG" and "jpg" fall
                    // in the same bucket.
                    String fileType = chatMessageExtra.getFileType().toLowerCase();

                    int nowType;

                    if (fileType.equals("txt") || fileType.equals("text") || fileType.equals("doc") || fileType.equals("pdf") || fileType.equals("docx") || fileType.equals("xlsx") || fileType.equals("ppt")
                            || fileType.equals("xls") || fileType.equals("text") || fileType.equals("pptx")) {
                        nowType = 1;
                    } else if (fileType.equals("png") || fileType.equals("jpg")) {
                        nowType = 2;
                    } else if (fileType.equals("mp4") || fileType.equals("wmv") || fileType.equals("rmvb")) {
                        nowType = 3;
                    } else {
                        nowType = 4;
                    }

                    // Rows outside the requested bucket fall through the empty branch and are not
                    // added.
                    if (nowType != type) {

                    } else {
                        QBChatMessage _message = new QBChatMessage();
                        _message.setId(_cursor.getString(_messageIdIndex));
                        _message.setDialogId(_cursor.getString(_dialogIdIndex));
                        _message.setType(_cursor.getInt(_messageTypeIndex));
                        _message.setBody(_cursor.getString(_messageBodyIndex));
                        _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                        _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                        String jsonStr1 = _cursor.getString(_messageExtraIndex);
                        GsonBuilder gsonBuilder1 = new GsonBuilder();
                        gsonBuilder1.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                        ChatMessageExtra chatMessageExtra1 = gsonBuilder1.create().fromJson(jsonStr1, ChatMessageExtra.class);
                        _message.setExtra(chatMessageExtra1);

                        _message.setDateSent(_cursor.getLong(_messageDateSendIndex));
                        _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                        _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                        _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                        _messageArrayList.add(_message);
                    }
                }

            } while (_cursor.moveToNext());
        }
        _cursor.close();
        _DbHelper.closeDb();
        Collections.reverse(_messageArrayList);
        return _messageArrayList;
    }

    /**
     * Splits all successfully sent, not-deleted type 4 messages into seven age groups and returns
     * a list of exactly seven lists, each newest first. A message goes into the first group whose
     * TimeUtils test passes, in the order isToday, isYesterday, isThreedaysAgo, isWeekAgo,
     * isMonthAgo, lastMonth, lastTwoMonth; a message passing none is dropped. Type 0 keeps every
     * extension; any other value keeps only its bucket.
     */
    public ArrayList<List<QBChatMessage>> getLatestFileMessagesByType(int type) {
        ArrayList<List<QBChatMessage>> _threeDaysMsgs = new ArrayList<>();
        ArrayList<QBChatMessage> _messageArray1 = new ArrayList<>();
        ArrayList<QBChatMessage> _messageArray2 = new ArrayList<>();
        ArrayList<QBChatMessage> _messageArray3 = new ArrayList<>();
        ArrayList<QBChatMessage> _messageArray4 = new ArrayList<>();
        ArrayList<QBChatMessage> _messageArray5 = new ArrayList<>();
        ArrayList<QBChatMessage> _messageArray6 = new ArrayList<>();
        ArrayList<QBChatMessage> _messageArray7 = new ArrayList<>();
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _DbHelper.getWritableDb();
        // The query covers all dialogs; the delete check and the bucket filter run per row in
        // Java.
        Cursor _cursor = _sqLiteDb.query("messages", null,
                "messageType = ? and messageSendStatus = ? "
                , new String[]{"4", String.valueOf(QBMessageState.SUCCESS.getCode())}, null, null, "messageDateSent", null);

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");
            int _isDeleteIndex = _cursor.getColumnIndex("fileDelete");
            do {

                if (_cursor.getInt(_cursor.getColumnIndex("messageType")) == 4 && _cursor.getString(_messageSendStatusIndex).equals(String.valueOf(QBMessageState.SUCCESS.getCode())) && _cursor.getString(_isDeleteIndex).equals("0")) {
                    String jsonStr = _cursor.getString(_messageExtraIndex);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                    ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);
                    String fileType;
                    // A missing or empty file type is treated as "", which falls into bucket 5
                    // with every other unlisted extension.
                    if (TextUtils.isEmpty(chatMessageExtra.getFileType())) {
                        fileType = "";
                    } else {
                        fileType = chatMessageExtra.getFileType().toLowerCase();
                    }


                    int nowType;

                    // Comparisons run against the lower-cased type, so every entry in these lists
                    // is lower case.
                    if (fileType.equals("txt") || fileType.equals("text") || fileType.equals("doc") || fileType.equals("pdf") || fileType.equals("docx") || fileType.equals("xlsx") || fileType.equals("ppt")
                            || fileType.equals("xls") || fileType.equals("text") || fileType.equals("pptx") || fileType.equals("rpt") || fileType.equals("wpd")) {
                        nowType = 1;
                    } else if (fileType.equals("png") || fileType.equals("jpg") || fileType.equals("bmp") || fileType.equals("tiff") || fileType.equals("gif") || fileType.equals("pcx") || fileType.equals("tga")
                            || fileType.equals("exif") || fileType.equals("fpx") || fileType.equals("svg") || fileType.equals("psd") || fileType.equals("cdr") || fileType.equals("pcd")
                            || fileType.equals("dxf") || fileType.equals("ufo") || fileType.equals("eps") || fileType.equals("ai") || fileType.equals("raw") || fileType.equals("wmf")) {
                        nowType = 3;
                    } else if (fileType.equals("mp4") || fileType.equals("wmv") || fileType.equals("rmvb") || fileType.equals("avi") || fileType.equals("3gp")) {
                        nowType = 2;
                    } else if (fileType.equals("cda") || fileType.equals("wav") || fileType.equals("mpeg") || fileType.equals("mp3") || fileType.equals("mid") || fileType.equals("wma")) {
                        nowType = 4;
                    } else {
                        nowType = 5;
                    }

                    // Type 0 bypasses the bucket test, so every message reaches the age grouping.
                    if (type != 0 && nowType !=type) {

                    } else {
                        QBChatMessage _message = new QBChatMessage();
                        _message.setId(_cursor.getString(_messageIdIndex));
                        _message.setDialogId(_cursor.getString(_dialogIdIndex));
                        _message.setType(_cursor.getInt(_messageTypeIndex));
                        _message.setBody(_cursor.getString(_messageBodyIndex));
                        _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                        _message.setSenderId(_cursor.getString(_messageSenderIdIndex));

                        String jsonStr1 = _cursor.getString(_messageExtraIndex);
                        GsonBuilder gsonBuilder1 = new GsonBuilder();
                        gsonBuilder1.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                        ChatMessageExtra chatMessageExtra1 = gsonBuilder1.create().fromJson(jsonStr1, ChatMessageExtra.class);
                        _message.setExtra(chatMessageExtra1);

                        _message.setDateSent(_cursor.getLong(_messageDateSendIndex));
                        _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                        _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                        _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                        // The tests run in this order, so a message satisfying more than one lands
                        // only in the earliest group.
                        if (TimeUtils.isToday(_message.getDateSent())) {
                            _messageArray1.add(_message);
                        } else if (TimeUtils.isYesterday(_message.getDateSent())) {
                            _messageArray2.add(_message);
                        } else if (TimeUtils.isThreedaysAgo(_message.getDateSent())) {
                            _messageArray3.add(_message);
                        } else if (TimeUtils.isWeekAgo(_message.getDateSent())) {
                            _messageArray4.add(_message);
                        } else if (TimeUtils.isMonthAgo(_message.getDateSent())) {
                            _messageArray5.add(_message);
                        } else if (TimeUtils.lastMonth(_message.getDateSent())) {
                            _messageArray6.add(_message);
                        } else if (TimeUtils.lastTwoMonth(_message.getDateSent())) {
                            _messageArray7.add(_message);
                        }
                    }
                }

            } while (_cursor.moveToNext());
        }
        _cursor.close();
        _DbHelper.closeDb();
        // Each group was filled in ascending send order; reversing puts the newest first.
        Collections.reverse(_messageArray1);
        Collections.reverse(_messageArray2);
        Collections.reverse(_messageArray3);
        Collections.reverse(_messageArray4);
        Collections.reverse(_messageArray5);
        Collections.reverse(_messageArray6);
        Collections.reverse(_messageArray7);
        // Groups are added at fixed positions 0 to 6 even when empty, so callers can index them by
        // position.
        _threeDaysMsgs.add(_messageArray1);
        _threeDaysMsgs.add(_messageArray2);
        _threeDaysMsgs.add(_messageArray3);
        _threeDaysMsgs.add(_messageArray4);
        _threeDaysMsgs.add(_messageArray5);
        _threeDaysMsgs.add(_messageArray6);
        _threeDaysMsgs.add(_messageArray7);

        return _threeDaysMsgs;
    }

    /**
     * Pages backwards through successfully sent, not-deleted type 4 messages marked
     * fileMessageAboutMe, across all dialogs, returning up to limit rows sent strictly before
     * dateBefore, newest first. Example: passing the send time of the last message of one page as
     * dateBefore returns the next older page, and any other message with that exact time is
     * skipped by the strict comparison. dateBefore is bound as text.
     */
    public ArrayList<QBChatMessage> getLatestFileMessagesByPage(String dateBefore, int limit) {
        ArrayList<QBChatMessage> _messageArrayList = new ArrayList<>();
        final DbHelper _DbHelper = DbHelper.getInstance(context);
        final SQLiteDatabase _sqLiteDb = _DbHelper.getWritableDb();
        // The descending sort runs before the limit, so the rows nearest below dateBefore are
        // kept.
        Cursor _cursor = _sqLiteDb.query("messages", null,
                "messageType = ? and messageSendStatus = ? and fileMessageAboutMe = ? and fileDelete = ? and messageDateSent < ?",
                new String[]{"4", String.valueOf(QBMessageState.SUCCESS.getCode()), "1", "0", dateBefore}, null, null, "messageDateSent desc", String.valueOf(limit));

        if (_cursor.moveToFirst()) {
            int _messageIdIndex = _cursor.getColumnIndex("messageID");
            int _dialogIdIndex = _cursor.getColumnIndex("messageDialogId");
            int _messageTypeIndex = _cursor.getColumnIndex("messageType");
            int _messageBodyIndex = _cursor.getColumnIndex("messageContent");
            int _messageExtraIndex = _cursor.getColumnIndex("messageExtra");
            int _messageLocalBodyIndex = _cursor.getColumnIndex("messageContentLocal");
            int _messageDateSendIndex = _cursor.getColumnIndex("messageDateSent");
            int _messageSenderIdIndex = _cursor.getColumnIndex("messageSenderId");
            int _messageSendStatusIndex = _cursor.getColumnIndex("messageSendStatus");
            int _messageFileAboutIndex = _cursor.getColumnIndex("fileMessageAboutMe");
            int _fileDownLoad = _cursor.getColumnIndex("fileDownLoad");

            do {

                QBChatMessage _message = new QBChatMessage();
                _message.setId(_cursor.getString(_messageIdIndex));
                _message.setDialogId(_cursor.getString(_dialogIdIndex));
                _message.setType(_cursor.getInt(_messageTypeIndex));
                _message.setBody(_cursor.getString(_messageBodyIndex));
                _message.setLocalBody(_cursor.getString(_messageLocalBodyIndex));
                _message.setSenderId(_cursor.getString(_messageSenderIdIndex));
                Log.e("latestFile---", _cursor.getString(_messageSenderIdIndex));

                String jsonStr = _cursor.getString(_messageExtraIndex);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ChatMessageExtra.class, new ChatMessageExtraDeserializer());
                ChatMessageExtra chatMessageExtra = gsonBuilder.create().fromJson(jsonStr, ChatMessageExtra.class);

                _message.setExtra(chatMessageExtra);
                _message.setDateSent(_cursor.getLong(_messageDateSendIndex));

                _message.setSendState(QBMessageState.parseByCode(_cursor.getInt(_messageSendStatusIndex)));
                _message.setAboutMe(_cursor.getString(_messageFileAboutIndex).equals("1"));
                _message.setDownLoad(_cursor.getInt(_fileDownLoad));
                _messageArrayList.add(_message);


            } while (_cursor.moveToNext());
        }

        // Unlike the other file lists this result is not reversed, since the query already returns
        // newest first.
        _cursor.close();
        _DbHelper.closeDb();
        Log.d("getLatestFileMessages2-", String.valueOf(_messageArrayList.size()));
        return _messageArrayList;
    }

}
