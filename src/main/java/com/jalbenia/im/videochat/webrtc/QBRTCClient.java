/*
 * Keeps one process-wide client that owns the WebRTC factory, a main-looper executor and a map
 * from session id to QBRTCSession. Signaling messages arrive through processSignalMessage, are
 * reposted to the executor and routed by their session id. A known session gets every command,
 * while an unknown id creates an incoming session only for CALL or SESSION_INFO, and only after
 * startProcessingCalls. Sessions send through send, which registers the target's signaling so that
 * its replies come back here. They report their end through sessionClosed or forget, which drop
 * them from the map.
 */
package com.jalbenia.im.videochat.webrtc;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.chat.QBChatService;
import com.jalbenia.im.chat.listeners.QBVideoChatSignalingListener;
import com.jalbenia.im.chat.model.TransferringMessage;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.videochat.webrtc.QBSignalingSpec.QBSignalCMD;
import com.jalbenia.im.videochat.webrtc.QBSignalingSpec.QBSignalField;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCClientListener;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSignalingCallback;
import com.jalbenia.im.videochat.webrtc.exception.QBRTCSignalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;
import org.webrtc.PeerConnectionFactory;

/**
 * Creates outgoing sessions and turns incoming signaling into sessions: a new call is announced
 * with onReceiveNewSession, or answered busy while this device is in another call. All session
 * work and every callback run on the main thread.
 */
public class QBRTCClient implements QBVideoChatSignalingListener {
    private static final String TAG = QBRTCClient.class.getSimpleName();
    private static QBRTCClient instance;

    /**
     * Every signal handler and every session timer runs on this main-looper executor, so session
     * state is touched from one thread.
     */
    final LooperExecutor executor = new LooperExecutor(Looper.getMainLooper());
    final PeerConnectionFactory factory = new PeerConnectionFactory();
    private Context context;
    private boolean processingCalls;
    /**
     * Maps session id to session. Outgoing sessions enter at creation and incoming ones at their
     * first CALL or SESSION_INFO; only forget removes them.
     */
    private final Map<String, QBRTCSession> sessions = new HashMap<>();
    /**
     * These copy-on-write sets can change while a loop over them is firing callbacks.
     */
    private final Set<WebRtcSignaling> signalings = new CopyOnWriteArraySet<>();
    private final Set<QBRTCClientSessionCallbacks> sessionCallbacks = new CopyOnWriteArraySet<>();
    private final Set<QBRTCClientListener> clientListeners = new CopyOnWriteArraySet<>();

    private QBRTCClient() {
    }

    /**
     * The application context of the first non-null context given is kept.
     */
    public static synchronized QBRTCClient getInstance(Context context) {
        if (instance == null) {
            instance = new QBRTCClient();
        }
        // Only the first non-null context is stored, as its application context; later calls
        // cannot replace it.
        if (instance.context == null && context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * A session this user calls userIds in; nothing is sent before startCall. One-to-one sessions
     * take at most QBRTCConfig's max opponents count.
     */
    public QBRTCSession createNewSessionWithOpponents(QBChatDialog dialog, List<String> userIds,
            QBRTCTypes.QBConferenceType conferenceType) {
        // With the default limit of 10, a one-to-one session with 11 users throws here; MCU
        // sessions have no count check.
        if (!conferenceType.isMcu() && userIds.size() > QBRTCConfig.getMaxOpponentsCount()) {
            throw new IllegalArgumentException("Too many opponents for a one-to-one call: " + userIds.size());
        }
        // The dialog type travels as its numeric code in string form, or as null when the dialog
        // has none.
        String dialogType = dialog.getType() == null ? null : String.valueOf(dialog.getType().getCode());
        QBRTCSessionDescription description = new QBRTCSessionDescription(dialog.getDialogId(), dialogType,
                currentUserId(), new ArrayList<>(userIds), conferenceType);
        description.setQbDialog(dialog);
        QBRTCSession session = new QBRTCSession(this, description, currentUserId(), false);
        // Registering the session now lets signals carrying its id reach processSignal once
        // startCall begins sending.
        sessions.put(session.getSessionID(), session);
        return session;
    }

    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks callbacks) {
        sessionCallbacks.add(callbacks);
    }

    public void removeSessionCallbacksListener(QBRTCClientSessionCallbacks callbacks) {
        sessionCallbacks.remove(callbacks);
    }

    public void addClientListener(QBRTCClientListener listener) {
        clientListeners.add(listener);
    }

    /**
     * Until this is called, incoming calls are ignored.
     */
    public void startProcessingCalls() {
        processingCalls = true;
    }

    /**
     * Listens to the messages of a participant's signaling; adding it again changes nothing.
     */
    public void addSignaling(WebRtcSignaling signaling) {
        // The set's add result guards registration, so the client listens only once per signaling,
        // however often sessions send through it.
        if (signalings.add(signaling)) {
            signaling.addSignalingListener(this);
        }
    }

    @Override
    public void processSignalMessage(WebRtcSession signaling, final TransferringMessage message) {
        // Handling the message on the executor keeps all session work on the main thread.
        executor.execute(() -> onSignal(message.getSenderId(), message.getMessageContent()));
    }

    private void onSignal(String senderId, JSONObject data) {
        if (data == null) {
            return;
        }
        if (QBRTCConfig.isDebugEnabled()) {
            Log.d(TAG, "Signal from " + senderId + ": " + data);
        }
        QBSignalCMD cmd = QBSignalCMD.parse(data.optString(QBSignalField.SIGNAL_TYPE.getValue()));
        QBRTCSession session = sessions.get(data.optString(QBSignalField.SESSION_ID.getValue()));
        if (cmd == null) {
            return;
        }
        // A known session gets every command, even while processingCalls is off.
        if (session != null) {
            session.processSignal(senderId, cmd, data);
            return;
        }
        // An unknown session id becomes a session only for CALL or SESSION_INFO, and only after
        // startProcessingCalls; any other signal for an unknown id is dropped.
        if (!processingCalls || (cmd != QBSignalCMD.CALL && cmd != QBSignalCMD.SESSION_INFO)) {
            return;
        }
        // describe returns null for an unknown conference type, and such a message makes no
        // session.
        QBRTCSessionDescription description = QBRTCSession.describe(data);
        if (description == null) {
            return;
        }
        // Stored before receiveCall so that later signals for this id reach it; this is also why
        // receiveCall must skip it when looking for other calls.
        final QBRTCSession newSession = new QBRTCSession(this, description, currentUserId(), true);
        sessions.put(newSession.getSessionID(), newSession);
        if (cmd == QBSignalCMD.CALL) {
            receiveCall(newSession, data);
        } else {
            // Session info only announces the call. The session stays NEW and starts ringing later
            // if its CALL arrives through processSignal.
            for (QBRTCClientSessionCallbacks callbacks : sessionCallbacks) {
                callbacks.onReceiveNewSessionInfo(newSession);
            }
        }
    }

    /**
     * Also reached from QBRTCSession.processSignal when a session first known through session info
     * gets its CALL.
     */
    void receiveCall(QBRTCSession session, JSONObject data) {
        boolean busy = false;
        // The device counts as busy when any other session is RINGING or ACTIVE; for example, a
        // call arriving during an answered one is answered busy.
        for (QBRTCSession other : sessions.values()) {
            busy |= other != session && other.isActive();
        }
        if (busy) {
            // answerBusy sends BUSY and forgets the session, so no listener hears of the call.
            session.answerBusy();
            return;
        }
        // The offer SDP is kept for acceptCall; a CALL without one passes null.
        session.ring(data.optString(QBSignalField.SDP.getValue(), null));
        for (QBRTCClientSessionCallbacks callbacks : sessionCallbacks) {
            callbacks.onReceiveNewSession(session);
        }
    }

    void send(String target, QBSignalCMD cmd, JSONObject data, QBRTCSignalingCallback callback) {
        if (QBRTCConfig.isDebugEnabled()) {
            Log.d(TAG, "Signal to " + target + ": " + data);
        }
        QBVideoChatWebRTCSignalingManager manager = QBChatService.getInstance().getSignalingManager();
        // Without a signaling manager nothing is sent, and the failure goes to the callback at
        // once.
        if (manager == null) {
            callback.onErrorSendingPacket(cmd, target, new QBRTCSignalException("Chat is not connected"));
            return;
        }
        WebRtcSignaling signaling = manager.getSignaling(target);
        if (signaling == null) {
            signaling = manager.createSignaling(target);
        }
        // Registering the target's signaling makes the target's replies reach
        // processSignalMessage.
        addSignaling(signaling);
        signaling.sendMessage(cmd, data, callback);
    }

    Set<QBRTCClientSessionCallbacks> sessionCallbacks() {
        return sessionCallbacks;
    }

    void forget(QBRTCSession session) {
        sessions.remove(session.getSessionID());
    }

    /**
     * The session leaves the map first; then both listener sets hear of the close.
     */
    void sessionClosed(QBRTCSession session) {
        forget(session);
        for (QBRTCClientSessionCallbacks callbacks : sessionCallbacks) {
            callbacks.onSessionClosed(session);
        }
        for (QBRTCClientListener listener : clientListeners) {
            listener.onSessionClosed(session);
        }
    }

    QBChatDialog findDialog(String dialogId) {
        // Without a stored context there is no database to ask, so null is returned.
        return context == null ? null : QbDialogDbManager.getInstance(context).getDialogById(dialogId);
    }

    private static String currentUserId() {
        return IMManager.getCurrentUser().getId();
    }
}
