/*
 * Socket listener that calls onConnectSuccess on each registered SocketConnectionListener after a
 * reconnect, then logs it. To those listeners a reconnect looks the same as a successful connect.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.log.LogUtils;

import io.socket.emitter.Emitter;

class ReconnectedEmitter implements  Emitter.Listener{
	private final QBChatService service;

	ReconnectedEmitter(QBChatService service){
		this.service = service;
	}

	@Override
	public void call(Object... args) {
		for (SocketConnectionListener  listener: service.connectionListeners){
			listener.onConnectSuccess();
		}
		LogUtils.e("SOCKET ", "reconnect");
	}
}
