/*
 * Completes a voice-message upload done in one request. On success the returned data string
 * becomes the body, and the message is sent to targetDialog with the same listener. On an upload
 * error, onSendFailure is called with a null reply and the message is not sent.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.chat.listeners.MessageSendListener;
import com.jalbenia.im.chat.model.PostFileEntity;
import com.jalbenia.im.chat.model.QBChatMessage;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class VoiceSingleUploadCallback implements QBEntityCallback<PostFileEntity> {
  final QBChatService service;
  final QBChatMessage chatMessage;
  final String targetDialog;
  final MessageSendListener sendListener;

  VoiceSingleUploadCallback(QBChatService service, QBChatMessage chatMessage, String targetDialog, MessageSendListener sendListener) {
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
    chatMessage.setBody(postFile.getData());
    // The send happens only once the upload has answered, so the body is the uploaded data string
    // when the message goes out.
    service.sendMessage(targetDialog, chatMessage, sendListener);
  }
  
  @Override
  public void onError(QBResponseException e, Bundle args)
  {
    Log.e("postFile", "onError=" + e);
    sendListener.onSendFailure(null, chatMessage, targetDialog);
  }
}
