/*
 * Passes each signaling that a remote participant's message opened to manager.client, and ignores
 * signaling this device opened itself.
 */
package com.jalbenia.im.videochat.webrtc;

import com.jalbenia.im.chat.listeners.QBVideoChatSignalingManagerListener;

/**
 * Hands signaling opened by a remote participant to the manager's client.
 */
class RTCManagerSignalingListener implements QBVideoChatSignalingManagerListener {
    final WeMeetingRTCManager manager;

    RTCManagerSignalingListener(WeMeetingRTCManager manager) {
        this.manager = manager;
    }

    @Override
    public void signalingCreated(WebRtcSession session, boolean createdLocally) {
        if (!createdLocally) {
            // The cast relies on the signaling manager creating only WebRtcSignaling instances.
            manager.client.addSignaling((WebRtcSignaling) session);
        }
    }
}
