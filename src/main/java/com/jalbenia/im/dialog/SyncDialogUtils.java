/*
 * Keeps the local dialog store in step with the server's list of dialogs for the current user.
 * Callers set userDialogs to the server's ids, then requestDialogs() compares them with the ids in
 * the local database. Ids missing locally are fetched in one comma-joined request and saved with
 * their occupants. Ids held only locally are collected for deleteDialogs(), which removes those
 * dialogs and their messages. One shared instance holds the lists between calls, the syncing flag
 * records whether a fetch was started, and the other methods wrap server requests that each return
 * a canceler for the async call.
 */
package com.jalbenia.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.db.MessageDbManager;
import com.jalbenia.im.db.NickNameDbHelper;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.query.GetDialogsByIdsRequest;
import com.jalbenia.im.dialog.query.GetDialogsRecordsRequest;
import com.jalbenia.im.dialog.query.UpdateDialogMessageRequest;
import com.jalbenia.im.dialog.query.UpdateDialogsRequest;

import internet.QBRequestCanceler;
import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

import java.util.ArrayList;
import java.util.List;

public class SyncDialogUtils {
    Context context;
    static final String TAG = SyncDialogUtils.class.getSimpleName();
    /**
     * Starts true and is set false only when requestDialogs finds nothing to fetch; it is set true
     * again each time a fetch is sent.
     */
    public boolean syncing = true;

    /**
     * Created on the first getInstance call; the context passed then is kept for every later
     * caller, and contexts passed later are ignored.
     */
    private static SyncDialogUtils instance;

    /**
     * Server-side dialog ids supplied by the caller; setRequestDialogs compares them with
     * localDialogs to fill requestDialogs (on the server but not local) and deleteDialogs (local
     * but not on the server).
     */
    private ArrayList<String> userDialogs = new ArrayList<>();
    private ArrayList<String> updateDialogs = new ArrayList<>();
    private ArrayList<String> localDialogs = new ArrayList<>();
    private ArrayList<String> requestDialogs = new ArrayList<>();
    private ArrayList<String> deleteDialogs = new ArrayList<>();

    private SyncDialogUtils(Context context) {
        this.context = context;
    }

    public static SyncDialogUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SyncDialogUtils(context);
        }
        return instance;
    }

    /**
     * Reads the valid local dialog ids as one string and fetches those dialogs by id. No callback
     * is passed, so nothing here handles the response, and an empty id string sends no request.
     */
    public void pushDialogs() {
        String qbDialogs = QbDialogDbManager.getInstance(context).getValidDialogIds();
        Log.w("退出后台pushDialogs", qbDialogs);
        if (!TextUtils.isEmpty(qbDialogs)) {
            fetchDialogs(qbDialogs, null);

        }
    }

    /**
     * Starts the async request and returns a canceler wrapping it so the caller can stop it.
     */
    private QBRequestCanceler fetchDialogs(String search, QBEntityCallback<ArrayList<QBChatDialog>> callback) {
        final GetDialogsByIdsRequest getDialogsByIdsRequest = new GetDialogsByIdsRequest(search);
        getDialogsByIdsRequest.performAsync(callback);
        return new QBRequestCanceler(getDialogsByIdsRequest);
    }

    /*
         *获取用户userDialogs;
         */
    public ArrayList<String> getUserDialogs() {
        return userDialogs;
    }

    public void setUserDialogs(ArrayList<String> userDialogs) {
        this.userDialogs = userDialogs;
    }

    /*
     *获取updateDialogs;
     */
    public ArrayList<String> getUpdateDialogs() {
        return updateDialogs;

    }

    public void setUpdateDialogs(ArrayList<String> updateDialogs) {
        this.updateDialogs = updateDialogs;
    }

    /*
    *获取去网络更新会话数据的数组;
    */
    public ArrayList<String> getRequestDialogs() {
        return requestDialogs;

    }

    public ArrayList<String> getDeleteDialogs() {
        return deleteDialogs;

    }

    /**
     * Local ids are re-read from the database on each call. For example, userDialogs [a, b, c] and
     * local ids [b, d] give requestDialogs [a, c] and deleteDialogs [d].
     */
    public void setRequestDialogs() {
        // Both lists are rebuilt from scratch on each call, so only the current difference is
        // requested and deleted.
        requestDialogs.clear();
        deleteDialogs.clear();
        localDialogs = QbDialogDbManager.getInstance(context).getValidDialogIdsList();
        Log.w("localDialogs", localDialogs.size() + "");
        Log.w("userDialogs", userDialogs.size() + "");
        for (String s : userDialogs) {
            if (!containsId(localDialogs, s)) {
                requestDialogs.add(s);
            }
        }
        for (String s : localDialogs) {
            if (!containsId(userDialogs, s)) {
                deleteDialogs.add(s);
            }
        }

    }

    /**
     * Uses the deleteDialogs list as last computed by setRequestDialogs, so that must run first
     * (requestDialogs calls it); each id removes both the dialog row and its messages.
     */
    public void deleteDialogs() {
        for (String s : deleteDialogs) {
            QbDialogDbManager.getInstance(context).deleteDialogById(s);
            MessageDbManager.getInstance(context).deleteMessagesByDialogId(s);
        }
    }

    public void requestDialogs() {
        setRequestDialogs();
        // Joins the ids with commas and no trailing separator, so [a, c] becomes "a,c".
        StringBuilder search = new StringBuilder();
        for (String s : requestDialogs) {
            if (search.length() == 0) {
                search.append(s);
            } else {
                search.append("," + s);
            }
        }
        if (search.length() > 0) {
            Log.e("去服务器更新会话", search.toString());
            syncing = true;
            requestUpdatedDialogs(search.toString(), new QBEntityCallback<ArrayList<QBChatDialog>>() {
                            @Override
                            public void onSuccess(ArrayList<QBChatDialog> owns, Bundle args) {

                                if (owns.size() > 0) {
                                    for (final QBChatDialog qbDialog : owns) {
                                        // Flags each returned dialog as top or mute if its id
                                        // appears in the stored user's lists. Flags are only ever
                                        // set to true here, and a missing stored user leaves them
                                        // untouched.
                                        QBUser user = SharedPreferencesUtil.getQbUser();
                                        if (user != null) {
                                            ArrayList<String> topDialogs = user.getTopDialogs();
                                            ArrayList<String> muteDialogs = user.getMuteDialogs();
                                            for (String dialog : topDialogs
                                                    ) {
                                                if (dialog.equals(qbDialog.getDialogId())) {
                                                    qbDialog.setTop(true);
                                                }

                                            }
                                            for (String dialog : muteDialogs
                                                    ) {
                                                if (dialog.equals(qbDialog.getDialogId())) {
                                                    qbDialog.setMute(true);

                                                }

                                            }

                                        }
                                        Log.e("dialogs同步", "qbDialog=======" + qbDialog);

                                        // Saves each dialog on its own new thread. The thread
                                        // prepares a Looper so the no-argument Handler can bind to
                                        // it, posts a quit task, then loops. The loop runs the
                                        // queued quit and returns, which ends the thread. Without
                                        // the posted quit, Looper.loop would block and the thread
                                        // would never finish.
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Looper.prepare();
                                                QbDialogDbManager.getInstance(context).saveDialog(qbDialog);
                                                Log.e("保存会话成员信息", "qbDialog=======" + qbDialog);

                                                List<QBUser> list = qbDialog.getOccupantUsers();
                                                // Stores each occupant both as a user and as a
                                                // nickname entry keyed by dialog id and user id.
                                                for (QBUser user : list) {
                                                    QbUsersDbManager.getInstance(context).saveUser(user);
                                                    NickNameDbHelper.getInstance(context).insertNickName(qbDialog.getDialogId(), user.getId(), user.getNickName());
                                                }
                                                new Handler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Looper.myLooper().quit();
                                                    }
                                                });
                                                Looper.loop();
                                            }
                                        });
                                        thread.start();
                                    }

                                } else
                                    Log.e("getChatDialogById", "dialog is size = 0 in void getChatDialogById");

                            }

                            @Override
                            public void onError(QBResponseException errors, final Bundle args) {
                                // When the server reports error code 10004 the user is logged out.
                                // A toast then shows the server's message, or a fixed fallback
                                // text when the message is empty.
                                if (errors.getErrorCode() == 10004) {
                                    UserManager.logout(context, TAG);
                                }
                                if (TextUtils.isEmpty(errors.getMessage())) {
                                    Toaster.shortToast("服务器异常");
                                } else {
                                    Toaster.shortToast(errors.getMessage());
                                }
                            }
                        }
            );
        } else {
            // When nothing is missing locally, no request is sent and syncing is cleared.
            syncing = false;
        }
    }

    private QBRequestCanceler requestUpdatedDialogs(String search, QBEntityCallback<ArrayList<QBChatDialog>> callback) {

        final UpdateDialogsRequest updateDialogsRequest = new UpdateDialogsRequest(search);
        updateDialogsRequest.performAsync(callback);
        return new QBRequestCanceler(updateDialogsRequest);

    }

    /**
     * Linear scan with equals, so setRequestDialogs costs about one comparison per pair of ids
     * across the two lists.
     */
    private boolean containsId(ArrayList<String> values, String search) {
        for (String value : values) {
            if (search.equals(value))
                return true;
        }
        return false;
    }

    /**
     * Sends the message, dialog id and the two time strings as given and returns a canceler; the
     * callback receives the result.
     */
    public QBRequestCanceler updateDialogMessage(String message, String dialogId, String dateSent, String updateTime, QBEntityCallback callback) {
        final UpdateDialogMessageRequest updateDialogMessageRequest = new UpdateDialogMessageRequest(message, dialogId, dateSent, updateTime);
        updateDialogMessageRequest.performAsync(callback);
        return new QBRequestCanceler(updateDialogMessageRequest);
    }

    /**
     * Requests records for one dialog using the caller's records string, and returns a canceler
     * for the async call.
     */
    public QBRequestCanceler getDialogsRecords(String records, String dialogId, QBEntityCallback callback) {
        final GetDialogsRecordsRequest getDialogsRecordsRequest = new GetDialogsRecordsRequest(records, dialogId);
        getDialogsRecordsRequest.performAsync(callback);
        return new QBRequestCanceler(getDialogsRecordsRequest);
    }

    /**
     * Empties the user, update, local and request lists so the next sync starts from nothing.
     * deleteDialogs is not touched here, but setRequestDialogs clears it on its next run.
     */
    public void clearAll() {
        userDialogs.clear();
        updateDialogs.clear();
        localDialogs.clear();
        requestDialogs.clear();
    }
}
