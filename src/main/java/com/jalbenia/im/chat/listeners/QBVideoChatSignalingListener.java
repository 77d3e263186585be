/*
 * Receives a signalling message, as a TransferringMessage, together with the WebRtcSession it
 * belongs to.
 */
package com.jalbenia.im.chat.listeners;

import com.jalbenia.im.chat.model.TransferringMessage;
import com.jalbenia.im.videochat.webrtc.WebRtcSession;

public interface QBVideoChatSignalingListener {

    void processSignalMessage(WebRtcSession webRtcSession, TransferringMessage transferringMessage);
}
