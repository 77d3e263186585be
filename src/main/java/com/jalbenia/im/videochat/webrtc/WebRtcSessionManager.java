/*
 * Process-wide registry of call sessions that also decides which incoming session becomes the
 * active call. Sessions announced by onReceiveNewSessionInfo are kept per dialog id, while a
 * single static current session marks the call in progress. A new session becomes current only if
 * none is active. Its dialog is then looked up locally or fetched from the server, and the
 * registered callbacks are told of the call. Other sessions that arrive meanwhile are rejected.
 * Closing or releasing the current session clears it so the next call can be taken.
 */
package com.jalbenia.im.videochat.webrtc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.BroadcastManager;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.db.NickNameDbHelper;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.db.QbUsersDbManager;
import com.jalbenia.im.dialog.DialogManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCClientSessionCallbacksImpl;
import com.jalbenia.im.videochat.webrtc.callbacks.WeMeetingRtcManagerCallbacks;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;
import internet.request.QBRequestGetBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebRtcSessionManager extends QBRTCClientSessionCallbacksImpl {

    static final String TAG = WebRtcSessionManager.class.getSimpleName();

    private static WebRtcSessionManager instance;
    /**
     * Static, so it is shared through the class rather than the instance; null means no call is
     * active.
     */
    private static QBRTCSession currentSession;
    /**
     * Keyed by dialog id; saving a second session for the same dialog replaces the first.
     */
    private HashMap<String, QBRTCSession> sessions = new HashMap<>();
    /**
     * Must be set through addWeMeetingRtcManagerCallbacks before a new session arrives, since
     * onReceiveCall is invoked on it directly.
     */
    WeMeetingRtcManagerCallbacks callbacks;
    Context context;


    private WebRtcSessionManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the singleton without locking; only the context of the first call is kept,
     * and later arguments are ignored.
     */
    public static WebRtcSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebRtcSessionManager(context);
        }
        return instance;
    }

    public QBRTCSession getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(QBRTCSession newSession) {
        currentSession = newSession;
    }

    public QBRTCSession getSession(String dialogId) {
        return sessions.get(dialogId);
    }

    public void saveSession(QBRTCSession session) {
        sessions.put(session.getDialogID(), session);
    }

    @Override
    public void onReceiveNewSessionInfo(QBRTCSession qbSession) {
        Log.e(TAG, "onReceiveNewSessionInfo");
        saveSession(qbSession);
        BroadcastManager.getInstance(context).sendBroadcast("com.jalbenia.action.receiveSessionInfo",qbSession.getDialogID());
    }

    @Override
    public void onReceiveNewSession(QBRTCSession session) {
        Log.d(TAG,"onReceiveNewSession to WebRtcSessionManager");
        if (session == null) {
            Log.d(TAG, "onReceiveNewSession == null");
            return;
        }
        // The first session that arrives while none is active becomes current immediately, before
        // its dialog is resolved.
        if (currentSession == null) {
            Log.d(TAG, "currentSession == null");
            setCurrentSession(session);
            String dialogId = session.getDialogID();
            QbDialogDbManager dialogDbManager = QbDialogDbManager.getInstance(context);
            QBChatDialog dialog = dialogDbManager.getDialogById(dialogId);
            if (dialog == null) {
                QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
                requestBuilder.setLimit(100);
                DialogManager.getDialogsById(currentSession.getDialogID(), requestBuilder, new QBEntityCallback<ArrayList<QBChatDialog>>() {

                    @Override
                    public void onSuccess(ArrayList<QBChatDialog> dialogs, Bundle bundle) {
                        if (dialogs.isEmpty()) {
                            releaseSession(session);
                            return;
                        }
                        // The dialog and its users are stored on a background thread, and the call
                        // is announced without waiting for that save.
                        SaveDataTask saveDataTask = new SaveDataTask(dialogs.get(0));
                        new Thread(saveDataTask).start();
                        callbacks.onReceiveCall();
                    }

                    @Override
                    public void onError(QBResponseException e, Bundle bundle) {
                        // On any error the call is not announced and the session is no longer current.
                        releaseSession(session);
                        if (e.getErrorCode() == 10004) {
                            UserManager.logout(context.getApplicationContext(), TAG);
                        }
                    }
                });
            } else {
                callbacks.onReceiveCall();
            }
        } else if (!currentSession.getSessionID().equals(session.getSessionID())) {
            // A repeat delivery of the current session is ignored; any different session is
            // rejected with no extra data.
            Log.d(TAG, "currentSession = " + currentSession.getSessionID());
            session.rejectCall((Map) null);
        }

    }

    class SaveDataTask implements Runnable {

        private QBChatDialog dialog;

        public SaveDataTask(QBChatDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            QbDialogDbManager.getInstance(context).saveDialog(dialog);

            // Each occupant is saved as a user and gets a nickname row tied to this dialog.
            for (QBUser user : dialog.getOccupantUsers()) {
                QbUsersDbManager.getInstance(context).saveUser(user);
                NickNameDbHelper.getInstance(context).insertNickName(dialog.getDialogId(), user.getId(), user.getNickName());
            }
        }
    }

    @Override
    public void onSessionClosed(QBRTCSession session) {
        Log.d(TAG, "onSessionClosed WebRtcSessionManager");
        // Only the current session clears the active call; closing any other session leaves it
        // unchanged.
        if (session.isSameSession(getCurrentSession())) {
            setCurrentSession(null);
        }
    }

    public boolean isConversation() {
        return currentSession != null;
    }

    private void releaseSession(QBRTCSession session) {
        // Compares by reference, so it clears only if the lookup's session is still the current
        // one.
        if (currentSession == session) {
            setCurrentSession(null);
        }
    }

    public void addWeMeetingRtcManagerCallbacks(WeMeetingRtcManagerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void removeWeMeetingRtcManagerCallbacks(WeMeetingRtcManagerCallbacks callbacks) {
        // Clears whatever callbacks are registered, regardless of the argument passed.
        this.callbacks = null;
    }
}
