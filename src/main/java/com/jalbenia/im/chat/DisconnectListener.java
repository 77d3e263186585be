/*
 * Socket listener for the disconnect event. It calls onConnectFailure on each listener in the
 * service's connectionListeners, then logs the first event argument.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.log.LogUtils;

import io.socket.emitter.Emitter;

class DisconnectListener implements Emitter.Listener {

    final QBChatService service;

    DisconnectListener(QBChatService service) {
        this.service = service;
    }

    @Override
    public void call(Object... objects) {
        for (SocketConnectionListener connectionListener : service.connectionListeners) {
            connectionListener.onConnectFailure();
        }
        // Runs after the listeners are told. An event with no arguments throws here.
        LogUtils.e("SOCKET ", "disconnect == " + objects[0].toString());
    }
}
