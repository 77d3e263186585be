/*
 * Handles the ack for a resent message and drives the retry loop. It drops the message's pending
 * id. On an error reply it either gives up or calls retrySend again. On success it copies the
 * server's id and send time onto the message. Both final outcomes interrupt timeThread, but a
 * retry leaves it running. finalRetryCount is the attempt number of this ack and is passed back to
 * retrySend as is.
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

class RetrySendAck implements Ack {
  final QBChatService service;
  final int finalRetryCount;
  final String msgType;
  final JSONObject msgData;
  final String targetDialog;
  final Thread timeThread;
  final QBChatMessage qbChatMessage;
  final MessageSendListener sendListener;

  RetrySendAck(QBChatService service, int finalRetryCount, String msgType, JSONObject msgData, String targetDialog, Thread timeThread, QBChatMessage qbChatMessage, MessageSendListener sendListener) {
    this.service = service;
    this.finalRetryCount = finalRetryCount;
    this.msgType = msgType;
    this.msgData = msgData;
    this.targetDialog = targetDialog;
    this.timeThread = timeThread;
    this.qbChatMessage = qbChatMessage;
    this.sendListener = sendListener;
  }
  
  @Override
  public void call(Object... args) {
    
      // The message's own pending id, before it takes the server's.
      String msgId = qbChatMessage.getId();
      // The id is removed before the reply is examined, so it is removed whatever the outcome.
      service.pendingMessageIds.remove(msgId);
      JSONObject result = (JSONObject)args[0];
      LogUtils.e("emit=========", result.toString());
      LogUtils.e("emit=========", "retry----" + finalRetryCount);
      try
      {
        if (result.get("msgType").equals("error"))
        {
          JSONObject msgData = result.optJSONObject("msgData");
          // Give up on fatal error codes or after three attempts
          if ((msgData.optInt("errorCode") == 50001) || (msgData.optInt("errorCode") == 31102) || (finalRetryCount >= 3))
          {
            timeThread.interrupt();
            qbChatMessage.setSendState(QBMessageState.FAILURE);
            sendListener.onSendFailure(result, qbChatMessage, targetDialog);
          }
          else
          {
            service.retrySend(finalRetryCount, msgType, this.msgData, targetDialog, timeThread, qbChatMessage, sendListener);
          }
        }
        else
        {
          timeThread.interrupt();
          QBChatMessage qbChatMessageRead = service.parseChatMessage(result);
          qbChatMessage.setId(qbChatMessageRead.getId());
          qbChatMessage.setSendState(QBMessageState.SUCCESS);
          // A type 4 message keeps its local send time; every other type takes the server's.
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
