/*
 * Notified of a new WebRtcSession, with a flag telling whether it was created locally.
 */
package com.jalbenia.im.chat.listeners;

import com.jalbenia.im.videochat.webrtc.WebRtcSession;

public interface QBVideoChatSignalingManagerListener {

    void signalingCreated(WebRtcSession session, boolean createdLocally);
}
