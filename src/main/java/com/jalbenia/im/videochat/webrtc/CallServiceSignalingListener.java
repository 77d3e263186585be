/*
 * Forwards signaling sessions that arrive from the remote side to the CallService's RTC client;
 * sessions created locally are left alone.
 */
package com.jalbenia.im.videochat.webrtc;

import com.jalbenia.im.chat.listeners.QBVideoChatSignalingManagerListener;

class CallServiceSignalingListener implements QBVideoChatSignalingManagerListener {
    final CallService callService;

    CallServiceSignalingListener(CallService callService) {
        this.callService = callService;
    }

    public void signalingCreated(WebRtcSession webRtcSession, boolean createdLocally) {
        if (!createdLocally) {
            // The cast requires remote sessions to be WebRtcSignaling instances.
            callService.rtcClient.addSignaling((WebRtcSignaling) webRtcSession);
        }
    }
}
