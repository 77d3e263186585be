package com.jalbenia.im.videochat.webrtc.callbacks;

import com.jalbenia.im.videochat.webrtc.QBRTCSession;

import java.util.Map;

/**
 * Session events that the client reports to everyone registered with
 * QBRTCClient.addSessionCallbacksListener. userId is the user the event is about; userInfo is the
 * map the other side sent with its signal (empty when it sent none).
 */
public interface QBRTCClientSessionCallbacks {

    /** An incoming call that this device has not answered yet. */
    void onReceiveNewSession(QBRTCSession session);

    /** A call running in a dialog, reported so that this user may join it later. */
    void onReceiveNewSessionInfo(QBRTCSession session);

    /** The answer time ran out before userId answered this device's call. */
    void onUserNotAnswer(QBRTCSession session, String userId);

    /** This device took no action on an incoming call within the answer time. */
    void onUserNoActions(QBRTCSession session, String userId);

    void onCallRejectByUser(QBRTCSession session, String userId, Map<String, String> userInfo);

    default void onCallAcceptByUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
    }

    void onReceiveHangUpFromUser(QBRTCSession session, String userId, Map<String, String> userInfo);

    void onReceiveJoin(QBRTCSession session, String userId, Map<String, String> userInfo);

    /** userId invited the users in session.getNewOpponents(). */
    void onReceiveInformFromUser(QBRTCSession session, String userId, Map<String, String> userInfo);

    void onReceiveBusyFromUser(QBRTCSession session, String userId, Map<String, String> userInfo);

    /** userId is connected and in the call; call time counts from here. */
    void onStartCountFromUser(QBRTCSession session, String userId, Map<String, String> userInfo);

    /** userId did not answer in time; when it is this device's user, its incoming call is over. */
    void onReceiveOutTimeFromUser(QBRTCSession session, String userId, Map<String, String> userInfo);

    void onSessionClosed(QBRTCSession session);

    void onSessionStartClose(QBRTCSession session);
}
