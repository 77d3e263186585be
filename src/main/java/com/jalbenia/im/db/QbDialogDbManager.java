/*
 * Reads and writes the dialogs table through DbHelper, opening the writable database for each
 * operation and closing it afterwards. saveDialog tries an update and inserts only when no row
 * matched. The last-message methods change only the columns that new messages affect. query maps
 * rows back to QBChatDialog objects, and the id, list and delete helpers build on it.
 */
package com.jalbenia.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBDialogType;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of dialogs (table dialogs). Occupant ids are kept comma-joined; booleans as 1/0.
 * Hidden dialogs (the current user's hidden list) are not valid.
 */
public class QbDialogDbManager {

    /**
     * Holds the first context passed in; later calls reuse it whatever context they pass.
     */
    private static QbDialogDbManager instance;
    private Context context;

    private QbDialogDbManager(Context context) {
        this.context = context;
    }

    public static QbDialogDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new QbDialogDbManager(context);
        }
        return instance;
    }

    /**
     * Inserts the dialog or updates its row; the local unread count, @ mark and last message
     * state stay as they were.
     */
    public synchronized void saveDialog(QBChatDialog dialog) {
        QBUser currentUser = SharedPreferencesUtil.getQbUser();
        ContentValues values = new ContentValues();
        values.put("dialogUserId", dialog.getUserId());
        values.put("dialogCreatAt", dialog.getCreatedAt());
        values.put("dialogUpdateAt", dialog.getUpdatedAt());
        // A dialog with no type is stored with the GROUP code.
        values.put("dialogType", dialog.getType() != null ? dialog.getType().getCode() : QBDialogType.GROUP.getCode());
        // The dialog is pinned when either its own flag or the user's top list says so, so a false
        // from the dialog cannot clear an id that is still listed. Mute follows the same rule.
        values.put("dialogIsTop", dialog.isTop() || currentUser.getTopDialogs().contains(dialog.getDialogId()));
        values.put("dialogIsMute", dialog.isMute() || currentUser.getMuteDialogs().contains(dialog.getDialogId()));
        // The hidden flag comes only from the user's list, so saving a dialog that is no longer
        // listed makes it valid again.
        values.put("dialogIsHide", currentUser.getHideDialogs().contains(dialog.getDialogId()));
        values.put("dialogName", dialog.getName());
        values.put("dialogNamePinyin", dialog.getNamePinyin());
        values.put("dialogPhoto", dialog.getPhoto());
        // Occupants are joined with commas, e.g. ["7", "9"] becomes "7,9", and parseIds splits the
        // text back.
        values.put("dialogOccupantsIds", TextUtils.join(",", dialog.getOccupants()));
        values.put("dialogLastMessage", dialog.getLastMessage());
        values.put("dialogLastMessageDateSent", dialog.getLastMessageDateSent());
        values.put("dialogLastMessageUserId", dialog.getLastMessageUserId());
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        // The id and the starting unread and @ values are added only on the insert path, which is
        // why updating a known dialog cannot reset them.
        if (db.update("dialogs", values, "dialogID = ?", new String[]{dialog.getDialogId()}) == 0) {
            values.put("dialogID", dialog.getDialogId());
            values.put("dialogUnreadNum", dialog.getUnreadMessageCount());
            values.put("dialogHasAt", 0);
            db.insert("dialogs", null, values);
        }
        dbHelper.closeDb();
    }

    /**
     * The dialog, or null when it is not stored.
     */
    public QBChatDialog getDialogById(String dialogId) {
        // String.valueOf turns a null id into the text "null", so a string is always bound to the
        // query.
        List<QBChatDialog> dialogs = query("dialogID = ?", new String[]{String.valueOf(dialogId)});
        return dialogs.isEmpty() ? null : dialogs.get(0);
    }

    public List<QBChatDialog> getValidDialogs() {
        return query("dialogIsHide = 0", null);
    }

    /**
     * The ids of the valid dialogs, comma-joined.
     */
    public String getValidDialogIds() {
        return TextUtils.join(",", getValidDialogIdsList());
    }

    public ArrayList<String> getValidDialogIdsList() {
        ArrayList<String> ids = new ArrayList<>();
        for (QBChatDialog dialog : getValidDialogs()) {
            ids.add(dialog.getDialogId());
        }
        return ids;
    }

    public void deleteDialogById(String dialogId) {
        delete("dialogID = ?", new String[]{dialogId});
    }

    /**
     * Deletes the private dialogs with the user.
     */
    public void deleteDialogByUserId(String userId) {
        // Only PRIVATE rows are loaded and each one's occupants are searched for the user. Each
        // match is deleted with its own open and close of the database.
        for (QBChatDialog dialog : query("dialogType = ?", new String[]{String.valueOf(QBDialogType.PRIVATE.getCode())})) {
            if (dialog.getOccupants().contains(userId)) {
                deleteDialogById(dialog.getDialogId());
            }
        }
    }

    public void updateDialogIsMute(String dialogId, boolean isMute) {
        update(dialogId, "dialogIsMute", isMute);
    }

    public void updateDialogIsTop(String dialogId, boolean isTop) {
        update(dialogId, "dialogIsTop", isTop);
    }

    /**
     * The ids comma-joined or as a list's text ("[a, b]").
     */
    public void updateDialogOccupantsIds(String dialogId, String occupantsIds) {
        ContentValues values = new ContentValues();
        // parseIds strips brackets, splits on commas, trims and drops blanks, so "[7, 9]" and
        // "7,9" are both stored as "7,9".
        values.put("dialogOccupantsIds", TextUtils.join(",", parseIds(occupantsIds)));
        update(dialogId, values);
    }

    /**
     * A new message of the dialog: it becomes the last message, counts as unread when another user
     * sent it, and marks the dialog when it mentions the current user. An unknown dialog is saved
     * first when given.
     */
    public synchronized void updateDialogLastMessage(QBChatMessage message, QBChatDialog dialog) {
        // The later update only touches an existing row, so an unknown dialog is saved first. With
        // no row and no dialog, the message changes nothing.
        QBChatDialog stored = getDialogById(message.getDialogId());
        if (stored == null && dialog != null) {
            saveDialog(dialog);
            stored = dialog;
        }
        if (stored == null) {
            return;
        }
        String currentUserId = SharedPreferencesUtil.getQbUser().getId();
        ContentValues values = lastMessageValues(message);
        // A null sender does not count as another user, so it adds no unread count and no @ mark.
        boolean fromOther = message.getSenderId() != null && !message.getSenderId().equals(currentUserId);
        // The count builds on the stored value, e.g. 3 stored plus a message from another user
        // writes 4. For a dialog just saved, the given object's own count is the base.
        values.put("dialogUnreadNum", stored.getUnreadMessageCount() + (fromOther ? 1 : 0));
        if (fromOther && message.getExtra() != null && message.getExtra().getAtList() != null
                && message.getExtra().getAtList().contains(currentUserId)) {
            // A message without a mention of the current user leaves the column as it was.
            values.put("dialogHasAt", 1);
        }
        // A new message unhides the dialog, so it becomes valid again.
        values.put("dialogIsHide", false);
        update(message.getDialogId(), values);
    }

    /**
     * A message that is already read: it becomes the last message when it is the latest.
     */
    public synchronized void updateDialogLastMessageRead(QBChatMessage message) {
        QBChatDialog stored = getDialogById(message.getDialogId());
        // Only a message at least as new as the stored last one replaces it. Unread count and @
        // mark are untouched because the message is already read.
        if (stored != null && message.getDateSent() >= stored.getLastMessageDateSent()) {
            update(message.getDialogId(), lastMessageValues(message));
        }
    }

    /**
     * The send state of the dialog's last message, when the message is the last one.
     */
    public void updateDialogLastMessageState(QBChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("dialogLastMessageState", message.getSendState().getCode());
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        // The date condition lets only a message at least as new as the stored last one set the
        // state. E.g. with 100 stored, messages sent at 100 or 120 match and one sent at 90 does
        // not.
        db.update("dialogs", values, "dialogID = ? and dialogLastMessageDateSent <= ?",
                new String[]{message.getDialogId(), String.valueOf(message.getDateSent())});
        dbHelper.closeDb();
    }

    private ContentValues lastMessageValues(QBChatMessage message) {
        ContentValues values = new ContentValues();
        // Type 1 keeps the body text; every other type shows a fixed bracketed label from
        // typeLabel.
        values.put("dialogLastMessage", message.getType() == 1 ? message.getBody() : typeLabel(message.getType()));
        values.put("dialogLastMessageDateSent", message.getDateSent());
        values.put("dialogLastMessageUserId", message.getSenderId());
        values.put("dialogLastMessageState", message.getSendState().getCode());
        return values;
    }

    /**
     * Any type without a case, 6 included, gets the default label.
     */
    private static String typeLabel(int type) {
        switch (type) {
            case 2:
                return "[语音]";
            case 3:
                return "[图片]";
            case 4:
                return "[文件]";
            case 5:
                return "[视频]";
            case 7:
                return "[名片]";
            case 8:
                return "[聊天记录]";
            case 9:
                return "[位置]";
            case 10:
                return "[链接]";
            default:
                return "[消息]";
        }
    }

    /**
     * The Boolean is written to SQLite as 1 or 0, the values query compares with 1.
     */
    private void update(String dialogId, String column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        update(dialogId, values);
    }

    private void update(String dialogId, ContentValues values) {
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        // When no row has the id nothing changes; this update never inserts a row.
        db.update("dialogs", values, "dialogID = ?", new String[]{dialogId});
        dbHelper.closeDb();
    }

    private void delete(String where, String[] args) {
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete("dialogs", where, args);
        dbHelper.closeDb();
    }

    private List<QBChatDialog> query(String where, String[] args) {
        List<QBChatDialog> dialogs = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor cursor = db.query("dialogs", null, where, args, null, null, null);
        while (cursor.moveToNext()) {
            QBChatDialog dialog = new QBChatDialog();
            dialog.setDialogId(cursor.getString(cursor.getColumnIndex("dialogID")));
            // The entity id is set to the dialog id so both getters agree.
            dialog.setId(dialog.getDialogId());
            dialog.setUserId(cursor.getString(cursor.getColumnIndex("dialogUserId")));
            dialog.setCreatedAt(cursor.getLong(cursor.getColumnIndex("dialogCreatAt")));
            dialog.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("dialogUpdateAt")));
            dialog.setType(QBDialogType.parseByCode(cursor.getInt(cursor.getColumnIndex("dialogType"))));
            dialog.setTop(cursor.getInt(cursor.getColumnIndex("dialogIsTop")) == 1);
            dialog.setMute(cursor.getInt(cursor.getColumnIndex("dialogIsMute")) == 1);
            dialog.setName(cursor.getString(cursor.getColumnIndex("dialogName")));
            dialog.setNamePinyin(cursor.getString(cursor.getColumnIndex("dialogNamePinyin")));
            dialog.setPhoto(cursor.getString(cursor.getColumnIndex("dialogPhoto")));
            dialog.setOccupantsIds(parseIds(cursor.getString(cursor.getColumnIndex("dialogOccupantsIds"))));
            dialog.setLastMessage(cursor.getString(cursor.getColumnIndex("dialogLastMessage")));
            dialog.setLastMessageDateSent(cursor.getLong(cursor.getColumnIndex("dialogLastMessageDateSent")));
            dialog.setLastMessageUserId(cursor.getString(cursor.getColumnIndex("dialogLastMessageUserId")));
            dialog.setUnreadMessageCount(cursor.getInt(cursor.getColumnIndex("dialogUnreadNum")));
            dialogs.add(dialog);
        }
        cursor.close();
        dbHelper.closeDb();
        return dialogs;
    }

    private static ArrayList<String> parseIds(String ids) {
        ArrayList<String> list = new ArrayList<>();
        // A null column gives an empty list rather than null, so callers can iterate over it and
        // call contains on it directly.
        if (ids != null) {
            for (String id : ids.replace("[", "").replace("]", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }
}
