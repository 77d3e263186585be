/*
 * Socket listener that notifies each registered SocketConnectionListener through onConnectFailure
 * and then logs connect_error. The event arguments are ignored.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.log.LogUtils;

import io.socket.emitter.Emitter;

class ConnectErrorEmitter implements  Emitter.Listener{
	private final QBChatService service;

	ConnectErrorEmitter(QBChatService service){
		this.service = service;
	}

	@Override
	public void call(Object... args) {
		for (SocketConnectionListener  listener: service.connectionListeners){
			listener.onConnectFailure();
		}
		LogUtils.e("SOCKET ", "connect_error");
	}
}
