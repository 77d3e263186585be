/*
 * Creates one manager per chat socket and, through it, one WebRtcSignaling per participant id.
 * Every outgoing packet goes through send, which wraps msgData in an easyrtcMsg packet, emits it,
 * and turns the server's ack into a success or error report. All callers of getInstanceFor for the
 * same socket share one manager, so they also share its signalings map and listener set. A
 * listener has to be added before a participant's signaling is created to hear of it, since
 * signalingCreated fires only once per participant id.
 */
package com.jalbenia.im.videochat.webrtc;

import android.os.Looper;

import com.jalbenia.im.chat.SocketHolder;
import com.jalbenia.im.chat.listeners.QBVideoChatSignalingManagerListener;
import com.jalbenia.im.chat.listeners.SignalSendListener;
import com.jalbenia.im.chat.model.TransferringMessage;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSignalingCallback;
import com.jalbenia.im.videochat.webrtc.exception.QBRTCSignalException;

import io.socket.client.Ack;
import io.socket.client.Socket;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One per chat socket: keeps a WebRtcSignaling per participant, tells its listeners of each new
 * one, and sends signaling packets (format in QBSignalingSpec).
 */
public class QBVideoChatWebRTCSignalingManager extends SocketHolder {
    /**
     * Weakly keyed by socket; a WeakHashMap is not thread-safe, so it is only read and written
     * inside the synchronized getInstanceFor.
     */
    private static final Map<Socket, QBVideoChatWebRTCSignalingManager> managers = new WeakHashMap<>();

    /**
     * Keyed by participant id; a concurrent map because remote messages and local calls may create
     * signalings from different threads.
     */
    private final Map<String, WebRtcSignaling> signalings = new ConcurrentHashMap<>();
    private final Set<QBVideoChatSignalingManagerListener> listeners = new CopyOnWriteArraySet<>();
    private final LooperExecutor mainExecutor = new LooperExecutor(Looper.getMainLooper());
    /**
     * Volatile because it may be set on one thread and read on the main thread in report.
     */
    private volatile SignalSendListener signalSendListener;

    private QBVideoChatWebRTCSignalingManager(Socket socket) {
        super(socket);
    }

    public static synchronized QBVideoChatWebRTCSignalingManager getInstanceFor(Socket socket) {
        QBVideoChatWebRTCSignalingManager manager = managers.get(socket);
        if (manager == null) {
            manager = new QBVideoChatWebRTCSignalingManager(socket);
            managers.put(socket, manager);
        }
        return manager;
    }

    /**
     * Null until createSignaling has run for this participant id.
     */
    public WebRtcSignaling getSignaling(String participantId) {
        return signalings.get(participantId);
    }

    /**
     * Signaling opened by the first message of a remote participant.
     */
    public WebRtcSignaling createSignaling(TransferringMessage message) {
        // Keyed by the sender id; a second message from the same sender gets the existing
        // signaling, and listeners are not told again.
        return create(message.getSenderId(), false);
    }

    /**
     * Signaling this device opens towards participantId.
     */
    WebRtcSignaling createSignaling(String participantId) {
        return create(participantId, true);
    }

    /**
     * The new instance is built before the check and discarded if another thread stored one first;
     * putIfAbsent makes sure only the stored instance is announced.
     */
    private WebRtcSignaling create(String participantId, boolean createdLocally) {
        WebRtcSignaling signaling = new WebRtcSignaling(this, participantId);
        WebRtcSignaling existing = signalings.putIfAbsent(participantId, signaling);
        if (existing != null) {
            return existing;
        }
        for (QBVideoChatSignalingManagerListener listener : listeners) {
            listener.signalingCreated(signaling, createdLocally);
        }
        return signaling;
    }

    public void deliverMessage(WebRtcSignaling signaling, TransferringMessage message) {
        signaling.processSignalMessage(message);
    }

    public void addSignalingManagerListener(QBVideoChatSignalingManagerListener listener) {
        listeners.add(listener);
    }

    /**
     * Told, besides the sender's callback, of each packet the server refuses or that cannot be sent.
     */
    public void setSignalSendListener(SignalSendListener listener) {
        signalSendListener = listener;
    }

    void send(final String target, final QBSignalingSpec.QBSignalCMD cmd, JSONObject msgData,
            final QBRTCSignalingCallback callback) {
        JSONObject packet = new JSONObject();
        try {
            packet.put("msgType", "signaling");
            packet.put("targetEasyrtcid", target);
            packet.put("msgData", msgData);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Socket socket = getSocket();
        // With no socket nothing is emitted, and the failure goes down the same path as a server
        // refusal.
        if (socket == null) {
            report(cmd, target, "No chat socket", callback);
            return;
        }
        socket.emit("easyrtcMsg", new Object[]{packet}, new Ack() {
            @Override
            public void call(Object... args) {
                JSONObject reply = args.length > 0 ? toJson(args[0]) : null;
                // Only a reply whose msgType is "error" counts as a refusal; a missing, non-JSON
                // or unparseable reply counts as accepted. For example, {msgType:"error",
                // msgData:{errorCode:...}} is reported as "Refused by server: {errorCode:...}".
                boolean refused = reply != null && "error".equals(reply.optString("msgType"));
                report(cmd, target, refused ? "Refused by server: " + reply.opt("msgData") : null, callback);
            }
        });
    }

    /**
     * A null error means success. Every outcome is posted to the main-looper executor, and on
     * failure the shared signalSendListener hears before the sender's callback, which must not be
     * null.
     */
    private void report(final QBSignalingSpec.QBSignalCMD cmd, final String target, final String error,
            final QBRTCSignalingCallback callback) {
        mainExecutor.execute(() -> {
            if (error == null) {
                callback.onSuccessSendingPacket(cmd, target);
                return;
            }
            if (signalSendListener != null) {
                signalSendListener.onSendFailure();
            }
            callback.onErrorSendingPacket(cmd, target, new QBRTCSignalException(error));
        });
    }

    /**
     * A JSONObject is returned as is and a String is parsed; any other type, or text that is not a
     * JSON object, gives null.
     */
    private static JSONObject toJson(Object reply) {
        if (reply instanceof JSONObject) {
            return (JSONObject) reply;
        }
        try {
            return reply instanceof String ? new JSONObject((String) reply) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
