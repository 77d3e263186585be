/*
 * Defines the schema of a per-user SQLite database, with tables for users, contacts, dialogs,
 * messages, friend requests, nicknames, files and collections, and hands out one shared helper and
 * one shared connection to it. getInstance keeps a single helper whose file name ends in the
 * logged-in user's id, and builds a new one when that id changes. SQLiteOpenHelper then runs
 * onCreate on a fresh file, or onUpgrade with the stored version when it is below 13. Callers get
 * the connection through getWritableDb or getReadableDb and must balance each call with closeDb,
 * because openCount decides when the handle is opened and closed. The public string constants are
 * the table, column and index names the SQL statements are built from, and the int constants are
 * cursor positions that follow the CREATE order.
 */
package com.jalbenia.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalbenia.im.core.utils.SharedPreferencesUtil;

/**
 * Extends SQLiteOpenHelper, so the file is opened lazily and SQLiteOpenHelper chooses between
 * onCreate and onUpgrade. The constructor is private, so instances come only from getInstance.
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Passed to the SQLiteOpenHelper constructor. A file with a stored version below 13 makes the
	 * helper call onUpgrade with that number, and a file with no version gets onCreate. onUpgrade
	 * has a branch for each old version from 1 to 12, so raising this number needs matching steps
	 * there.
	 */
	public static final int DATABASE_VERSION = 13;
	/**
	 * Log tag used by onCreate: the simple name of this class.
	 */
	private String tag = DbHelper.class.getSimpleName();

	/**
	 * These values are spliced as plain text into the CREATE and ALTER statements below. Changing
	 * a value changes the column that newly created or rebuilt tables get, while tables already on
	 * disk keep the old name.
	 */
	public static final String DB_TABLE_NAME_USER = "users";
	/**
	 * Holds the account id as text and is indexed by DB_USER_INDEX_ID. It is separate from the
	 * autoincrement key column, which is DB_COLUMN_ID_USER.
	 */
	public static final String DB_COLUMN_USER_ID = "userID";
	public static final String DB_COLUMN_USER_LOGIN = "userLogin";
	public static final String DB_COLUMN_USER_PASSWORD = "userPass";
	public static final String DB_COLUMN_USER_FULL_NAME = "userFullName";
	public static final String DB_COLUMN_USER_FULL_NAME_PINYIN = "userFullNamePinyin";
	public static final String DB_COLUMN_USER_MEMO = "userMemo";
	public static final String DB_COLUMN_USER_AVATAR = "userAvatar";
	public static final String DB_COLUMN_USER_AREA = "userArea";
	public static final String DB_COLUMN_USER_PHONE = "userPhone";
	public static final String DB_COLUMN_USER_SEX = "userSex";
	public static final String DB_COLUMN_USER_SIGNATURE = "userSignature";
	public static final String DB_COLUMN_USER_EMAIL = "userEmail";
	public static final String DB_COLUMN_USER_TYPE = "userType";
	public static final String DB_COLUMN_USER_TAG = "userTag";
	/**
	 * Existing files get this integer column through onUpgrade (versions 1 to 9), which appends it
	 * after the original columns.
	 */
	public static final String DB_COLUMN_USER_GESTURE = "userGesture";
	/**
	 * Existing files at versions 1 to 11 get this text column appended last by onUpgrade.
	 */
	public static final String DB_COLUMN_USER_IMS = "userIMS";

	/**
	 * contactsNr and contactsAll use the same strings for their shared fields, which works because
	 * a column name only has to be unique within its own table.
	 */
	public static final String DB_TABLE_NAME_CONTACT_NR = "contactsNr";
	public static final String DB_COLUMN_CONTACT_NR_FULL_NAME = "contactFullName";
	public static final String DB_COLUMN_CONTACT_NR_FULL_NAME_PINYIN = "contactFullNamePinYin";
	public static final String DB_COLUMN_CONTACT_NR_PHONE = "contactPhone";
	public static final String DB_COLUMN_CONTACT_NR_ADDRESS = "contactAddress";
	public static final String DB_COLUMN_CONTACT_NR_FIRST_NAME = "contactFirstName";
	public static final String DB_COLUMN_CONTACT_NR_LAST_NAME = "contactLastName";

	public static final String DB_TABLE_NAME_CONTACT_ALL = "contactsAll";
	/**
	 * Maps to the text column userId, not to the table's autoincrement key, which is
	 * DB_COLUMN_ID_CONTACT_ALL.
	 */
	public static final String DB_COLUMN_CONTACT_ALL_ID = "userId";
	public static final String DB_COLUMN_CONTACT_ALL_FULL_NAME = "contactFullName";
	public static final String DB_COLUMN_CONTACT_ALL_FULL_NAME_PINYIN = "contactFullNamePinYin";
	public static final String DB_COLUMN_CONTACT_ALL_PHONE = "contactPhone";
	public static final String DB_COLUMN_CONTACT_ALL_ADDRESS = "contactAddress";
	public static final String DB_COLUMN_CONTACT_ALL_FIRST_NAME = "contactFirstName";
	public static final String DB_COLUMN_CONTACT_ALL_LAST_NAME = "contactLastName";
	public static final String DB_COLUMN_CONTACT_ALL_AVATAR = "avatar";
	public static final String DB_COLUMN_CONTACT_ALL_USER_FULL_NAME = "userFullName";
	public static final String DB_COLUMN_CONTACT_ALL_USER_FULL_NAME_PINYIN = "userFullNamePinYin";
	public static final String DB_COLUMN_CONTACT_ALL_TYPE = "type";

	public static final String DB_TABLE_NAME_FRIENDS_REQUEST = "friendsRequest";
	public static final String DB_COLUMN_FRIENDS_REQUEST_APPLICANT_ID = "applicantId";
	public static final String DB_COLUMN_FRIENDS_REQUEST_CREAT_TIME = "createTime";
	public static final String DB_COLUMN_FRIENDS_REQUEST_UPDATE_TIME = "updateTime";
	public static final String DB_COLUMN_FRIENDS_REQUEST_USER_ID = "userId";
	public static final String DB_COLUMN_FRIENDS_REQUEST_REQUEST_ID = "requestd";
	public static final String DB_COLUMN_FRIENDS_REQUEST_DESCRIPTION = "description";
	public static final String DB_COLUMN_FRIENDS_REQUEST_STATUS = "status";
	public static final String DB_COLUMN_FRIENDS_REQUEST_HASREADED = "hasreaded";

	public static final String DB_TABLE_NAME_DIALOG = "dialogs";
	/**
	 * Stored as an integer and indexed by DB_DIALOG_INDEX_ID, whereas the messages table keeps its
	 * dialog id in a text column.
	 */
	public static final String DB_COLUMN_DIALOG_ID = "dialogID";
	public static final String DB_COLUMN_DIALOG_USER_ID = "dialogUserId";
	public static final String DB_COLUMN_DIALOG_CREAT_AT = "dialogCreatAt";
	public static final String DB_COLUMN_DIALOG_UPDATE_AT = "dialogUpdateAt";
	public static final String DB_COLUMN_DIALOG_TYPE = "dialogType";
	/**
	 * The top, mute and hide flags are declared boolean. SQLite has no boolean storage class, and
	 * this type name gets NUMERIC affinity, so the values are kept as numbers.
	 */
	public static final String DB_COLUMN_DIALOG_IS_TOP = "dialogIsTop";
	public static final String DB_COLUMN_DIALOG_IS_MUTE = "dialogIsMute";
	public static final String DB_COLUMN_DIALOG_IS_HIDE = "dialogIsHide";
	public static final String DB_COLUMN_DIALOG_NAME = "dialogName";
	public static final String DB_COLUMN_DIALOG_NAME_PINYIN = "dialogNamePinyin";
	public static final String DB_COLUMN_DIALOG_PHOTO = "dialogPhoto";
	public static final String DB_COLUMN_DIALOG_OCCUPANTS_IDS = "dialogOccupantsIds";
	public static final String DB_COLUMN_DIALOG_LAST_MESSAGE = "dialogLastMessage";
	/**
	 * Files at version 7 or older get this integer column appended by onUpgrade.
	 */
	public static final String DB_COLUMN_DIALOG_LAST_MESSAGE_STATE = "dialogLastMessageState";
	public static final String DB_COLUMN_DIALOG_LAST_MESSAGE_DATE_SENT = "dialogLastMessageDateSent";
	public static final String DB_COLUMN_DIALOG_LAST_MESSAGE_USER_ID = "dialogLastMessageUserId";
	public static final String DB_COLUMN_DIALOG_UNREAD_NUM = "dialogUnreadNum";
	public static final String DB_COLUMN_DIALOG_HAS_AT = "dialogHasAt";
	public static final String DB_COLUMN_DIALOG_SEARCH_RESULT = "dialogSearchResult";

	public static final String DB_TABLE_NAME_NICKNAME = "nicknames";
	/**
	 * The nicknames table that onCreate builds contains only the dialog id, user id and nickname
	 * columns, plus its ID key.
	 */
	public static final String DB_COLUMN_NICKNAME_DIALOG_ID = "nickNameDialogId";
	public static final String DB_COLUMN_NICKNAME_USER_ID = "nickNameUserId";
	public static final String DB_COLUMN_NICKNAME_USER_NAME = "nickNameUserName";
	public static final String DB_COLUMN_NICKNAME_USER_NAME_PINYIN = "nickNameUserNamePinyin";
	public static final String DB_COLUMN_NICKNAME_USER_MEMO = "nickNameUserMemo";
	public static final String DB_COLUMN_NICKNAME = "nickName";

	public static final String DB_TABLE_NAME_MESSAGE = "messages";
	/**
	 * Holds the message id as an integer, distinct from the autoincrement key ID that leads each
	 * row.
	 */
	public static final String DB_COLUMN_MESSAGE_ID = "messageID";
	/**
	 * Indexed by DB_MESSAGE_INDEX_DIALOG_ID, which is why every rebuild of the messages table in
	 * onUpgrade drops and recreates that index.
	 */
	public static final String DB_COLUMN_MESSAGE_DIALOG_ID = "messageDialogId";
	public static final String DB_COLUMN_MESSAGE_CREAT_AT = "messageCreatAt";
	public static final String DB_COLUMN_MESSAGE_UPDATE_AT = "messageUpdateAt";
	public static final String DB_COLUMN_MESSAGE_TYPE = "messageType";
	public static final String DB_COLUMN_MESSAGE_CONTENT = "messageContent";
	public static final String DB_COLUMN_MESSAGE_EXTRA = "messageExtra";
	public static final String DB_COLUMN_MESSAGE_CONTENT_LOCAL = "messageContentLocal";
	public static final String DB_COLUMN_MESSAGE_DATE_SENT = "messageDateSent";
	public static final String DB_COLUMN_MESSAGE_SENDER_ID = "messageSenderId";
	public static final String DB_COLUMN_MESSAGE_RECIPIENT_IDS = "messageRecipientIds";
	public static final String DB_COLUMN_MESSAGE_READ_IDS = "messageReadIds";
	public static final String DB_COLUMN_MESSAGE_SEND_STATUS = "messageSendStatus";
	public static final String DB_COLUMN_MESSAGE_BACK_UP = "messageBackUp";
	/**
	 * Among the upgrade paths, only the one for versions 1 and 2 appends this column. Every later
	 * branch copies the messages table column by column, so a file at version 3 or above must
	 * already hold it.
	 */
	public static final String DB_COLUMN_FILE_MESSAGE_ABOUT_ME = "fileMessageAboutMe";
	//已删除,上传，下载
	public static final String DB_COLUMN_FILE_MESSAGE_DELETE = "fileDelete";
	/**
	 * Declared integer by onCreate and by every rebuild of the messages table. The path for
	 * versions 1 and 2 first appends it as boolean, and the rebuild later in that same branch
	 * re-declares it as integer.
	 */
	public static final String DB_COLUMN_FILE_MESSAGE_DOWNLOAD = "fileDownLoad";
	//文件传输状态
	public static final String DB_COLUMN_FILE_MESSAGE_PROGRESS = "fileUploadProgress";

	/**
	 * myAllFiles has no index, so its rebuilds in onUpgrade go straight from RENAME to CREATE with
	 * no DROP INDEX step.
	 */
	public static final String DB_TABLE_NAME_FILES = "myAllFiles";
	public static final String DB_COLUMN_FILE_USERID = "userId";
	public static final String DB_COLUMN_FILE_FILENAME = "fileName";
	public static final String DB_COLUMN_FILE_FILETYPE = "fileType";
	public static final String DB_COLUMN_FILE_FILESIZE = "fileSize";
	public static final String DB_COLUMN_FILE_FILETOKEN = "fileToken";
	public static final String DB_COLUMN_FILE_HASHCODE = "fileHashCode";
	/**
	 * Declared integer here. The upgrade paths for versions 1 to 3 can create it as boolean first,
	 * and the filesOld rebuild that follows re-declares it as integer.
	 */
	public static final String DB_COLUMN_FILE_ISDOWNLOAD = "fileIsDownLoad";
	public static final String DB_COLUMN_FILE_TIME = "fileSendTime";
	/**
	 * Appended by onUpgrade for files at version 4. The params column below is appended for
	 * versions 4 and 5.
	 */
	public static final String DB_COLUMN_FILE_URL = "fileUrl";
	public static final String DB_COLUMN_FILE_PARAMS = "fileParams";

	/**
	 * Every upgrade branch creates this table with if not exists, so a file that already has it
	 * keeps it. The index statement after it has no such clause, so it expects
	 * DB_COLLECTION_INDEX_ID not to exist yet.
	 */
	public static final String DB_TABLE_NAME_COLLECTION = "collections";
	/**
	 * Integer column indexed by DB_COLLECTION_INDEX_ID.
	 */
	public static final String DB_COLUMN_COLLECTION_ID = "collection_messageID";
	/**
	 * Stored under the column name collection_messageDialogId.
	 */
	public static final String DB_COLUMN_COLLECTION_USER_ID = "collection_messageDialogId";
	public static final String DB_COLUMN_COLLECTION_SENDER_ID = "collection_messageSenderId";
	public static final String DB_COLUMN_COLLECTION_TYPE = "collection_messageType";
	public static final String DB_COLUMN_COLLECTION_DATA = "collection_messageData";
	public static final String DB_COLUMN_COLLECTION_KEYWORDS = "collection_keyWords";
	public static final String DB_COLUMN_COLLECTION_KEY_ID = "collection_keyId";
	public static final String DB_COLUMN_COLLECTION_CREAT_AT = "collection_messageCreatAt";
	public static final String DB_COLUMN_COLLECTION_UPDATE_AT = "collection_messageUpdateAt";
	public static final String DB_COLUMN_COLLECTION_COLLECTION_STATUS = "collection_status";

	/**
	 * Every table's autoincrement primary key uses this one name, ID. There is one constant per
	 * table; the contactsNr CREATE spells the string out literally instead.
	 */
	public static final String DB_COLUMN_ID_USER = "ID";
	public static final String DB_COLUMN_ID_CONTACT_NR = "ID";
	public static final String DB_COLUMN_ID_CONTACT_ALL = "ID";
	public static final String DB_COLUMN_ID_DIALOG = "ID";
	public static final String DB_COLUMN_ID_MESSAGE = "ID";
	public static final String DB_COLUMN_ID_NICKNAME = "ID";
	public static final String DB_COLUMN_ID_LOCATION = "ID";
	public static final String DB_COLUMN_ID_FILES = "ID";
	public static final String DB_COLUMN_ID_FRIENDS_REQUEST = "ID";
	public static final String DB_COLUMN_ID_COLLECTION = "ID";

	public static final String DB_TABLE_NAME_LOCATION = "location";
	public static final String DB_COLUMN_LOCATION_PROVINCE = "province";
	public static final String DB_COLUMN_LOCATION_CITY = "city";

	/**
	 * Cursor column positions for a users row read with all columns in table order: ID at 0, then
	 * userID, login, password, full name, pinyin, memo and avatar at 1 to 7, matching the order
	 * onCreate declares them. Columns that onUpgrade adds with ALTER TABLE go to the end, so these
	 * positions hold for upgraded files too.
	 */
	public static final int DB_INDEX_USER_ID = 1;
	public static final int DB_INDEX_USER_LOGIN = 2;
	public static final int DB_INDEX_USER_PASSWORD = 3;
	public static final int DB_INDEX_USER_FULL_NAME = 4;
	public static final int DB_INDEX_USER_FULL_NAME_PINYIN = 5;
	public static final int DB_INDEX_USER_MEMO = 6;
	public static final int DB_INDEX_USER_AVATAR = 7;
	public static final int DB_INDEX_ID_USER = 0;

	/**
	 * Positions in a nicknames row in its CREATE order: ID 0, dialog id 1, user id 2, nickname 3.
	 */
	public static final int DB_INDEX_NICKNAME_DIALOG_ID = 1;
	public static final int DB_INDEX_NICKNAME_USER_ID = 2;
	public static final int DB_INDEX_NICKNAME = 3;
	public static final int DB_INDEX_ID_NICKNAME = 0;

	/**
	 * Index names share one namespace per database file, so each must differ from every other
	 * index name. onUpgrade drops and recreates the message index by this exact name.
	 */
	public static final String DB_USER_INDEX_ID = "user_index_id";
	public static final String DB_DIALOG_INDEX_ID = "dialog_index_id";
	public static final String DB_MESSAGE_INDEX_DIALOG_ID = "message_index_dialog_id";
	public static final String DB_COLLECTION_INDEX_ID = "collection_index_collection_id";


	/**
	 * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
	 * helper. It is replaced under the class lock whenever the user id changes.
	 */
	private static volatile DbHelper instance;
	/**
	 * Per instance, so each DbHelper keeps the handle and openCount of its own user's file,
	 * including one that getInstance has replaced after a user switch.
	 */
	private SQLiteDatabase database;
	/**
	 * Counts getWritableDb and getReadableDb calls not yet matched by closeDb. The handle is
	 * opened when the count leaves 0 and closed when it returns to 0. It is changed only inside
	 * this instance's synchronized methods.
	 */
	private int openCount;

	/**
	 * Returns the helper for the current user's file, creating one on first use or when the stored
	 * helper's file name no longer matches. It does not open the database file; that waits for
	 * getWritableDb or getReadableDb.
	 */
	public static DbHelper getInstance(Context context) {
		// Double-checked locking: two threads racing on the first call still end up sharing one
		// helper.
		if (null == instance) {
			synchronized (DbHelper.class) {
				if (null == instance) {
					instance = new DbHelper(context);
				}
			}
		} else {
			// the database is per user; reopen when the logged-in user changed
			synchronized (DbHelper.class) {
				// Rebuilds the file name the same way the constructor does and compares it with
				// getDatabaseName(). For example, a helper made while user 42 was stored holds
				// groupchatwebrtcDB_42; once the stored user is 57, the next call builds a helper
				// on groupchatwebrtcDB_57. This branch takes the class lock on every call, so the
				// check and the swap happen together.
				if (!instance.getDatabaseName().equals("groupchatwebrtcDB_" + SharedPreferencesUtil.getQbUser().getId())) {
					instance = new DbHelper(context);
				}
			}
		}
		// May be a different object from the one an earlier call returned. Callers that kept an
		// earlier reference go on using the previous user's file and its own openCount.
		return instance;
	}

	/**
	 * The file name is fixed here from the user id read at construction time. The null cursor
	 * factory selects the default cursors.
	 */
	private DbHelper(Context context) {
		super(context, "groupchatwebrtcDB_" + SharedPreferencesUtil.getQbUser().getId(), null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only for a file with no stored version. It runs inside a
	 * transaction that the helper commits together with setting version 13, so a statement that
	 * throws rolls back every table and onCreate runs again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(tag, "--- onCreate database ---");

		// The column order in this statement is what the DB_INDEX_USER_* positions assume.
		db.execSQL("create table if not exists " + DB_TABLE_NAME_USER + " ("
				+ DB_COLUMN_ID_USER + " integer primary key autoincrement,"
				+ DB_COLUMN_USER_ID + " text,"
				+ DB_COLUMN_USER_LOGIN + " text,"
				+ DB_COLUMN_USER_PASSWORD + " text,"
				+ DB_COLUMN_USER_FULL_NAME + " text,"
				+ DB_COLUMN_USER_FULL_NAME_PINYIN + " text,"
				+ DB_COLUMN_USER_MEMO + " text,"
				+ DB_COLUMN_USER_AVATAR + " text,"
				+ DB_COLUMN_USER_AREA + " text,"
				+ DB_COLUMN_USER_PHONE + " text,"
				+ DB_COLUMN_USER_SEX + " text,"
				+ DB_COLUMN_USER_SIGNATURE + " text,"
				+ DB_COLUMN_USER_EMAIL + " text,"
				+ DB_COLUMN_USER_TYPE + " integer,"
				+ DB_COLUMN_USER_TAG + " text,"
				+ DB_COLUMN_USER_GESTURE + " integer,"
				+ DB_COLUMN_USER_IMS + " text"
				+ ");");
		// Created without IF NOT EXISTS, which works because onCreate only runs on a file that has
		// no tables or indexes yet.
		db.execSQL("create index " + DB_USER_INDEX_ID + " on " + DB_TABLE_NAME_USER + " (" + DB_COLUMN_USER_ID + ")");//建立索引

		// Has no index, and declares its key with the literal ID, the same string as
		// DB_COLUMN_ID_CONTACT_NR.
		db.execSQL("create table if not exists " + DB_TABLE_NAME_CONTACT_NR + " ("
				+ "ID integer primary key autoincrement,"
				+ DB_COLUMN_CONTACT_NR_FULL_NAME + " text,"
				+ DB_COLUMN_CONTACT_NR_FULL_NAME_PINYIN + " text,"
				+ DB_COLUMN_CONTACT_NR_PHONE + " text,"
				+ DB_COLUMN_CONTACT_NR_ADDRESS + " text,"
				+ DB_COLUMN_CONTACT_NR_FIRST_NAME + " text,"
				+ DB_COLUMN_CONTACT_NR_LAST_NAME + " text"
				+ ");");

		// The contact fields come first, followed by the account id, avatar, account name and
		// pinyin, and an integer type. The key is the ID column, not userId.
		db.execSQL("create table if not exists " + DB_TABLE_NAME_CONTACT_ALL + " ("
				+ DB_COLUMN_ID_CONTACT_ALL + " integer primary key autoincrement,"
				+ DB_COLUMN_CONTACT_ALL_FULL_NAME + " text,"
				+ DB_COLUMN_CONTACT_ALL_FULL_NAME_PINYIN + " text,"
				+ DB_COLUMN_CONTACT_ALL_PHONE + " text,"
				+ DB_COLUMN_CONTACT_ALL_ADDRESS + " text,"
				+ DB_COLUMN_CONTACT_ALL_FIRST_NAME + " text,"
				+ DB_COLUMN_CONTACT_ALL_LAST_NAME + " text,"
				+ DB_COLUMN_CONTACT_ALL_ID + " text,"
				+ DB_COLUMN_CONTACT_ALL_AVATAR + " text,"
				+ DB_COLUMN_CONTACT_ALL_USER_FULL_NAME + " text,"
				+ DB_COLUMN_CONTACT_ALL_USER_FULL_NAME_PINYIN + " text,"
				+ DB_COLUMN_CONTACT_ALL_TYPE + " integer"
				+ ");");

		// Timestamps are declared long. SQLite accepts this type name and gives it NUMERIC
		// affinity, so integer timestamps are stored as integers.
		db.execSQL("create table if not exists " + DB_TABLE_NAME_DIALOG + " ("
				+ DB_COLUMN_ID_DIALOG + " integer primary key autoincrement,"
				+ DB_COLUMN_DIALOG_ID + " integer,"
				+ DB_COLUMN_DIALOG_USER_ID + " text,"
				+ DB_COLUMN_DIALOG_CREAT_AT + " long,"
				+ DB_COLUMN_DIALOG_UPDATE_AT + " long,"
				+ DB_COLUMN_DIALOG_TYPE + " integer,"
				+ DB_COLUMN_DIALOG_IS_TOP + " boolean,"
				+ DB_COLUMN_DIALOG_IS_MUTE + " boolean,"
				+ DB_COLUMN_DIALOG_IS_HIDE + " boolean,"
				+ DB_COLUMN_DIALOG_NAME + " text,"
				+ DB_COLUMN_DIALOG_NAME_PINYIN + " text,"
				+ DB_COLUMN_DIALOG_PHOTO + " text,"
				+ DB_COLUMN_DIALOG_OCCUPANTS_IDS + " text,"
				+ DB_COLUMN_DIALOG_LAST_MESSAGE + " text,"
				+ DB_COLUMN_DIALOG_LAST_MESSAGE_STATE + " integer,"
				+ DB_COLUMN_DIALOG_LAST_MESSAGE_DATE_SENT + " long,"
				+ DB_COLUMN_DIALOG_LAST_MESSAGE_USER_ID + " text,"
				+ DB_COLUMN_DIALOG_UNREAD_NUM + " integer,"
				+ DB_COLUMN_DIALOG_HAS_AT + " integer,"
				+ DB_COLUMN_DIALOG_SEARCH_RESULT + " text"
				+ ");");
		db.execSQL("create index " + DB_DIALOG_INDEX_ID + " on " + DB_TABLE_NAME_DIALOG + " (" + DB_COLUMN_DIALOG_ID + ")");

		// The same 19-column definition is repeated in every onUpgrade branch that rebuilds this
		// table. Those copies must stay identical to this one in names and order, because the
		// rebuild copies rows with SELECT *, which matches columns by position.
		db.execSQL("create table if not exists " + DB_TABLE_NAME_MESSAGE + " ("
				+ DB_COLUMN_ID_MESSAGE + " integer primary key autoincrement,"
				+ DB_COLUMN_MESSAGE_ID + " integer,"
				+ DB_COLUMN_MESSAGE_DIALOG_ID + " text,"
				+ DB_COLUMN_MESSAGE_CREAT_AT + " long,"
				+ DB_COLUMN_MESSAGE_UPDATE_AT + " long,"
				+ DB_COLUMN_MESSAGE_TYPE + " integer,"
				+ DB_COLUMN_MESSAGE_CONTENT + " text,"
				+ DB_COLUMN_MESSAGE_EXTRA + " text,"
				+ DB_COLUMN_MESSAGE_CONTENT_LOCAL + " text,"
				+ DB_COLUMN_MESSAGE_DATE_SENT + " long,"
				+ DB_COLUMN_MESSAGE_SENDER_ID + " text,"
				+ DB_COLUMN_MESSAGE_RECIPIENT_IDS + " text,"
				+ DB_COLUMN_MESSAGE_READ_IDS + " text,"
				+ DB_COLUMN_MESSAGE_SEND_STATUS + " integer,"
				+ DB_COLUMN_MESSAGE_BACK_UP + " text,"
				+ DB_COLUMN_FILE_MESSAGE_ABOUT_ME + " boolean,"
				+ DB_COLUMN_FILE_MESSAGE_DOWNLOAD + " integer,"
				+ DB_COLUMN_FILE_MESSAGE_DELETE + " boolean,"
				+ DB_COLUMN_FILE_MESSAGE_PROGRESS + " integer"
				+ ");");
		// Fresh files and every rebuilt messages table carry this index under the same name, which
		// is the name onUpgrade drops before each rebuild.
		db.execSQL("create index " + DB_MESSAGE_INDEX_DIALOG_ID + " on " + DB_TABLE_NAME_MESSAGE + " (" + DB_COLUMN_MESSAGE_DIALOG_ID + ")");


		db.execSQL("create table if not exists " + DB_TABLE_NAME_FRIENDS_REQUEST + " ("
				+ DB_COLUMN_ID_FRIENDS_REQUEST + " integer primary key autoincrement,"
				+ DB_COLUMN_FRIENDS_REQUEST_APPLICANT_ID + " text,"
				+ DB_COLUMN_FRIENDS_REQUEST_CREAT_TIME + " long,"
				+ DB_COLUMN_FRIENDS_REQUEST_UPDATE_TIME + " long,"
				+ DB_COLUMN_FRIENDS_REQUEST_USER_ID + " text,"
				+ DB_COLUMN_FRIENDS_REQUEST_REQUEST_ID + " text,"
				+ DB_COLUMN_FRIENDS_REQUEST_DESCRIPTION + " text,"
				+ DB_COLUMN_FRIENDS_REQUEST_STATUS + " text,"
				+ DB_COLUMN_FRIENDS_REQUEST_HASREADED + " integer"
				+ ");");

		// Four columns in the order that DB_INDEX_ID_NICKNAME and DB_INDEX_NICKNAME_* expect.
		db.execSQL("create table if not exists " + DB_TABLE_NAME_NICKNAME + " ("
				+ DB_COLUMN_ID_NICKNAME + " integer primary key autoincrement,"
				+ DB_COLUMN_NICKNAME_DIALOG_ID + " text,"
				+ DB_COLUMN_NICKNAME_USER_ID + " text,"
				+ DB_COLUMN_NICKNAME + " text"
				+ ");");

		// Eleven columns ending in url and params, with fileIsDownLoad as integer. Every filesOld
		// rebuild in onUpgrade recreates exactly this shape.
		db.execSQL("create table if not exists " + DB_TABLE_NAME_FILES + " ("
				+ DB_COLUMN_ID_FILES + " integer primary key autoincrement,"
				+ DB_COLUMN_FILE_USERID + " text,"
				+ DB_COLUMN_FILE_FILENAME + " text,"
				+ DB_COLUMN_FILE_FILETYPE + " text,"
				+ DB_COLUMN_FILE_FILESIZE + " long,"
				+ DB_COLUMN_FILE_FILETOKEN + " text,"
				+ DB_COLUMN_FILE_HASHCODE + " text,"
				+ DB_COLUMN_FILE_ISDOWNLOAD + " integer,"
				+ DB_COLUMN_FILE_TIME + " long,"
				+ DB_COLUMN_FILE_URL + " text,"
				+ DB_COLUMN_FILE_PARAMS + " text"
				+ ");");

		// The same definition appears as the final step of every onUpgrade branch.
		db.execSQL("create table if not exists " + DB_TABLE_NAME_COLLECTION + " ("
				+ DB_COLUMN_ID_COLLECTION + " integer primary key autoincrement,"
				+ DB_COLUMN_COLLECTION_ID + " integer,"
				+ DB_COLUMN_COLLECTION_USER_ID + " text,"
				+ DB_COLUMN_COLLECTION_SENDER_ID + " text,"
				+ DB_COLUMN_COLLECTION_TYPE + " text,"
				+ DB_COLUMN_COLLECTION_DATA + " text,"
				+ DB_COLUMN_COLLECTION_KEYWORDS + " text,"
				+ DB_COLUMN_COLLECTION_KEY_ID + " text,"
				+ DB_COLUMN_COLLECTION_CREAT_AT + " long,"
				+ DB_COLUMN_COLLECTION_UPDATE_AT + " long,"
				+ DB_COLUMN_COLLECTION_COLLECTION_STATUS + " integer"
				+ ");");
		db.execSQL("create index " + DB_COLLECTION_INDEX_ID + " on " + DB_TABLE_NAME_COLLECTION + " (" + DB_COLUMN_COLLECTION_ID + ")");//建立索引
	}

	/**
	 * Each case is a complete path from that old version to 13 and ends in break, so the only
	 * fall-through is from 1 into 2. Older branches repeat every step of the newer ones and add
	 * their own. SQLiteOpenHelper runs this inside one transaction and stores version 13 only
	 * after it returns, so a statement that throws leaves the file at its old version and the same
	 * branch runs again on the next open.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// For example, a file at version 9 takes case 9: the gesture column, the messages rebuild,
		// the files rebuild, the IMS column, then the collections table. A file at version 12 gets
		// only the collections table.
		switch (oldVersion) {
			case 1:
			// Versions 1 and 2 share the longest path. It creates myAllFiles, appends the message,
			// dialog and user columns those versions lack, then rebuilds messages and files to
			// their current types.
			case 2:
				// Because of if not exists, a file that already has myAllFiles keeps its table,
				// and the rebuild further down converts it. Otherwise an empty table with a
				// boolean fileIsDownLoad is created here, only to be rebuilt with an integer one.
				db.execSQL("create table if not exists " + DB_TABLE_NAME_FILES + " ("
						+ DB_COLUMN_ID_FILES + " integer primary key autoincrement,"
						+ DB_COLUMN_FILE_USERID + " text,"
						+ DB_COLUMN_FILE_FILENAME + " text,"
						+ DB_COLUMN_FILE_FILETYPE + " text,"
						+ DB_COLUMN_FILE_FILESIZE + " long,"
						+ DB_COLUMN_FILE_FILETOKEN + " text,"
						+ DB_COLUMN_FILE_HASHCODE + " text,"
						+ DB_COLUMN_FILE_ISDOWNLOAD + " boolean,"
						+ DB_COLUMN_FILE_TIME + " long,"
						+ DB_COLUMN_FILE_URL + " text,"
						+ DB_COLUMN_FILE_PARAMS + " text"
						+ ");");
				// ALTER TABLE ADD appends the column at the end and fills existing rows with NULL.
				// These adds must run before the rebuild so the old messages table has all 19
				// columns, in order, when SELECT * copies it.
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_ABOUT_ME
						+ " boolean");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_DOWNLOAD
						+ " boolean");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_DELETE
						+ " boolean");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_DIALOG
						+ " ADD "
						+ DB_COLUMN_DIALOG_LAST_MESSAGE_STATE
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS
						+ " integer");
				// The users table is only appended to and never rebuilt, so its original column
				// positions stay fixed.
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_GESTURE
						+ " integer");
				// SQLite's ALTER TABLE cannot change a column's declared type, so the table is
				// renamed, recreated with the target types and refilled.
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " RENAME TO "
						+ "messagesOld");
				// The rename leaves the index attached to messagesOld under its old name, so it is
				// dropped first. Without this, the CREATE INDEX after the new table would hit an
				// existing index of the same name.
				db.execSQL("DROP INDEX if exists " + DB_MESSAGE_INDEX_DIALOG_ID);
				db.execSQL("create table if not exists " + DB_TABLE_NAME_MESSAGE + " ("
						+ DB_COLUMN_ID_MESSAGE + " integer primary key autoincrement,"
						+ DB_COLUMN_MESSAGE_ID + " integer,"
						+ DB_COLUMN_MESSAGE_DIALOG_ID + " text,"
						+ DB_COLUMN_MESSAGE_CREAT_AT + " long,"
						+ DB_COLUMN_MESSAGE_UPDATE_AT + " long,"
						+ DB_COLUMN_MESSAGE_TYPE + " integer,"
						+ DB_COLUMN_MESSAGE_CONTENT + " text,"
						+ DB_COLUMN_MESSAGE_EXTRA + " text,"
						+ DB_COLUMN_MESSAGE_CONTENT_LOCAL + " text,"
						+ DB_COLUMN_MESSAGE_DATE_SENT + " long,"
						+ DB_COLUMN_MESSAGE_SENDER_ID + " text,"
						+ DB_COLUMN_MESSAGE_RECIPIENT_IDS + " text,"
						+ DB_COLUMN_MESSAGE_READ_IDS + " text,"
						+ DB_COLUMN_MESSAGE_SEND_STATUS + " integer,"
						+ DB_COLUMN_MESSAGE_BACK_UP + " text,"
						+ DB_COLUMN_FILE_MESSAGE_ABOUT_ME + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_DOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_MESSAGE_DELETE + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS + " integer"
						+ ");");
				// The index is created before the copy, so the INSERT fills it as the rows arrive.
				db.execSQL("create index " + DB_MESSAGE_INDEX_DIALOG_ID + " on " + DB_TABLE_NAME_MESSAGE + " (" + DB_COLUMN_MESSAGE_DIALOG_ID + ")");
				// SELECT * copies by position, not by name, so the old table must have the same
				// number of columns in the same order as the new one. The ID values are copied as
				// well, so row keys stay the same across the rebuild.
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_MESSAGE
						+ " SELECT * FROM "
						+ "messagesOld");
				// The old table is dropped only after the copy, within the same transaction.
				db.execSQL("DROP TABLE messagesOld");
				// The files table goes through the same rename, create and copy, which re-declares
				// fileIsDownLoad as integer.
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_FILES
						+ " RENAME TO "
						+ "filesOld");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_FILES + " ("
						+ DB_COLUMN_ID_FILES + " integer primary key autoincrement,"
						+ DB_COLUMN_FILE_USERID + " text,"
						+ DB_COLUMN_FILE_FILENAME + " text,"
						+ DB_COLUMN_FILE_FILETYPE + " text,"
						+ DB_COLUMN_FILE_FILESIZE + " long,"
						+ DB_COLUMN_FILE_FILETOKEN + " text,"
						+ DB_COLUMN_FILE_HASHCODE + " text,"
						+ DB_COLUMN_FILE_ISDOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_TIME + " long,"
						+ DB_COLUMN_FILE_URL + " text,"
						+ DB_COLUMN_FILE_PARAMS + " text"
						+ ");");
				// The table renamed above must already hold all 11 columns in this order for the
				// positional copy to line up.
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_FILES
						+ " SELECT * FROM "
						+ "filesOld");
				db.execSQL("DROP TABLE filesOld");
				// Appended last in every branch that reaches it, after both rebuilds.
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_IMS
						+ " text");
				// The last step of this path; a file that already has the collections table skips
				// the CREATE but still runs the index statement below.
				db.execSQL("create table if not exists " + DB_TABLE_NAME_COLLECTION + " ("
						+ DB_COLUMN_ID_COLLECTION + " integer primary key autoincrement,"
						+ DB_COLUMN_COLLECTION_ID + " integer,"
						+ DB_COLUMN_COLLECTION_USER_ID + " text,"
						+ DB_COLUMN_COLLECTION_SENDER_ID + " text,"
						+ DB_COLUMN_COLLECTION_TYPE + " text,"
						+ DB_COLUMN_COLLECTION_DATA + " text,"
						+ DB_COLUMN_COLLECTION_KEYWORDS + " text,"
						+ DB_COLUMN_COLLECTION_KEY_ID + " text,"
						+ DB_COLUMN_COLLECTION_CREAT_AT + " long,"
						+ DB_COLUMN_COLLECTION_UPDATE_AT + " long,"
						+ DB_COLUMN_COLLECTION_COLLECTION_STATUS + " integer"
						+ ");");
				db.execSQL("create index " + DB_COLLECTION_INDEX_ID + " on " + DB_TABLE_NAME_COLLECTION + " (" + DB_COLUMN_COLLECTION_ID + ")");//建立索引
				// break ends the path here. There is no fall-through into case 3, so the later
				// versions' steps are repeated inline above.
				break;
			// Same as the path for versions 1 and 2, except that fileMessageAboutMe and
			// fileDownLoad are not added. A version-3 messages table therefore has to hold both
			// already for the SELECT * copy to match 19 columns.
			case 3:
				// As in the path for versions 1 and 2: a missing myAllFiles is created with a
				// boolean fileIsDownLoad and converted by the rebuild below.
				db.execSQL("create table if not exists " + DB_TABLE_NAME_FILES + " ("
						+ DB_COLUMN_ID_FILES + " integer primary key autoincrement,"
						+ DB_COLUMN_FILE_USERID + " text,"
						+ DB_COLUMN_FILE_FILENAME + " text,"
						+ DB_COLUMN_FILE_FILETYPE + " text,"
						+ DB_COLUMN_FILE_FILESIZE + " long,"
						+ DB_COLUMN_FILE_FILETOKEN + " text,"
						+ DB_COLUMN_FILE_HASHCODE + " text,"
						+ DB_COLUMN_FILE_ISDOWNLOAD + " boolean,"
						+ DB_COLUMN_FILE_TIME + " long,"
						+ DB_COLUMN_FILE_URL + " text,"
						+ DB_COLUMN_FILE_PARAMS + " text"
						+ ");");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_DELETE
						+ " boolean");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_DIALOG
						+ " ADD "
						+ DB_COLUMN_DIALOG_LAST_MESSAGE_STATE
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_GESTURE
						+ " integer");
				// Same rename, drop index, create, copy and drop sequence as above, for the same
				// reasons.
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " RENAME TO "
						+ "messagesOld");
				db.execSQL("DROP INDEX if exists " + DB_MESSAGE_INDEX_DIALOG_ID);
				db.execSQL("create table if not exists " + DB_TABLE_NAME_MESSAGE + " ("
						+ DB_COLUMN_ID_MESSAGE + " integer primary key autoincrement,"
						+ DB_COLUMN_MESSAGE_ID + " integer,"
						+ DB_COLUMN_MESSAGE_DIALOG_ID + " text,"
						+ DB_COLUMN_MESSAGE_CREAT_AT + " long,"
						+ DB_COLUMN_MESSAGE_UPDATE_AT + " long,"
						+ DB_COLUMN_MESSAGE_TYPE + " integer,"
						+ DB_COLUMN_MESSAGE_CONTENT + " text,"
						+ DB_COLUMN_MESSAGE_EXTRA + " text,"
						+ DB_COLUMN_MESSAGE_CONTENT_LOCAL + " text,"
						+ DB_COLUMN_MESSAGE_DATE_SENT + " long,"
						+ DB_COLUMN_MESSAGE_SENDER_ID + " text,"
						+ DB_COLUMN_MESSAGE_RECIPIENT_IDS + " text,"
						+ DB_COLUMN_MESSAGE_READ_IDS + " text,"
						+ DB_COLUMN_MESSAGE_SEND_STATUS + " integer,"
						+ DB_COLUMN_MESSAGE_BACK_UP + " text,"
						+ DB_COLUMN_FILE_MESSAGE_ABOUT_ME + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_DOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_MESSAGE_DELETE + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS + " integer"
						+ ");");
				db.execSQL("create index " + DB_MESSAGE_INDEX_DIALOG_ID + " on " + DB_TABLE_NAME_MESSAGE + " (" + DB_COLUMN_MESSAGE_DIALOG_ID + ")");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_MESSAGE
						+ " SELECT * FROM "
						+ "messagesOld");
				db.execSQL("DROP TABLE messagesOld");
				// Rebuilds myAllFiles to the 11-column shape with an integer fileIsDownLoad.
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_FILES
						+ " RENAME TO "
						+ "filesOld");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_FILES + " ("
						+ DB_COLUMN_ID_FILES + " integer primary key autoincrement,"
						+ DB_COLUMN_FILE_USERID + " text,"
						+ DB_COLUMN_FILE_FILENAME + " text,"
						+ DB_COLUMN_FILE_FILETYPE + " text,"
						+ DB_COLUMN_FILE_FILESIZE + " long,"
						+ DB_COLUMN_FILE_FILETOKEN + " text,"
						+ DB_COLUMN_FILE_HASHCODE + " text,"
						+ DB_COLUMN_FILE_ISDOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_TIME + " long,"
						+ DB_COLUMN_FILE_URL + " text,"
						+ DB_COLUMN_FILE_PARAMS + " text"
						+ ");");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_FILES
						+ " SELECT * FROM "
						+ "filesOld");
				db.execSQL("DROP TABLE filesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_IMS
						+ " text");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_COLLECTION + " ("
						+ DB_COLUMN_ID_COLLECTION + " integer primary key autoincrement,"
						+ DB_COLUMN_COLLECTION_ID + " integer,"
						+ DB_COLUMN_COLLECTION_USER_ID + " text,"
						+ DB_COLUMN_COLLECTION_SENDER_ID + " text,"
						+ DB_COLUMN_COLLECTION_TYPE + " text,"
						+ DB_COLUMN_COLLECTION_DATA + " text,"
						+ DB_COLUMN_COLLECTION_KEYWORDS + " text,"
						+ DB_COLUMN_COLLECTION_KEY_ID + " text,"
						+ DB_COLUMN_COLLECTION_CREAT_AT + " long,"
						+ DB_COLUMN_COLLECTION_UPDATE_AT + " long,"
						+ DB_COLUMN_COLLECTION_COLLECTION_STATUS + " integer"
						+ ");");
				db.execSQL("create index " + DB_COLLECTION_INDEX_ID + " on " + DB_TABLE_NAME_COLLECTION + " (" + DB_COLUMN_COLLECTION_ID + ")");//建立索引
				break;
			// Here myAllFiles already exists but lacks url and params, so both are appended before
			// its rebuild. The messages table gains fileDelete and the progress column before its
			// own rebuild.
			case 4:
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_FILES
						+ " ADD "
						+ DB_COLUMN_FILE_URL
						+ " text");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_FILES
						+ " ADD "
						+ DB_COLUMN_FILE_PARAMS
						+ " text");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_DELETE
						+ " boolean");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_DIALOG
						+ " ADD "
						+ DB_COLUMN_DIALOG_LAST_MESSAGE_STATE
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_GESTURE
						+ " integer");
				// After fileDelete and the progress column are appended, the version-4 messages
				// table must have all 19 columns for the copy below.
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " RENAME TO "
						+ "messagesOld");
				db.execSQL("DROP INDEX if exists " + DB_MESSAGE_INDEX_DIALOG_ID);
				db.execSQL("create table if not exists " + DB_TABLE_NAME_MESSAGE + " ("
						+ DB_COLUMN_ID_MESSAGE + " integer primary key autoincrement,"
						+ DB_COLUMN_MESSAGE_ID + " integer,"
						+ DB_COLUMN_MESSAGE_DIALOG_ID + " text,"
						+ DB_COLUMN_MESSAGE_CREAT_AT + " long,"
						+ DB_COLUMN_MESSAGE_UPDATE_AT + " long,"
						+ DB_COLUMN_MESSAGE_TYPE + " integer,"
						+ DB_COLUMN_MESSAGE_CONTENT + " text,"
						+ DB_COLUMN_MESSAGE_EXTRA + " text,"
						+ DB_COLUMN_MESSAGE_CONTENT_LOCAL + " text,"
						+ DB_COLUMN_MESSAGE_DATE_SENT + " long,"
						+ DB_COLUMN_MESSAGE_SENDER_ID + " text,"
						+ DB_COLUMN_MESSAGE_RECIPIENT_IDS + " text,"
						+ DB_COLUMN_MESSAGE_READ_IDS + " text,"
						+ DB_COLUMN_MESSAGE_SEND_STATUS + " integer,"
						+ DB_COLUMN_MESSAGE_BACK_UP + " text,"
						+ DB_COLUMN_FILE_MESSAGE_ABOUT_ME + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_DOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_MESSAGE_DELETE + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS + " integer"
						+ ");");
				db.execSQL("create index " + DB_MESSAGE_INDEX_DIALOG_ID + " on " + DB_TABLE_NAME_MESSAGE + " (" + DB_COLUMN_MESSAGE_DIALOG_ID + ")");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_MESSAGE
						+ " SELECT * FROM "
						+ "messagesOld");
				db.execSQL("DROP TABLE messagesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_FILES
						+ " RENAME TO "
						+ "filesOld");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_FILES + " ("
						+ DB_COLUMN_ID_FILES + " integer primary key autoincrement,"
						+ DB_COLUMN_FILE_USERID + " text,"
						+ DB_COLUMN_FILE_FILENAME + " text,"
						+ DB_COLUMN_FILE_FILETYPE + " text,"
						+ DB_COLUMN_FILE_FILESIZE + " long,"
						+ DB_COLUMN_FILE_FILETOKEN + " text,"
						+ DB_COLUMN_FILE_HASHCODE + " text,"
						+ DB_COLUMN_FILE_ISDOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_TIME + " long,"
						+ DB_COLUMN_FILE_URL + " text,"
						+ DB_COLUMN_FILE_PARAMS + " text"
						+ ");");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_FILES
						+ " SELECT * FROM "
						+ "filesOld");
				db.execSQL("DROP TABLE filesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_IMS
						+ " text");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_COLLECTION + " ("
						+ DB_COLUMN_ID_COLLECTION + " integer primary key autoincrement,"
						+ DB_COLUMN_COLLECTION_ID + " integer,"
						+ DB_COLUMN_COLLECTION_USER_ID + " text,"
						+ DB_COLUMN_COLLECTION_SENDER_ID + " text,"
						+ DB_COLUMN_COLLECTION_TYPE + " text,"
						+ DB_COLUMN_COLLECTION_DATA + " text,"
						+ DB_COLUMN_COLLECTION_KEYWORDS + " text,"
						+ DB_COLUMN_COLLECTION_KEY_ID + " text,"
						+ DB_COLUMN_COLLECTION_CREAT_AT + " long,"
						+ DB_COLUMN_COLLECTION_UPDATE_AT + " long,"
						+ DB_COLUMN_COLLECTION_COLLECTION_STATUS + " integer"
						+ ");");
				db.execSQL("create index " + DB_COLLECTION_INDEX_ID + " on " + DB_TABLE_NAME_COLLECTION + " (" + DB_COLUMN_COLLECTION_ID + ")");//建立索引
				break;
			// At version 5 only params is missing from myAllFiles; otherwise the steps match those
			// of version 4.
			case 5:
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_FILES
						+ " ADD "
						+ DB_COLUMN_FILE_PARAMS
						+ " text");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_DELETE
						+ " boolean");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_DIALOG
						+ " ADD "
						+ DB_COLUMN_DIALOG_LAST_MESSAGE_STATE
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_GESTURE
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " RENAME TO "
						+ "messagesOld");
				db.execSQL("DROP INDEX if exists " + DB_MESSAGE_INDEX_DIALOG_ID);
				db.execSQL("create table if not exists " + DB_TABLE_NAME_MESSAGE + " ("
						+ DB_COLUMN_ID_MESSAGE + " integer primary key autoincrement,"
						+ DB_COLUMN_MESSAGE_ID + " integer,"
						+ DB_COLUMN_MESSAGE_DIALOG_ID + " text,"
						+ DB_COLUMN_MESSAGE_CREAT_AT + " long,"
						+ DB_COLUMN_MESSAGE_UPDATE_AT + " long,"
						+ DB_COLUMN_MESSAGE_TYPE + " integer,"
						+ DB_COLUMN_MESSAGE_CONTENT + " text,"
						+ DB_COLUMN_MESSAGE_EXTRA + " text,"
						+ DB_COLUMN_MESSAGE_CONTENT_LOCAL + " text,"
						+ DB_COLUMN_MESSAGE_DATE_SENT + " long,"
						+ DB_COLUMN_MESSAGE_SENDER_ID + " text,"
						+ DB_COLUMN_MESSAGE_RECIPIENT_IDS + " text,"
						+ DB_COLUMN_MESSAGE_READ_IDS + " text,"
						+ DB_COLUMN_MESSAGE_SEND_STATUS + " integer,"
						+ DB_COLUMN_MESSAGE_BACK_UP + " text,"
						+ DB_COLUMN_FILE_MESSAGE_ABOUT_ME + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_DOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_MESSAGE_DELETE + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS + " integer"
						+ ");");
				db.execSQL("create index " + DB_MESSAGE_INDEX_DIALOG_ID + " on " + DB_TABLE_NAME_MESSAGE + " (" + DB_COLUMN_MESSAGE_DIALOG_ID + ")");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_MESSAGE
						+ " SELECT * FROM "
						+ "messagesOld");
				db.execSQL("DROP TABLE messagesOld");
				// The params column appended above brings filesOld to the 11 columns the
				// positional copy needs.
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_FILES
						+ " RENAME TO "
						+ "filesOld");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_FILES + " ("
						+ DB_COLUMN_ID_FILES + " integer primary key autoincrement,"
						+ DB_COLUMN_FILE_USERID + " text,"
						+ DB_COLUMN_FILE_FILENAME + " text,"
						+ DB_COLUMN_FILE_FILETYPE + " text,"
						+ DB_COLUMN_FILE_FILESIZE + " long,"
						+ DB_COLUMN_FILE_FILETOKEN + " text,"
						+ DB_COLUMN_FILE_HASHCODE + " text,"
						+ DB_COLUMN_FILE_ISDOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_TIME + " long,"
						+ DB_COLUMN_FILE_URL + " text,"
						+ DB_COLUMN_FILE_PARAMS + " text"
						+ ");");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_FILES
						+ " SELECT * FROM "
						+ "filesOld");
				db.execSQL("DROP TABLE filesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_IMS
						+ " text");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_COLLECTION + " ("
						+ DB_COLUMN_ID_COLLECTION + " integer primary key autoincrement,"
						+ DB_COLUMN_COLLECTION_ID + " integer,"
						+ DB_COLUMN_COLLECTION_USER_ID + " text,"
						+ DB_COLUMN_COLLECTION_SENDER_ID + " text,"
						+ DB_COLUMN_COLLECTION_TYPE + " text,"
						+ DB_COLUMN_COLLECTION_DATA + " text,"
						+ DB_COLUMN_COLLECTION_KEYWORDS + " text,"
						+ DB_COLUMN_COLLECTION_KEY_ID + " text,"
						+ DB_COLUMN_COLLECTION_CREAT_AT + " long,"
						+ DB_COLUMN_COLLECTION_UPDATE_AT + " long,"
						+ DB_COLUMN_COLLECTION_COLLECTION_STATUS + " integer"
						+ ");");
				db.execSQL("create index " + DB_COLLECTION_INDEX_ID + " on " + DB_TABLE_NAME_COLLECTION + " (" + DB_COLUMN_COLLECTION_ID + ")");//建立索引
				break;
			// From version 6, myAllFiles needs no new columns, only the type rebuild. The messages
			// table still gains fileDelete.
			case 6:
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_DELETE
						+ " boolean");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_DIALOG
						+ " ADD "
						+ DB_COLUMN_DIALOG_LAST_MESSAGE_STATE
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_GESTURE
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " RENAME TO "
						+ "messagesOld");
				db.execSQL("DROP INDEX if exists " + DB_MESSAGE_INDEX_DIALOG_ID);
				db.execSQL("create table if not exists " + DB_TABLE_NAME_MESSAGE + " ("
						+ DB_COLUMN_ID_MESSAGE + " integer primary key autoincrement,"
						+ DB_COLUMN_MESSAGE_ID + " integer,"
						+ DB_COLUMN_MESSAGE_DIALOG_ID + " text,"
						+ DB_COLUMN_MESSAGE_CREAT_AT + " long,"
						+ DB_COLUMN_MESSAGE_UPDATE_AT + " long,"
						+ DB_COLUMN_MESSAGE_TYPE + " integer,"
						+ DB_COLUMN_MESSAGE_CONTENT + " text,"
						+ DB_COLUMN_MESSAGE_EXTRA + " text,"
						+ DB_COLUMN_MESSAGE_CONTENT_LOCAL + " text,"
						+ DB_COLUMN_MESSAGE_DATE_SENT + " long,"
						+ DB_COLUMN_MESSAGE_SENDER_ID + " text,"
						+ DB_COLUMN_MESSAGE_RECIPIENT_IDS + " text,"
						+ DB_COLUMN_MESSAGE_READ_IDS + " text,"
						+ DB_COLUMN_MESSAGE_SEND_STATUS + " integer,"
						+ DB_COLUMN_MESSAGE_BACK_UP + " text,"
						+ DB_COLUMN_FILE_MESSAGE_ABOUT_ME + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_DOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_MESSAGE_DELETE + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS + " integer"
						+ ");");
				db.execSQL("create index " + DB_MESSAGE_INDEX_DIALOG_ID + " on " + DB_TABLE_NAME_MESSAGE + " (" + DB_COLUMN_MESSAGE_DIALOG_ID + ")");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_MESSAGE
						+ " SELECT * FROM "
						+ "messagesOld");
				db.execSQL("DROP TABLE messagesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_FILES
						+ " RENAME TO "
						+ "filesOld");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_FILES + " ("
						+ DB_COLUMN_ID_FILES + " integer primary key autoincrement,"
						+ DB_COLUMN_FILE_USERID + " text,"
						+ DB_COLUMN_FILE_FILENAME + " text,"
						+ DB_COLUMN_FILE_FILETYPE + " text,"
						+ DB_COLUMN_FILE_FILESIZE + " long,"
						+ DB_COLUMN_FILE_FILETOKEN + " text,"
						+ DB_COLUMN_FILE_HASHCODE + " text,"
						+ DB_COLUMN_FILE_ISDOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_TIME + " long,"
						+ DB_COLUMN_FILE_URL + " text,"
						+ DB_COLUMN_FILE_PARAMS + " text"
						+ ");");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_FILES
						+ " SELECT * FROM "
						+ "filesOld");
				db.execSQL("DROP TABLE filesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_IMS
						+ " text");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_COLLECTION + " ("
						+ DB_COLUMN_ID_COLLECTION + " integer primary key autoincrement,"
						+ DB_COLUMN_COLLECTION_ID + " integer,"
						+ DB_COLUMN_COLLECTION_USER_ID + " text,"
						+ DB_COLUMN_COLLECTION_SENDER_ID + " text,"
						+ DB_COLUMN_COLLECTION_TYPE + " text,"
						+ DB_COLUMN_COLLECTION_DATA + " text,"
						+ DB_COLUMN_COLLECTION_KEYWORDS + " text,"
						+ DB_COLUMN_COLLECTION_KEY_ID + " text,"
						+ DB_COLUMN_COLLECTION_CREAT_AT + " long,"
						+ DB_COLUMN_COLLECTION_UPDATE_AT + " long,"
						+ DB_COLUMN_COLLECTION_COLLECTION_STATUS + " integer"
						+ ");");
				db.execSQL("create index " + DB_COLLECTION_INDEX_ID + " on " + DB_TABLE_NAME_COLLECTION + " (" + DB_COLUMN_COLLECTION_ID + ")");//建立索引
				break;
			// Version 7 already has fileDelete, so this path starts with the dialog last-message
			// state column.
			case 7:
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_DIALOG
						+ " ADD "
						+ DB_COLUMN_DIALOG_LAST_MESSAGE_STATE
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_GESTURE
						+ " integer");
				// Only the progress column is appended to messages before this rebuild, so the
				// other 18 columns must already be present at version 7.
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " RENAME TO "
						+ "messagesOld");
				db.execSQL("DROP INDEX if exists " + DB_MESSAGE_INDEX_DIALOG_ID);
				db.execSQL("create table if not exists " + DB_TABLE_NAME_MESSAGE + " ("
						+ DB_COLUMN_ID_MESSAGE + " integer primary key autoincrement,"
						+ DB_COLUMN_MESSAGE_ID + " integer,"
						+ DB_COLUMN_MESSAGE_DIALOG_ID + " text,"
						+ DB_COLUMN_MESSAGE_CREAT_AT + " long,"
						+ DB_COLUMN_MESSAGE_UPDATE_AT + " long,"
						+ DB_COLUMN_MESSAGE_TYPE + " integer,"
						+ DB_COLUMN_MESSAGE_CONTENT + " text,"
						+ DB_COLUMN_MESSAGE_EXTRA + " text,"
						+ DB_COLUMN_MESSAGE_CONTENT_LOCAL + " text,"
						+ DB_COLUMN_MESSAGE_DATE_SENT + " long,"
						+ DB_COLUMN_MESSAGE_SENDER_ID + " text,"
						+ DB_COLUMN_MESSAGE_RECIPIENT_IDS + " text,"
						+ DB_COLUMN_MESSAGE_READ_IDS + " text,"
						+ DB_COLUMN_MESSAGE_SEND_STATUS + " integer,"
						+ DB_COLUMN_MESSAGE_BACK_UP + " text,"
						+ DB_COLUMN_FILE_MESSAGE_ABOUT_ME + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_DOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_MESSAGE_DELETE + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS + " integer"
						+ ");");
				db.execSQL("create index " + DB_MESSAGE_INDEX_DIALOG_ID + " on " + DB_TABLE_NAME_MESSAGE + " (" + DB_COLUMN_MESSAGE_DIALOG_ID + ")");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_MESSAGE
						+ " SELECT * FROM "
						+ "messagesOld");
				db.execSQL("DROP TABLE messagesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_FILES
						+ " RENAME TO "
						+ "filesOld");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_FILES + " ("
						+ DB_COLUMN_ID_FILES + " integer primary key autoincrement,"
						+ DB_COLUMN_FILE_USERID + " text,"
						+ DB_COLUMN_FILE_FILENAME + " text,"
						+ DB_COLUMN_FILE_FILETYPE + " text,"
						+ DB_COLUMN_FILE_FILESIZE + " long,"
						+ DB_COLUMN_FILE_FILETOKEN + " text,"
						+ DB_COLUMN_FILE_HASHCODE + " text,"
						+ DB_COLUMN_FILE_ISDOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_TIME + " long,"
						+ DB_COLUMN_FILE_URL + " text,"
						+ DB_COLUMN_FILE_PARAMS + " text"
						+ ");");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_FILES
						+ " SELECT * FROM "
						+ "filesOld");
				db.execSQL("DROP TABLE filesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_IMS
						+ " text");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_COLLECTION + " ("
						+ DB_COLUMN_ID_COLLECTION + " integer primary key autoincrement,"
						+ DB_COLUMN_COLLECTION_ID + " integer,"
						+ DB_COLUMN_COLLECTION_USER_ID + " text,"
						+ DB_COLUMN_COLLECTION_SENDER_ID + " text,"
						+ DB_COLUMN_COLLECTION_TYPE + " text,"
						+ DB_COLUMN_COLLECTION_DATA + " text,"
						+ DB_COLUMN_COLLECTION_KEYWORDS + " text,"
						+ DB_COLUMN_COLLECTION_KEY_ID + " text,"
						+ DB_COLUMN_COLLECTION_CREAT_AT + " long,"
						+ DB_COLUMN_COLLECTION_UPDATE_AT + " long,"
						+ DB_COLUMN_COLLECTION_COLLECTION_STATUS + " integer"
						+ ");");
				db.execSQL("create index " + DB_COLLECTION_INDEX_ID + " on " + DB_TABLE_NAME_COLLECTION + " (" + DB_COLUMN_COLLECTION_ID + ")");//建立索引
				break;
			// Version 8 already has the dialog column, so this path starts with the message
			// progress column.
			case 8:
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " ADD "
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_GESTURE
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " RENAME TO "
						+ "messagesOld");
				db.execSQL("DROP INDEX if exists " + DB_MESSAGE_INDEX_DIALOG_ID);
				db.execSQL("create table if not exists " + DB_TABLE_NAME_MESSAGE + " ("
						+ DB_COLUMN_ID_MESSAGE + " integer primary key autoincrement,"
						+ DB_COLUMN_MESSAGE_ID + " integer,"
						+ DB_COLUMN_MESSAGE_DIALOG_ID + " text,"
						+ DB_COLUMN_MESSAGE_CREAT_AT + " long,"
						+ DB_COLUMN_MESSAGE_UPDATE_AT + " long,"
						+ DB_COLUMN_MESSAGE_TYPE + " integer,"
						+ DB_COLUMN_MESSAGE_CONTENT + " text,"
						+ DB_COLUMN_MESSAGE_EXTRA + " text,"
						+ DB_COLUMN_MESSAGE_CONTENT_LOCAL + " text,"
						+ DB_COLUMN_MESSAGE_DATE_SENT + " long,"
						+ DB_COLUMN_MESSAGE_SENDER_ID + " text,"
						+ DB_COLUMN_MESSAGE_RECIPIENT_IDS + " text,"
						+ DB_COLUMN_MESSAGE_READ_IDS + " text,"
						+ DB_COLUMN_MESSAGE_SEND_STATUS + " integer,"
						+ DB_COLUMN_MESSAGE_BACK_UP + " text,"
						+ DB_COLUMN_FILE_MESSAGE_ABOUT_ME + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_DOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_MESSAGE_DELETE + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS + " integer"
						+ ");");
				db.execSQL("create index " + DB_MESSAGE_INDEX_DIALOG_ID + " on " + DB_TABLE_NAME_MESSAGE + " (" + DB_COLUMN_MESSAGE_DIALOG_ID + ")");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_MESSAGE
						+ " SELECT * FROM "
						+ "messagesOld");
				db.execSQL("DROP TABLE messagesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_FILES
						+ " RENAME TO "
						+ "filesOld");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_FILES + " ("
						+ DB_COLUMN_ID_FILES + " integer primary key autoincrement,"
						+ DB_COLUMN_FILE_USERID + " text,"
						+ DB_COLUMN_FILE_FILENAME + " text,"
						+ DB_COLUMN_FILE_FILETYPE + " text,"
						+ DB_COLUMN_FILE_FILESIZE + " long,"
						+ DB_COLUMN_FILE_FILETOKEN + " text,"
						+ DB_COLUMN_FILE_HASHCODE + " text,"
						+ DB_COLUMN_FILE_ISDOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_TIME + " long,"
						+ DB_COLUMN_FILE_URL + " text,"
						+ DB_COLUMN_FILE_PARAMS + " text"
						+ ");");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_FILES
						+ " SELECT * FROM "
						+ "filesOld");
				db.execSQL("DROP TABLE filesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_IMS
						+ " text");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_COLLECTION + " ("
						+ DB_COLUMN_ID_COLLECTION + " integer primary key autoincrement,"
						+ DB_COLUMN_COLLECTION_ID + " integer,"
						+ DB_COLUMN_COLLECTION_USER_ID + " text,"
						+ DB_COLUMN_COLLECTION_SENDER_ID + " text,"
						+ DB_COLUMN_COLLECTION_TYPE + " text,"
						+ DB_COLUMN_COLLECTION_DATA + " text,"
						+ DB_COLUMN_COLLECTION_KEYWORDS + " text,"
						+ DB_COLUMN_COLLECTION_KEY_ID + " text,"
						+ DB_COLUMN_COLLECTION_CREAT_AT + " long,"
						+ DB_COLUMN_COLLECTION_UPDATE_AT + " long,"
						+ DB_COLUMN_COLLECTION_COLLECTION_STATUS + " integer"
						+ ");");
				db.execSQL("create index " + DB_COLLECTION_INDEX_ID + " on " + DB_TABLE_NAME_COLLECTION + " (" + DB_COLUMN_COLLECTION_ID + ")");//建立索引
				break;
			// Starts with the user gesture column. No message column is appended before the
			// rebuild, so all 19 must already exist at version 9.
			case 9:
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_GESTURE
						+ " integer");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " RENAME TO "
						+ "messagesOld");
				db.execSQL("DROP INDEX if exists " + DB_MESSAGE_INDEX_DIALOG_ID);
				db.execSQL("create table if not exists " + DB_TABLE_NAME_MESSAGE + " ("
						+ DB_COLUMN_ID_MESSAGE + " integer primary key autoincrement,"
						+ DB_COLUMN_MESSAGE_ID + " integer,"
						+ DB_COLUMN_MESSAGE_DIALOG_ID + " text,"
						+ DB_COLUMN_MESSAGE_CREAT_AT + " long,"
						+ DB_COLUMN_MESSAGE_UPDATE_AT + " long,"
						+ DB_COLUMN_MESSAGE_TYPE + " integer,"
						+ DB_COLUMN_MESSAGE_CONTENT + " text,"
						+ DB_COLUMN_MESSAGE_EXTRA + " text,"
						+ DB_COLUMN_MESSAGE_CONTENT_LOCAL + " text,"
						+ DB_COLUMN_MESSAGE_DATE_SENT + " long,"
						+ DB_COLUMN_MESSAGE_SENDER_ID + " text,"
						+ DB_COLUMN_MESSAGE_RECIPIENT_IDS + " text,"
						+ DB_COLUMN_MESSAGE_READ_IDS + " text,"
						+ DB_COLUMN_MESSAGE_SEND_STATUS + " integer,"
						+ DB_COLUMN_MESSAGE_BACK_UP + " text,"
						+ DB_COLUMN_FILE_MESSAGE_ABOUT_ME + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_DOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_MESSAGE_DELETE + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS + " integer"
						+ ");");
				db.execSQL("create index " + DB_MESSAGE_INDEX_DIALOG_ID + " on " + DB_TABLE_NAME_MESSAGE + " (" + DB_COLUMN_MESSAGE_DIALOG_ID + ")");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_MESSAGE
						+ " SELECT * FROM "
						+ "messagesOld");
				db.execSQL("DROP TABLE messagesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_FILES
						+ " RENAME TO "
						+ "filesOld");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_FILES + " ("
						+ DB_COLUMN_ID_FILES + " integer primary key autoincrement,"
						+ DB_COLUMN_FILE_USERID + " text,"
						+ DB_COLUMN_FILE_FILENAME + " text,"
						+ DB_COLUMN_FILE_FILETYPE + " text,"
						+ DB_COLUMN_FILE_FILESIZE + " long,"
						+ DB_COLUMN_FILE_FILETOKEN + " text,"
						+ DB_COLUMN_FILE_HASHCODE + " text,"
						+ DB_COLUMN_FILE_ISDOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_TIME + " long,"
						+ DB_COLUMN_FILE_URL + " text,"
						+ DB_COLUMN_FILE_PARAMS + " text"
						+ ");");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_FILES
						+ " SELECT * FROM "
						+ "filesOld");
				db.execSQL("DROP TABLE filesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_IMS
						+ " text");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_COLLECTION + " ("
						+ DB_COLUMN_ID_COLLECTION + " integer primary key autoincrement,"
						+ DB_COLUMN_COLLECTION_ID + " integer,"
						+ DB_COLUMN_COLLECTION_USER_ID + " text,"
						+ DB_COLUMN_COLLECTION_SENDER_ID + " text,"
						+ DB_COLUMN_COLLECTION_TYPE + " text,"
						+ DB_COLUMN_COLLECTION_DATA + " text,"
						+ DB_COLUMN_COLLECTION_KEYWORDS + " text,"
						+ DB_COLUMN_COLLECTION_KEY_ID + " text,"
						+ DB_COLUMN_COLLECTION_CREAT_AT + " long,"
						+ DB_COLUMN_COLLECTION_UPDATE_AT + " long,"
						+ DB_COLUMN_COLLECTION_COLLECTION_STATUS + " integer"
						+ ");");
				db.execSQL("create index " + DB_COLLECTION_INDEX_ID + " on " + DB_TABLE_NAME_COLLECTION + " (" + DB_COLUMN_COLLECTION_ID + ")");//建立索引
				break;
			// Version 10 appends no columns before rebuilding. The messages and files tables are
			// recreated only to re-declare their types, and then the IMS column and the
			// collections table follow.
			case 10:
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_MESSAGE
						+ " RENAME TO "
						+ "messagesOld");
				db.execSQL("DROP INDEX if exists " + DB_MESSAGE_INDEX_DIALOG_ID);
				db.execSQL("create table if not exists " + DB_TABLE_NAME_MESSAGE + " ("
						+ DB_COLUMN_ID_MESSAGE + " integer primary key autoincrement,"
						+ DB_COLUMN_MESSAGE_ID + " integer,"
						+ DB_COLUMN_MESSAGE_DIALOG_ID + " text,"
						+ DB_COLUMN_MESSAGE_CREAT_AT + " long,"
						+ DB_COLUMN_MESSAGE_UPDATE_AT + " long,"
						+ DB_COLUMN_MESSAGE_TYPE + " integer,"
						+ DB_COLUMN_MESSAGE_CONTENT + " text,"
						+ DB_COLUMN_MESSAGE_EXTRA + " text,"
						+ DB_COLUMN_MESSAGE_CONTENT_LOCAL + " text,"
						+ DB_COLUMN_MESSAGE_DATE_SENT + " long,"
						+ DB_COLUMN_MESSAGE_SENDER_ID + " text,"
						+ DB_COLUMN_MESSAGE_RECIPIENT_IDS + " text,"
						+ DB_COLUMN_MESSAGE_READ_IDS + " text,"
						+ DB_COLUMN_MESSAGE_SEND_STATUS + " integer,"
						+ DB_COLUMN_MESSAGE_BACK_UP + " text,"
						+ DB_COLUMN_FILE_MESSAGE_ABOUT_ME + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_DOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_MESSAGE_DELETE + " boolean,"
						+ DB_COLUMN_FILE_MESSAGE_PROGRESS + " integer"
						+ ");");
				db.execSQL("create index " + DB_MESSAGE_INDEX_DIALOG_ID + " on " + DB_TABLE_NAME_MESSAGE + " (" + DB_COLUMN_MESSAGE_DIALOG_ID + ")");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_MESSAGE
						+ " SELECT * FROM "
						+ "messagesOld");
				db.execSQL("DROP TABLE messagesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_FILES
						+ " RENAME TO "
						+ "filesOld");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_FILES + " ("
						+ DB_COLUMN_ID_FILES + " integer primary key autoincrement,"
						+ DB_COLUMN_FILE_USERID + " text,"
						+ DB_COLUMN_FILE_FILENAME + " text,"
						+ DB_COLUMN_FILE_FILETYPE + " text,"
						+ DB_COLUMN_FILE_FILESIZE + " long,"
						+ DB_COLUMN_FILE_FILETOKEN + " text,"
						+ DB_COLUMN_FILE_HASHCODE + " text,"
						+ DB_COLUMN_FILE_ISDOWNLOAD + " integer,"
						+ DB_COLUMN_FILE_TIME + " long,"
						+ DB_COLUMN_FILE_URL + " text,"
						+ DB_COLUMN_FILE_PARAMS + " text"
						+ ");");
				db.execSQL("INSERT INTO "
						+ DB_TABLE_NAME_FILES
						+ " SELECT * FROM "
						+ "filesOld");
				db.execSQL("DROP TABLE filesOld");
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_IMS
						+ " text");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_COLLECTION + " ("
						+ DB_COLUMN_ID_COLLECTION + " integer primary key autoincrement,"
						+ DB_COLUMN_COLLECTION_ID + " integer,"
						+ DB_COLUMN_COLLECTION_USER_ID + " text,"
						+ DB_COLUMN_COLLECTION_SENDER_ID + " text,"
						+ DB_COLUMN_COLLECTION_TYPE + " text,"
						+ DB_COLUMN_COLLECTION_DATA + " text,"
						+ DB_COLUMN_COLLECTION_KEYWORDS + " text,"
						+ DB_COLUMN_COLLECTION_KEY_ID + " text,"
						+ DB_COLUMN_COLLECTION_CREAT_AT + " long,"
						+ DB_COLUMN_COLLECTION_UPDATE_AT + " long,"
						+ DB_COLUMN_COLLECTION_COLLECTION_STATUS + " integer"
						+ ");");
				db.execSQL("create index " + DB_COLLECTION_INDEX_ID + " on " + DB_TABLE_NAME_COLLECTION + " (" + DB_COLUMN_COLLECTION_ID + ")");//建立索引
				break;
			// From version 11 there are no rebuilds; only the IMS user column and the collections
			// table are missing.
			case 11:
				db.execSQL("ALTER TABLE "
						+ DB_TABLE_NAME_USER
						+ " ADD "
						+ DB_COLUMN_USER_IMS
						+ " text");
				db.execSQL("create table if not exists " + DB_TABLE_NAME_COLLECTION + " ("
						+ DB_COLUMN_ID_COLLECTION + " integer primary key autoincrement,"
						+ DB_COLUMN_COLLECTION_ID + " integer,"
						+ DB_COLUMN_COLLECTION_USER_ID + " text,"
						+ DB_COLUMN_COLLECTION_SENDER_ID + " text,"
						+ DB_COLUMN_COLLECTION_TYPE + " text,"
						+ DB_COLUMN_COLLECTION_DATA + " text,"
						+ DB_COLUMN_COLLECTION_KEYWORDS + " text,"
						+ DB_COLUMN_COLLECTION_KEY_ID + " text,"
						+ DB_COLUMN_COLLECTION_CREAT_AT + " long,"
						+ DB_COLUMN_COLLECTION_UPDATE_AT + " long,"
						+ DB_COLUMN_COLLECTION_COLLECTION_STATUS + " integer"
						+ ");");
				db.execSQL("create index " + DB_COLLECTION_INDEX_ID + " on " + DB_TABLE_NAME_COLLECTION + " (" + DB_COLUMN_COLLECTION_ID + ")");//建立索引
				break;
			// A version-12 file lacks only the collections table and its index.
			case 12:
				db.execSQL("create table if not exists " + DB_TABLE_NAME_COLLECTION + " ("
						+ DB_COLUMN_ID_COLLECTION + " integer primary key autoincrement,"
						+ DB_COLUMN_COLLECTION_ID + " integer,"
						+ DB_COLUMN_COLLECTION_USER_ID + " text,"
						+ DB_COLUMN_COLLECTION_SENDER_ID + " text,"
						+ DB_COLUMN_COLLECTION_TYPE + " text,"
						+ DB_COLUMN_COLLECTION_DATA + " text,"
						+ DB_COLUMN_COLLECTION_KEYWORDS + " text,"
						+ DB_COLUMN_COLLECTION_KEY_ID + " text,"
						+ DB_COLUMN_COLLECTION_CREAT_AT + " long,"
						+ DB_COLUMN_COLLECTION_UPDATE_AT + " long,"
						+ DB_COLUMN_COLLECTION_COLLECTION_STATUS + " integer"
						+ ");");
				db.execSQL("create index " + DB_COLLECTION_INDEX_ID + " on " + DB_TABLE_NAME_COLLECTION + " (" + DB_COLUMN_COLLECTION_ID + ")");//建立索引
				break;
			// Any other old version leaves the schema untouched. SQLiteOpenHelper sends a file
			// with no version to onCreate rather than here, and calls onUpgrade only when the
			// stored version is below 13.
			default:
				break;
		}
	}
	//锁DB锁，防止多个线程访问出现异常
	public synchronized SQLiteDatabase getWritableDb() {
		// Only the first caller in a round opens the handle. Later callers get that same object
		// whichever method they use, so a handle first opened through getReadableDb is also what
		// this method returns until the count falls back to 0.
		if (openCount == 0) {
			database = getWritableDatabase();
		}
		// Each call adds one user who must later call closeDb exactly once on this same helper.
		// The count belongs to this instance, so a closeDb sent to a newer helper from getInstance
		// does not release this one.
		openCount++;
		return database;
	}

	/**
	 * Shares the counter and handle with getWritableDb. SQLiteOpenHelper's getReadableDatabase
	 * usually returns a writable connection as well, falling back to read-only only when the file
	 * cannot be opened for writing.
	 */
	public synchronized SQLiteDatabase getReadableDb() {
		if (openCount == 0) {
			database = getReadableDatabase();
		}
		openCount++;
		return database;
	}

	/**
	 * Releases one use. For example, two getWritableDb calls leave openCount at 2; the first
	 * closeDb brings it to 1 and closes nothing, and the second brings it to 0 and closes the
	 * handle. A closeDb with no matching get takes the count to -1; the next get then skips
	 * opening, returns the stored handle and brings the count back to 0.
	 */
	public synchronized void closeDb() {
		openCount--;
		if (openCount == 0) {
			// Closes the shared handle and then the helper, so the next get call at count 0 makes
			// SQLiteOpenHelper open the file again.
			database.close();
			close();
		}
	}
}
