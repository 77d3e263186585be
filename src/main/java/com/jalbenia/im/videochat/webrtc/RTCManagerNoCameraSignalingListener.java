package com.jalbenia.im.videochat.webrtc;

/**
 * The signaling listener registered at login, before any call screen exists; it does the same.
 */
class RTCManagerNoCameraSignalingListener extends RTCManagerSignalingListener {

    RTCManagerNoCameraSignalingListener(WeMeetingRTCManager manager) {
        super(manager);
    }
}
