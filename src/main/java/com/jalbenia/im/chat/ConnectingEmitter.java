/*
 * Socket listener that tells each registered SocketConnectionListener the socket is connecting,
 * then logs it. The event arguments are ignored.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.log.LogUtils;

import io.socket.emitter.Emitter;

class ConnectingEmitter implements  Emitter.Listener{
	private final QBChatService service;

	ConnectingEmitter(QBChatService service){
		this.service = service;
	}

	@Override
	public void call(Object... args) {
		for (SocketConnectionListener  listener: service.connectionListeners){
			listener.onConnecting();
		}
		LogUtils.e("SOCKET ", "connecting");
	}
}
