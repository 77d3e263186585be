package com.jalbenia.im.videochat.webrtc.callbacks;

import com.jalbenia.im.contacts.model.QBUser;

import java.util.ArrayList;

/**
 * Connection state of the current call, as the open call screen shows it.
 */
public interface CurrentCallStateCallback {

    void onCallConnecting();

    void onCallStarted();

    void onCallStopped();

    void onDisconnectedFromUser(String userId);

    void onConnectionFailedWithUser(String userId);

    void onOpponentsListUpdated(ArrayList<QBUser> newUsers);
}
