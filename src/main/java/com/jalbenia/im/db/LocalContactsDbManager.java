/*
 * Keeps the phone address book in two SQLite tables: contactsAll, where a contact row can also
 * carry a linked app user's id, names, avatar and a type code, and contactsNr, which holds only
 * the six contact fields. Each method that opens a database gets it from the shared DbHelper and
 * calls closeDb before it returns. Rows are matched by contactPhone everywhere except
 * updateUserStatus, which matches by userId. saveContact writes new rows with type -1 and empty
 * user data, and updateHRContact later fills those user columns in by phone; doAfterChangePhone
 * blanks them again.
 */
package com.jalbenia.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalbenia.im.contacts.model.QBContact;
import com.jalbenia.im.contacts.model.QBUser;

import java.util.ArrayList;

public class LocalContactsDbManager {

    private static String TAG = LocalContactsDbManager.class.getSimpleName();
    private Context context;
    /**
     * Lazily created single instance; whichever Context reaches getInstance first is the one kept
     * for every later database call.
     */
    private static LocalContactsDbManager instance;

    private LocalContactsDbManager(Context context) {
        this.context = context;
    }

    /**
     * There is no locking here, so the null check only guards against a second instance when calls
     * come from one thread; later context arguments are ignored once the instance exists.
     */
    public static LocalContactsDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalContactsDbManager(context);
        }
        return instance;
    }

    /**
     * Detaches a contact from its app user by resetting userId, both user names and avatar to
     * empty strings and type to -1, the same type saveContact gives a fresh row, for every
     * contactsAll row with that phone.
     */
    public void doAfterChangePhone(String phone){
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        String update = "update contactsAll set userId = '',userFullName = '',userFullNamePinYin = '',avatar = '',type = -1 where contactPhone = ?";
        db.execSQL(update, new Object[]{String.valueOf(phone)});
        dbHelper.closeDb();
    }

    /**
     * Scans the whole of contactsAll and compares contactPhone in Java with an exact,
     * case-sensitive equals, returning the first match or null when nothing matches or the table
     * is empty.
     */
    public QBContact getContactByPhone(String phone) {
        QBContact contact = null;
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        // No selection is passed, so every row is read; the column indexes below are resolved once
        // after moveToFirst confirms there is at least one row.
        Cursor cursor = db.query("contactsAll", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int fullNameColumnIndex = cursor.getColumnIndex("contactFullName");
            int fullNamePinyinColumnIndex = cursor.getColumnIndex("contactFullNamePinYin");
            int phoneColumnIndex = cursor.getColumnIndex("contactPhone");
            int addressColumnIndex = cursor.getColumnIndex("contactAddress");
            int firstNameColumnIndex = cursor.getColumnIndex("contactFirstName");
            int lastNameColumnIndex = cursor.getColumnIndex("contactLastName");
            do {
                String p = cursor.getString(phoneColumnIndex);
                if(p.equals(phone)){
                    Log.d("-----888","do this");
                    // Only the six contact columns are copied; avatar, type and the linked user
                    // fields stay unset on the returned object.
                    contact = new QBContact();
                    contact.setFullName(cursor.getString(fullNameColumnIndex));
                    contact.setFullNamePinyin(cursor.getString(fullNamePinyinColumnIndex));
                    contact.setPhone(cursor.getString(phoneColumnIndex));
                    contact.setAddress(cursor.getString(addressColumnIndex));
                    contact.setFirstName(cursor.getString(firstNameColumnIndex));
                    contact.setLastName(cursor.getString(lastNameColumnIndex));
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.closeDb();
        return contact;
    }

    /**
     * Inserts one contactsNr row from the contact fields; nothing here looks for an existing row
     * with the same phone, so each call adds a row.
     */
    public void saveNRContact(QBContact contact){

        ContentValues cv = new ContentValues();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        cv.put("contactFullName", contact.getFullName());
        cv.put("contactFullNamePinYin", contact.getFullNamePinyin());
        cv.put("contactPhone", contact.getPhone());
        cv.put("contactAddress", contact.getAddress());
        cv.put("contactFirstName", contact.getFirstName());
        cv.put("contactLastName", contact.getLastName());
        db.insert("contactsNr",null,cv);
        dbHelper.closeDb();
    }

    /**
     * When b is true the whole contactsAll table is emptied first; otherwise each contact goes
     * through saveContact, which skips phones already stored, so an existing row keeps its old
     * values rather than being overwritten.
     */
    public void saveAllContacts(ArrayList<QBContact> contacts, boolean b){
        if(b) {
            clearAllDB();
        }
        for(QBContact contact : contacts){
            saveContact(contact);
        }
        Log.d("==55", "saveAllUsers");
    }

    /**
     * With b true the contactsNr table is cleared first, giving a full replace; with b false the
     * contacts are appended one insert each, so repeated calls add repeated rows.
     */
    public void saveNRContacts(ArrayList<QBContact> contacts, boolean b){
        if(b) {
            clearNRDB();
        }
        for(QBContact contact : contacts){
            saveNRContact(contact);
        }
        Log.d(TAG, "saveAllUsers");
    }

    /**
     * Inserts a contact into contactsAll only when no row with the same contactPhone exists yet; a
     * matching row is left untouched and the call just closes the cursor and database.
     */
    public void saveContact(QBContact contact) {
        ContentValues cv = new ContentValues();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        cv.put("contactFullName", contact.getFullName());
        cv.put("contactFullNamePinYin", contact.getFullNamePinyin());
        cv.put("contactPhone", contact.getPhone());
        cv.put("contactAddress", contact.getAddress());
        cv.put("contactFirstName", contact.getFirstName());
        cv.put("contactLastName", contact.getLastName());
        // New rows start with type -1; updateHRContact and updateUserStatus are the methods that
        // change it afterwards.
        cv.put("type",-1);
        cv.put("userFullName", contact.getUserFullName());
        cv.put("userFullNamePinYin", contact.getUserFullNamePinyin());
        cv.put("userId", contact.getId());
        // The existence check runs before the insert, so saving the same phone twice yields a
        // single row holding the first call's values.
        Cursor cursor = db.rawQuery("select * from contactsAll where contactPhone = ?", new String[]{String.valueOf(contact.getPhone())});
        if (cursor.moveToFirst()) {
            cursor.close();
            dbHelper.closeDb();
        }else {
            cursor.close();
            db.insert("contactsAll",null,cv);
            dbHelper.closeDb();
        }
    }

    /**
     * Deletes every row of contactsAll with no condition.
     */
    public void clearAllDB(){
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete("contactsAll", null, null);
        dbHelper.closeDb();
    }

    public void clearNRDB(){
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete("contactsNr", null, null);
        dbHelper.closeDb();
    }

    /**
     * Removes every contactsAll row whose contactPhone equals the contact's phone, so duplicates
     * with that phone go too.
     */
    public void removeFromAllContacts(QBContact contact){
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete("contactsAll", "contactPhone = ?", new String[]{String.valueOf(contact.getPhone())});
        dbHelper.closeDb();
    }

    /**
     * Builds one QBContact per contactsAll row, copying all eleven columns including the user link
     * and type; an empty table gives an empty list.
     */
    public ArrayList<QBContact> getAllContacts(){
        ArrayList<QBContact> contactArrayList = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor = db.query("contactsAll", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int fullNameColumnIndex = cursor.getColumnIndex("contactFullName");
            int fullNamePinyinColumnIndex = cursor.getColumnIndex("contactFullNamePinYin");
            int phoneColumnIndex = cursor.getColumnIndex("contactPhone");
            int addressColumnIndex = cursor.getColumnIndex("contactAddress");
            int avatarColumnIndex = cursor.getColumnIndex("avatar");
            int firstNameColumnIndex = cursor.getColumnIndex("contactFirstName");
            int lastNameColumnIndex = cursor.getColumnIndex("contactLastName");
            int typeColumnIndex = cursor.getColumnIndex("type");
            int userFullNameColumnIndex = cursor.getColumnIndex("userFullName");
            int userFullNamePinyinColumnIndex = cursor.getColumnIndex("userFullNamePinYin");
            int userIdColumnIndex = cursor.getColumnIndex("userId");
            do {
                QBContact contact = new QBContact();
                contact.setFullName(cursor.getString(fullNameColumnIndex));
                contact.setFullNamePinyin(cursor.getString(fullNamePinyinColumnIndex));
                contact.setPhone(cursor.getString(phoneColumnIndex));
                contact.setAddress(cursor.getString(addressColumnIndex));
                contact.setAvatar(cursor.getString(avatarColumnIndex));
                contact.setFirstName(cursor.getString(firstNameColumnIndex));
                contact.setLastName(cursor.getString(lastNameColumnIndex));
                contact.setId(cursor.getString(userIdColumnIndex));
                contact.setUserFullNamePinyin(cursor.getString(userFullNamePinyinColumnIndex));
                contact.setUserFullName(cursor.getString(userFullNameColumnIndex));
                contact.setType(cursor.getInt(typeColumnIndex));
                contactArrayList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.closeDb();
        return contactArrayList;
    }

    /**
     * Applies updateHRContact to each user in list order, each call opening and closing the
     * database on its own.
     */
    public void updateHRContacts(ArrayList<QBUser> users){

        for(QBUser user : users){
            updateHRContact(user);
        }
        Log.d(TAG, "saveAllUsers");
    }

    /**
     * Copies an app user's data onto every contactsAll row with the same phone; if no row has that
     * phone both updates touch nothing.
     */
    public void updateHRContact(QBUser user){
        Log.d("===110","do this");
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        // The avatar is written only when the user has one, so a null avatar keeps whatever avatar
        // the row already stores.
        if (user.getAvatar() != null) {
            String update = "update contactsAll set avatar = ? where contactPhone = ?";
            db.execSQL(update, new Object[]{user.getAvatar(), String.valueOf(user.getPhone())});
        }
        // The type code is joined into the SQL text as a number while the other values are bound;
        // each bound value passes through String.valueOf, so a null id or name is stored as the
        // text null.
        String update = "update contactsAll set userId = ?"
                + ",userFullName = ?"
                + ",userFullNamePinYin = ?"
                + ",type = " + user.getType().getCode()
                + " where contactPhone = ?";
        db.execSQL(update, new Object[]{String.valueOf(user.getId()), String.valueOf(user.getFullName()),
                String.valueOf(user.getFullNamePinyin()), String.valueOf(user.getPhone())});
        dbHelper.closeDb();
    }

    /**
     * Sets the type of every contactsAll row linked to the given user id, which lets a status
     * change reach a contact without knowing its phone.
     */
    public void updateUserStatus(String id,int type){
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        String update = "update contactsAll set type = "+type+" where userId = ?";
        db.execSQL(update, new Object[]{String.valueOf(id)});
        dbHelper.closeDb();
    }

    /**
     * Filters contactsAll in Java with case-sensitive contains, so an empty keyword matches every
     * row whose names and phone are present; for example keyword Li finds a row with phone 139 and
     * user name Lily, but not one with contact name Lily and user name Bob.
     */
    public ArrayList<QBContact> getContactsByKeyword(String keyword){
        ArrayList<QBContact> contacts = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        // The whole table is read and tested row by row, because the match rule below depends on
        // whether the user name is empty.
        Cursor cursor = db.query("contactsAll", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int fullNameColumnIndex = cursor.getColumnIndex("contactFullName");
            int fullNamePinyinColumnIndex = cursor.getColumnIndex("contactFullNamePinYin");
            int phoneColumnIndex = cursor.getColumnIndex("contactPhone");
            int addressColumnIndex = cursor.getColumnIndex("contactAddress");
            int avatarColumnIndex = cursor.getColumnIndex("avatar");
            int firstNameColumnIndex = cursor.getColumnIndex("contactFirstName");
            int lastNameColumnIndex = cursor.getColumnIndex("contactLastName");
            int typeColumnIndex = cursor.getColumnIndex("type");
            int userFullNameColumnIndex = cursor.getColumnIndex("userFullName");
            int userFullNamePinyinColumnIndex = cursor.getColumnIndex("userFullNamePinYin");
            int userIdColumnIndex = cursor.getColumnIndex("userId");
            do {

                    String n = cursor.getString(userFullNameColumnIndex);
                    String i = cursor.getString(fullNameColumnIndex);
                    String p = cursor.getString(phoneColumnIndex);
                    // the contact's own name only counts when no user name is linked
                    if ((i.contains(keyword) && (n == null || n.isEmpty())) || p.contains(keyword) || (n!=null && n.contains(keyword))) {
                    QBContact contact = new QBContact();
                    contact.setFullName(cursor.getString(fullNameColumnIndex));
                    contact.setFullNamePinyin(cursor.getString(fullNamePinyinColumnIndex));
                    contact.setPhone(cursor.getString(phoneColumnIndex));
                    contact.setAddress(cursor.getString(addressColumnIndex));
                    contact.setAvatar(cursor.getString(avatarColumnIndex));
                    contact.setFirstName(cursor.getString(firstNameColumnIndex));
                    contact.setLastName(cursor.getString(lastNameColumnIndex));
                    contact.setId(cursor.getString(userIdColumnIndex));
                    contact.setUserFullNamePinyin(cursor.getString(userFullNamePinyinColumnIndex));
                    contact.setUserFullName(cursor.getString(userFullNameColumnIndex));
                    contact.setType(cursor.getInt(typeColumnIndex));
                    contacts.add(contact);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.closeDb();
        return contacts;
    }


    /**
     * Reads every contactsNr row into contacts carrying only the six contact fields; an empty
     * table gives an empty list.
     */
    public ArrayList<QBContact> getNRContacts(){
        ArrayList<QBContact> contactArrayList = new ArrayList<>();
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor cursor = db.query("contactsNr", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int fullNameColumnIndex = cursor.getColumnIndex("contactFullName");
            int fullNamePinyinColumnIndex = cursor.getColumnIndex("contactFullNamePinYin");
            int phoneColumnIndex = cursor.getColumnIndex("contactPhone");
            int addressColumnIndex = cursor.getColumnIndex("contactAddress");
            int firstNameColumnIndex = cursor.getColumnIndex("contactFirstName");
            int lastNameColumnIndex = cursor.getColumnIndex("contactLastName");
            do {
                QBContact contact = new QBContact();
                contact.setFullName(cursor.getString(fullNameColumnIndex));
                contact.setFullNamePinyin(cursor.getString(fullNamePinyinColumnIndex));
                contact.setPhone(cursor.getString(phoneColumnIndex));
                contact.setAddress(cursor.getString(addressColumnIndex));
                contact.setFirstName(cursor.getString(firstNameColumnIndex));
                contact.setLastName(cursor.getString(lastNameColumnIndex));
                contactArrayList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.closeDb();
        return contactArrayList;
    }

    /**
     * Deletes all contactsNr rows whose contactPhone equals the given phone.
     */
    public void removeFromNRContacts(String phone){
        DbHelper dbHelper = DbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.delete("contactsNr", "contactPhone = ?", new String[]{String.valueOf(phone)});
        dbHelper.closeDb();
    }

}
