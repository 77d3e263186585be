/*
 * Handles the server's reply to authentication: the first ack argument is read as a JSON object,
 * and every listener in the service's connectionListeners is told either singleSignOn or
 * onAuthSuccess.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.log.LogUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.socket.client.Ack;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class AuthenticateAck implements Ack {
  final QBChatService service;

  AuthenticateAck(QBChatService service) {
    this.service = service;
  }
  
  @Override
  public void call(Object... args)
  {
    LogUtils.w("SOCKET ", "auth ack = " + args[0]);
    JSONObject result = (JSONObject)args[0];
    try
    {
      // Only an error reply whose errorCode is 400 triggers singleSignOn; any other reply,
      // including errors with other codes, is reported as success. A missing msgType, or a missing
      // errorCode on an error reply, throws here before any listener runs.
      if (("error".equals(result.get("msgType"))) && (result.optJSONObject("msgData").getInt("errorCode") == 400))
      {
        Iterator localIterator = this.service.connectionListeners.iterator();
        while (localIterator.hasNext())
        {
          SocketConnectionListener connectionListener = (SocketConnectionListener)localIterator.next();
          connectionListener.singleSignOn();
        }
      }
      else
      {
        Iterator localIterator = this.service.connectionListeners.iterator();
        while (localIterator.hasNext())
        {
          SocketConnectionListener connectionListener = (SocketConnectionListener)localIterator.next();
          connectionListener.onAuthSuccess();
        }
      }
    }
    catch (JSONException e) {
      ThrowableExtension.printStackTrace(e);
    }
  }
}
