/*
 * Completes a file upload done in one request. On success the returned data string replaces the
 * message body, and the message is sent to targetDialog with the same listener. On error,
 * onSendFailure gets a null reply.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.chat.listeners.MessageSendListener;
import com.jalbenia.im.chat.model.PostFileEntity;
import com.jalbenia.im.chat.model.QBChatMessage;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class SingleUploadCallback implements QBEntityCallback<PostFileEntity> {
  final QBChatService service;
  final QBChatMessage chatMessage;
  final String targetDialog;
  final MessageSendListener sendListener;

  SingleUploadCallback(QBChatService service, QBChatMessage chatMessage, String targetDialog, MessageSendListener sendListener) {
    this.service = service;
    this.chatMessage = chatMessage;
    this.targetDialog = targetDialog;
    this.sendListener = sendListener;
  }
  
  @Override
  public void onSuccess(PostFileEntity postEntity, Bundle args)
  {
    Log.d("newFileUpLoad----", postEntity.getData());
    chatMessage.setBody(postEntity.getData());
    service.sendMessage(targetDialog, chatMessage, sendListener);
  }
  
  @Override
  public void onError(QBResponseException e, Bundle args)
  {
    Log.e("postFile", "onError=" + e);
    // Send-ack failures pass the server's JSON to onSendFailure; upload failures like this one
    // pass null.
    sendListener.onSendFailure(null, chatMessage, targetDialog);
  }
}
