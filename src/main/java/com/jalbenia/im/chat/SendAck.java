/*
 * Handles the ack for a first send attempt. On success it interrupts timeThread, drops the pending
 * id, and gives the message the server's id, state SUCCESS and, except for type 4, the server's
 * send time before calling onSendSuccess. An error reply with code 50001 or 31102 fails at once.
 * Any other error starts a retry through retrySend with a count of 0.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.listeners.MessageSendListener;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.model.QBMessageState;
import com.jalbenia.im.log.LogUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.socket.client.Ack;

import org.json.JSONException;
import org.json.JSONObject;

class SendAck implements Ack {
  final QBChatService service;
  final String msgType;
  final JSONObject msgData;
  final String targetDialog;
  final Thread timeThread;
  final QBChatMessage qbChatMessage;
  final MessageSendListener sendListener;

  SendAck(QBChatService service, String msgType, JSONObject msgData, String targetDialog, Thread timeThread, QBChatMessage qbChatMessage, MessageSendListener sendListener) {
    this.service = service;
    this.msgType = msgType;
    this.msgData = msgData;
    this.targetDialog = targetDialog;
    this.timeThread = timeThread;
    this.qbChatMessage = qbChatMessage;
    this.sendListener = sendListener;
  }
  
  @Override
  public void call(Object... args) {
    
      JSONObject result = (JSONObject)args[0];
      LogUtils.e("emit=========", result.toString());
      try
      {
        if (result.get("msgType").equals("error"))
        {
          // This local msgData shadows the field; retrySend receives the field, which holds the
          // outgoing payload.
          JSONObject msgData = result.optJSONObject("msgData");
          if ((msgData.optInt("errorCode") == 50001) || (msgData.optInt("errorCode") == 31102))
          {
            timeThread.interrupt();
            qbChatMessage.setSendState(QBMessageState.FAILURE);
            sendListener.onSendFailure(result, qbChatMessage, targetDialog);
          }
          else
          {
            // timeThread is not interrupted on this path, so it keeps running while the retry is
            // under way.
            service.retrySend(0, msgType, this.msgData, targetDialog, timeThread, qbChatMessage, sendListener);
          }
        }
        else
        {
          timeThread.interrupt();
          // The message's own pending id, before it takes the server's.
          String msgId = qbChatMessage.getId();
          // Unlike RetrySendAck, the pending id is removed only on success; after an error it
          // stays in pendingMessageIds.
          service.pendingMessageIds.remove(msgId);
          QBChatMessage qbChatMessageRead = service.parseChatMessage(result);
          qbChatMessage.setId(qbChatMessageRead.getId());
          qbChatMessage.setSendState(QBMessageState.SUCCESS);
          if (qbChatMessage.getType() != 4) {
            qbChatMessage.setDateSent(qbChatMessageRead.getDateSent());
          }
          sendListener.onSendSuccess(msgId, msgType, qbChatMessage, qbChatMessage.getDialogId());
        }
      }
      catch (JSONException e1)
      {
        ThrowableExtension.printStackTrace(e1);
      }
    }
}
