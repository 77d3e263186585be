package com.jalbenia.im.videochat.webrtc;

import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCClientListener;

/**
 * Keeps the manager's cached session in step with WebRtcSessionManager, which has dropped a
 * closed session by the time the client listeners hear of it.
 */
class RTCManagerClientListener implements QBRTCClientListener {
    final WeMeetingRTCManager manager;

    RTCManagerClientListener(WeMeetingRTCManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSessionClosed(QBRTCSession session) {
        manager.getCurrentSession();
    }
}
