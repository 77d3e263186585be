/*
 * Reacts to chat socket events for a CallService. After authentication it rebinds signaling on a
 * separate ReconnectThread when the chat service reports it needs reconnecting. It tracks the
 * isConnecting flag, and on a failed connection it schedules a retry.
 */
package com.jalbenia.im.videochat.webrtc;

import android.os.Message;

import com.jalbenia.im.chat.listeners.SocketConnectionListener;

class CallServiceSocketListener implements SocketConnectionListener {
    final CallService callService;

    CallServiceSocketListener(CallService callService) {
        this.callService = callService;
    }

    public void onAuthSuccess() {
        if (this.callService.chatService.needReconnect()) {
            (new ReconnectThread(this)).start();
        }
    }

    public void singleSignOn() {
    }

    public void onConnecting() {
        this.callService.isConnecting = true;
    }

    public void onConnectSuccess() {
    }

    public void onConnectFailure() {
        this.callService.isConnecting = false;
        // Message code 1 makes CallServiceHandler call connect, so each failure retries after 2000
        // ms.
        Message msg = this.callService.handler.obtainMessage();
        msg.what = 1;
        this.callService.handler.sendMessageDelayed(msg, 2000L);
    }
}
