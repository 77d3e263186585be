/*
 * A socket event handler that fans a reconnect error out to the service's shared
 * connectionListeners, calling onConnectFailure on each, and logs only after every listener has
 * run.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.log.LogUtils;

import io.socket.emitter.Emitter;

import java.util.Iterator;

/**
 * Reports a failed reconnect attempt to all connection listeners.
 */
class ReconnectErrorEmitter implements Emitter.Listener {
  final QBChatService service;

  ReconnectErrorEmitter(QBChatService service) {
    this.service = service;
  }
  
  @Override
  public void call(Object... args) {
    // The service's own collection is walked here, so an empty one means only the log runs; the
    // event args are never read.
    Iterator localIterator = this.service.connectionListeners.iterator();
    while (localIterator.hasNext()) {
      SocketConnectionListener connectionListener = (SocketConnectionListener)localIterator.next();
      connectionListener.onConnectFailure();
    }
    LogUtils.e("SOCKET ", "reconnect_error");
  }
}
