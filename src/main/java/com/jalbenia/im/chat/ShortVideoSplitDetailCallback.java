/*
 * Handles the server's report on a chunked short-video upload. If isHasNext is false, the upload
 * is complete: the body becomes the resource URL, the local body is cleared, and the message is
 * sent. Otherwise the static resendChunks carries on, given the count of chunks already uploaded.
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

class ShortVideoSplitDetailCallback implements QBEntityCallback<PartPostFileEntity> {
  final QBChatService service;
  final QBChatMessage chatMessage;
  final String targetDialog;
  final MessageSendListener sendListener;
  final double fileSize;
  final File shortVideo;
  final String finalFileHashCode;
  final String cachePath;

  ShortVideoSplitDetailCallback(QBChatService service, QBChatMessage chatMessage, String targetDialog, MessageSendListener sendListener, double fileSize, File shortVideo, String finalFileHashCode, String cachePath) {
    this.service = service;
    this.chatMessage = chatMessage;
    this.targetDialog = targetDialog;
    this.sendListener = sendListener;
    this.fileSize = fileSize;
    this.shortVideo = shortVideo;
    this.finalFileHashCode = finalFileHashCode;
    this.cachePath = cachePath;
  }
  
  @Override
  public void onSuccess(PartPostFileEntity object, Bundle args)
  {
    PartPostFileEntity postFile = object;
    if (!postFile.getData().isHasNext())
    {
      chatMessage.setBody(postFile.getData().getResourceUrl());
      chatMessage.setLocalBody("");
      service.sendMessage(targetDialog, chatMessage, sendListener);
    }
    else
    {
      // Here the full count from FileUtils.getChunkNum(fileSize) is passed, with the uploaded
      // count as the start. SplitDetailCallback passes the remaining count instead.
      QBChatService.resendChunks(service, FileUtils.getChunkNum(fileSize), chatMessage, targetDialog, shortVideo, postFile.getData().getUploadedChunks().size(), finalFileHashCode, cachePath, sendListener);
    }
  }
  
  @Override
  public void onError(QBResponseException e, Bundle args)
  {
    // Any error fails the whole send; no chunk is retried from here.
    Log.e("postFile", "onError=" + e);
    sendListener.onSendFailure(null, chatMessage, targetDialog);
  }
}
