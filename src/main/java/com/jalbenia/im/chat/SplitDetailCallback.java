/*
 * Handles the server's report on a chunked file upload. When isHasNext is false, the body becomes
 * the resource URL, the local body is cleared, and the message is sent. Otherwise resendChunks is
 * called on the service instance with the number of chunks still missing. Upload errors end in
 * onSendFailure with a null reply.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.chat.listeners.MessageSendListener;
import com.jalbenia.im.chat.model.PartPostFileEntity;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.log.FileUtils;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

import java.io.File;

class SplitDetailCallback implements QBEntityCallback<PartPostFileEntity> {
  final QBChatService service;
  final QBChatMessage chatMessage;
  final String targetDialog;
  final MessageSendListener sendListener;
  final double fileSize;
  final File imageFile;
  final String finalFileHashCode;
  final String cachePath;

  SplitDetailCallback(QBChatService service, QBChatMessage chatMessage, String targetDialog, MessageSendListener sendListener, double fileSize, File imageFile, String finalFileHashCode, String cachePath) {
    this.service = service;
    this.chatMessage = chatMessage;
    this.targetDialog = targetDialog;
    this.sendListener = sendListener;
    this.fileSize = fileSize;
    this.imageFile = imageFile;
    this.finalFileHashCode = finalFileHashCode;
    this.cachePath = cachePath;
  }
  
  @Override
  public void onSuccess(PartPostFileEntity postEntity, Bundle args)
  {
    // Example: if getChunkNum gives 10 and the server holds 4 chunks, the call is resendChunks(6,
    // ..., 4, ...). That means six chunks are still to send, starting after the first four.
    if (!postEntity.getData().isHasNext())
    {
      chatMessage.setBody(postEntity.getData().getResourceUrl());
      chatMessage.setLocalBody("");
      service.sendMessage(targetDialog, chatMessage, sendListener);
    }
    else
    {
      // Otherwise the chunks after those already uploaded are sent.
      service.resendChunks(FileUtils.getChunkNum(fileSize) - postEntity.getData().getUploadedChunks().size(), chatMessage, targetDialog, imageFile, postEntity.getData().getUploadedChunks().size(), finalFileHashCode, cachePath, sendListener);
    }
  }
  
  @Override
  public void onError(QBResponseException e, Bundle args)
  {
    Log.e("postFile", "onError=" + e);
    sendListener.onSendFailure(null, chatMessage, targetDialog);
  }
}
