package com.jalbenia.im.videochat.webrtc.callbacks;

import com.jalbenia.im.videochat.webrtc.QBRTCSession;
import com.jalbenia.im.videochat.webrtc.exception.QBRTCException;

/**
 * Media connection events of one session, per peer. In a group call the peer is "kurento".
 */
public interface QBRTCSessionConnectionCallbacks {

    void onStartConnectToUser(QBRTCSession session, String userId);

    void onConnectedToUser(QBRTCSession session, String userId);

    void onConnectionClosedForUser(QBRTCSession session, String userId);

    void onDisconnectedFromUser(QBRTCSession session, String userId);

    /** The peer stayed disconnected for QBRTCConfig's disconnect time and was dropped. */
    void onDisconnectedTimeoutFromUser(QBRTCSession session, String userId);

    void onConnectionFailedWithUser(QBRTCSession session, String userId);

    void onError(QBRTCSession session, QBRTCException exception);
}
