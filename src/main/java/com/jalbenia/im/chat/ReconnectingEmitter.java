/*
 * Socket listener that calls onConnecting on each registered SocketConnectionListener while a
 * reconnect is in progress, then logs it. Listeners get the same signal as for a first connect
 * attempt.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.log.LogUtils;

import io.socket.emitter.Emitter;

class ReconnectingEmitter implements  Emitter.Listener{
	private final QBChatService service;

	ReconnectingEmitter(QBChatService service){
		this.service = service;
	}

	@Override
	public void call(Object... args) {
		for (SocketConnectionListener  listener: service.connectionListeners){
			listener.onConnecting();
		}
		LogUtils.e("SOCKET ", "reconnecting");
	}
}
