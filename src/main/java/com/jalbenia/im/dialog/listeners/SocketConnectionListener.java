/*
 * No-argument callbacks for connection stages: connecting, connected, failed, authenticated, and
 * single sign-on.
 */
package com.jalbenia.im.dialog.listeners;

public interface SocketConnectionListener {

    public void onAuthSuccess();

    public void onConnecting();

    public void onConnectSuccess();

    public void singleSignOn();

    public void onConnectFailure();

}
