/*
 * Thread that calls bindSignaling on the CallService reached through the given socket listener,
 * off the caller's thread.
 */
package com.jalbenia.im.videochat.webrtc;

class ReconnectThread extends Thread {
    final CallServiceSocketListener socketListener;

    ReconnectThread(CallServiceSocketListener socketListener) {
        this.socketListener = socketListener;
    }

    @Override
    public void run() {
        socketListener.callService.bindSignaling();
    }
}
