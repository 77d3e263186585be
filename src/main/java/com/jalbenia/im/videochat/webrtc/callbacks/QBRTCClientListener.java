package com.jalbenia.im.videochat.webrtc.callbacks;

import com.jalbenia.im.videochat.webrtc.QBRTCSession;

/**
 * Client-level events: told after a session has closed and every session callback has heard it.
 */
public interface QBRTCClientListener {

    void onSessionClosed(QBRTCSession session);
}
