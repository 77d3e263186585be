/*
 * Completes a short-video upload done in one request. On success the returned data string becomes
 * the message body, and the message is sent to targetDialog with the same listener. On error the
 * listener gets onSendFailure with a null reply.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.chat.listeners.MessageSendListener;
import com.jalbenia.im.chat.model.PostFileEntity;
import com.jalbenia.im.chat.model.QBChatMessage;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class ShortVideoSingleUploadCallback implements QBEntityCallback<PostFileEntity> {
  final QBChatService service;
  final QBChatMessage chatMessage;
  final String targetDialog;
  final MessageSendListener sendListener;

  ShortVideoSingleUploadCallback(QBChatService service, QBChatMessage chatMessage, String targetDialog, MessageSendListener sendListener) {
    this.service = service;
    this.chatMessage = chatMessage;
    this.targetDialog = targetDialog;
    this.sendListener = sendListener;
  }
  
  @Override
  public void onSuccess(PostFileEntity object, Bundle args)
  {
    PostFileEntity postFile = object;
    Log.d("newFileUpLoad----", postFile.getData());
    // The body is overwritten before sending, so the message goes out carrying the server's data
    // string, not its earlier content.
    chatMessage.setBody(postFile.getData());
    service.sendMessage(targetDialog, chatMessage, sendListener);
  }
  
  @Override
  public void onError(QBResponseException e, Bundle args)
  {
    Log.e("postFile", "onError=" + e);
    sendListener.onSendFailure(null, chatMessage, targetDialog);
  }
}
