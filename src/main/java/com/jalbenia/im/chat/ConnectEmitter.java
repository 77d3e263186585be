/*
 * Runs on each socket connect event. It starts the call service for currentUser, sets up the call
 * client without a camera, and tells every connection listener onConnectSuccess. It then
 * authenticates again if a user is known. Because of this order, listeners hear of the connection
 * before the authenticate request goes out, and AuthenticateAck's outcome reaches them afterwards.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.log.LogUtils;
import com.jalbenia.im.core.WMClient;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;
import com.jalbenia.im.videochat.webrtc.WebRtcSessionManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.socket.emitter.Emitter;

import java.util.Iterator;

import org.json.JSONException;

class ConnectEmitter implements Emitter.Listener {
  final QBChatService service;

  ConnectEmitter(QBChatService service) {
    this.service = service;
  }
  
  @Override
  public void call(Object... args) {
    // This happens on every connect event, reconnects included, with whatever currentUser holds at
    // that moment.
    WeMeetingRTCManager.getInstance().startCallService(this.service.currentUser);
    // The socket is connected here, so the call client gets its signaling manager at once.
    WeMeetingRTCManager.getInstance().initQBRTCClientWithOutCamera(WebRtcSessionManager.getInstance(WMClient.getInstance().getContext()));
    Iterator localIterator = this.service.connectionListeners.iterator();
    while (localIterator.hasNext()) {
      SocketConnectionListener connectionListener = (SocketConnectionListener)localIterator.next();
      connectionListener.onConnectSuccess();
    }
    LogUtils.e("SOCKET ", "connect");
    try
    {
      if (false) {
        throw (JSONException) null;
      }
      // Re-authenticate after the socket (re)connects when a user is already known
      if (this.service.currentUser != null) {
        this.service.authenticate();
      }
    }
    catch (JSONException e1)
    {
      ThrowableExtension.printStackTrace(e1);
    }
  }
}
