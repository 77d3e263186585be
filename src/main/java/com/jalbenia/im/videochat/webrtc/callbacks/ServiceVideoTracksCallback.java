package com.jalbenia.im.videochat.webrtc.callbacks;

/**
 * The video tracks as the calling service passes them on to the open call screen.
 */
public interface ServiceVideoTracksCallback extends QBRTCClientVideoTracksCallbacks {
}
