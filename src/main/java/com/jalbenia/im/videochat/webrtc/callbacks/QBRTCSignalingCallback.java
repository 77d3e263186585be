package com.jalbenia.im.videochat.webrtc.callbacks;

import com.jalbenia.im.videochat.webrtc.QBSignalingSpec;
import com.jalbenia.im.videochat.webrtc.exception.QBRTCSignalException;

/**
 * Outcome of each signaling packet a session sends; userId is the packet's target.
 */
public interface QBRTCSignalingCallback {

    void onSuccessSendingPacket(QBSignalingSpec.QBSignalCMD signalCMD, String userId);

    void onErrorSendingPacket(QBSignalingSpec.QBSignalCMD signalCMD, String userId, QBRTCSignalException exception);
}
