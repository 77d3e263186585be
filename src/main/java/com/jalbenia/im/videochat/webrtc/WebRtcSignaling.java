package com.jalbenia.im.videochat.webrtc;

import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSignalingCallback;

import org.json.JSONObject;

/**
 * Signaling with one participant over the chat socket of its manager.
 */
public class WebRtcSignaling extends WebRtcSession {
    private final QBVideoChatWebRTCSignalingManager manager;

    WebRtcSignaling(QBVideoChatWebRTCSignalingManager manager, String participantId) {
        super(participantId);
        this.manager = manager;
    }

    /**
     * The outcome reaches callback on the main thread.
     */
    void sendMessage(QBSignalingSpec.QBSignalCMD cmd, JSONObject msgData, QBRTCSignalingCallback callback) {
        manager.send(getParticipantId(), cmd, msgData, callback);
    }
}
