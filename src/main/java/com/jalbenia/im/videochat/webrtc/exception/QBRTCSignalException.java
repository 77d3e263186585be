package com.jalbenia.im.videochat.webrtc.exception;

/**
 * A signaling packet that could not be sent or that the server refused.
 */
public class QBRTCSignalException extends QBRTCException {

    public QBRTCSignalException(String message) {
        super(message);
    }
}
