package com.jalbenia.im.videochat.webrtc.model;

/**
 * States of the media connection with one peer.
 */
public enum PeerChannelState {
    NEW,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    FAILED,
    CLOSED
}
