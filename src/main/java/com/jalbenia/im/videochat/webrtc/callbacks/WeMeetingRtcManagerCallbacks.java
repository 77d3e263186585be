package com.jalbenia.im.videochat.webrtc.callbacks;

/**
 * Told when an incoming call has become the current session, so the app can show it.
 */
public interface WeMeetingRtcManagerCallbacks {

    void onReceiveCall();
}
