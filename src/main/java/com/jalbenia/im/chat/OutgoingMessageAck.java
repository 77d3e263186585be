/*
 * Handles the server's ack for an outgoing message. An ack containing an error key marks the
 * message FAILURE and passes the raw reply to onSendFailure. Any other ack is parsed into a new
 * message, which onSendSuccess receives along with the oldest pending id.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.listeners.MessageSendListener;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.model.QBMessageState;

import io.socket.client.Ack;

import org.json.JSONObject;

class OutgoingMessageAck implements Ack {
  final QBChatService service;
  final QBChatMessage chatMessage;
  final MessageSendListener sendListener;
  final String msgType;

  OutgoingMessageAck(QBChatService service, QBChatMessage chatMessage, MessageSendListener sendListener, String msgType) {
    this.service = service;
    this.chatMessage = chatMessage;
    this.sendListener = sendListener;
    this.msgType = msgType;
  }
  
  @Override
  public void call(Object... args) {
    
      JSONObject result = (JSONObject)args[0];
      if (result.has("error"))
      {
        chatMessage.setSendState(QBMessageState.FAILURE);
        sendListener.onSendFailure(result, chatMessage, chatMessage.getDialogId());
      }
      else
      {
        // poll takes the head of pendingMessageIds, so ids are matched to acks by queue order, not
        // content; an empty queue gives null.
        String msgId = (String)service.pendingMessageIds.poll();
        QBChatMessage qbChatMessageRead = service.parseChatMessage(result);
        qbChatMessageRead.setId(qbChatMessageRead.getId());
        qbChatMessageRead.setSendState(QBMessageState.SUCCESS);
        if (qbChatMessageRead.getType() != 4) {
          qbChatMessageRead.setDateSent(qbChatMessageRead.getDateSent());
        }
        sendListener.onSendSuccess(msgId, msgType, qbChatMessageRead, qbChatMessageRead.getDialogId());
      }
    }
}
