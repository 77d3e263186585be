package com.jalbenia.im.videochat.webrtc.exception;

/**
 * A failure inside a call session, such as a session description that could not be made or set.
 */
public class QBRTCException extends Exception {

    public QBRTCException(String message) {
        super(message);
    }
}
