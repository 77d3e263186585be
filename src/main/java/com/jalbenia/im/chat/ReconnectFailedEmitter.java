/*
 * A socket event handler for the final reconnect failure. It calls onConnectFailure on each entry
 * of the service's shared connectionListeners, the same callback the reconnect-error handler uses,
 * so a listener cannot tell the two events apart.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.log.LogUtils;

import io.socket.emitter.Emitter;

import java.util.Iterator;

/**
 * Reports a final reconnect failure to every connection listener, then logs reconnect_failed.
 */
class ReconnectFailedEmitter implements Emitter.Listener {
  final QBChatService service;

  ReconnectFailedEmitter(QBChatService service) {
    this.service = service;
  }
  
  @Override
  public void call(Object... args) {
    // With no listeners registered, only the log line runs; the event arguments are ignored.
    Iterator localIterator = service.connectionListeners.iterator();
    while (localIterator.hasNext())
    {
      SocketConnectionListener connectionListener = (SocketConnectionListener)localIterator.next();
      connectionListener.onConnectFailure();
    }
    LogUtils.e("SOCKET ", "reconnect_failed");
  }
}
