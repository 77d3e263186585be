/*
 * Callbacks for socket states: connecting, connected, failed, authenticated, plus singleSignOn.
 */
package com.jalbenia.im.chat.listeners;

public interface SocketConnectionListener {

    void onConnectSuccess();

    void onConnectFailure();

    void onAuthSuccess();

    void onConnecting();

    void singleSignOn();
}
