/*
 * These are fewer events than the client session callbacks, and some come without the sender's
 * userInfo.
 */
package com.jalbenia.im.videochat.webrtc.callbacks;

import com.jalbenia.im.videochat.webrtc.QBRTCSession;

import java.util.Map;

/**
 * Participant events as the calling service passes them on to the open call screen.
 */
public interface QBRTCSessionUserCallback {

    void onUserBusy(QBRTCSession session, String userId);

    void onUserOutTime(QBRTCSession session, String userId);

    void onReceiveStartCount(QBRTCSession session, String userId);

    void onUserNotAnswer(QBRTCSession session, String userId);

    void onCallRejectByUser(QBRTCSession session, String userId, Map<String, String> userInfo);

    void onCallAcceptByUser(QBRTCSession session, String userId, Map<String, String> userInfo);

    /**
     * Unlike the client session callbacks, hang-up, inform and join do not carry userInfo here.
     */
    void onReceiveHangUpFromUser(QBRTCSession session, String userId);

    void onReceiveInformFromUser(QBRTCSession session, String userId);

    void onReceiveJoin(QBRTCSession session, String userId);
}
