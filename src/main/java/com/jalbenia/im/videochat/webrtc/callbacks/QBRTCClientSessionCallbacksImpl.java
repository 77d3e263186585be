/*
 * Every method is empty, so a subclass overrides only the events it handles and gets a no-op for
 * the rest. Because the class implements the full interface, adding a method to
 * QBRTCClientSessionCallbacks without a default needs a matching empty override here.
 */
package com.jalbenia.im.videochat.webrtc.callbacks;

import com.jalbenia.im.videochat.webrtc.QBRTCSession;

import java.util.Map;

/**
 * Empty implementation, so a listener overrides only the events it needs.
 */
public class QBRTCClientSessionCallbacksImpl implements QBRTCClientSessionCallbacks {

    @Override
    public void onReceiveNewSession(QBRTCSession session) {
    }

    @Override
    public void onReceiveNewSessionInfo(QBRTCSession session) {
    }

    @Override
    public void onUserNotAnswer(QBRTCSession session, String userId) {
    }

    @Override
    public void onUserNoActions(QBRTCSession session, String userId) {
    }

    @Override
    public void onCallRejectByUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
    }

    /**
     * The interface already gives this method an empty default, so this override changes nothing.
     */
    @Override
    public void onCallAcceptByUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
    }

    @Override
    public void onReceiveHangUpFromUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
    }

    @Override
    public void onReceiveJoin(QBRTCSession session, String userId, Map<String, String> userInfo) {
    }

    @Override
    public void onReceiveInformFromUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
    }

    @Override
    public void onReceiveBusyFromUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
    }

    @Override
    public void onStartCountFromUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
    }

    @Override
    public void onReceiveOutTimeFromUser(QBRTCSession session, String userId, Map<String, String> userInfo) {
    }

    /**
     * Empty here; a subclass that tracks the current call usually overrides both
     * onSessionStartClose and onSessionClosed.
     */
    @Override
    public void onSessionClosed(QBRTCSession session) {
    }

    @Override
    public void onSessionStartClose(QBRTCSession session) {
    }
}
