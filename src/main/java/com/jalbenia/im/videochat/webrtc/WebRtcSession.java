/*
 * Holds one participant's id and fans each incoming signal message out to every listener
 * registered on it.
 */
package com.jalbenia.im.videochat.webrtc;

import com.jalbenia.im.chat.listeners.QBVideoChatSignalingListener;
import com.jalbenia.im.chat.model.TransferringMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The signaling exchanged with one participant: every message from that participant goes to the
 * registered listeners.
 */
public abstract class WebRtcSession {
    private final String participantId;
    /**
     * A copy-on-write set ignores a listener added twice and lets listeners be added while a
     * message is being dispatched.
     */
    private final Set<QBVideoChatSignalingListener> signalingListeners = new CopyOnWriteArraySet<>();

    WebRtcSession(String participantId) {
        this.participantId = participantId;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void addSignalingListener(QBVideoChatSignalingListener listener) {
        signalingListeners.add(listener);
    }

    /**
     * With no listeners registered, the message is dropped without notice.
     */
    void processSignalMessage(TransferringMessage message) {
        for (QBVideoChatSignalingListener listener : signalingListeners) {
            listener.processSignalMessage(this, message);
        }
    }
}
