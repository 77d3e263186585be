/*
 * Socket listener for a connect timeout. Registered listeners receive the same onConnectFailure as
 * for a connect error; only the log line differs. The event arguments are ignored.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.log.LogUtils;

import io.socket.emitter.Emitter;

class ConnectTimeoutEmitter implements  Emitter.Listener{
	private final QBChatService service;

	ConnectTimeoutEmitter(QBChatService service){
		this.service = service;
	}

	@Override
	public void call(Object... args) {
		for (SocketConnectionListener  listener: service.connectionListeners){
			listener.onConnectFailure();
		}
		LogUtils.e("SOCKET ", "connect_timeout");
	}
}
