/*
 * Receives the server's answer to one chunk of a large-file upload and picks the next step. When
 * the server reports no further chunks, the message body becomes the resource URL and the message
 * is sent. Otherwise uploadChunks is called again with the server's list of uploaded chunks, so
 * the upload goes on chunk by chunk. The message is looked up in UploadTasksHodler by the
 * messageId in the callback bundle, so both paths expect that key to be present.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.chat.model.PartPostFileEntity;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.model.QBMessageState;
import com.jalbenia.im.chat.utils.UploadTasksHodler;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class ChunkUploadCallback implements QBEntityCallback<PartPostFileEntity> {
  final ChunkUploadHandler parent;
  final int totalChunkNum;
  final String cachePath;
  final String fileHashCode;

  ChunkUploadCallback(ChunkUploadHandler parent, int totalChunkNum, String cachePath, String fileHashCode) 
  {
      this.parent = parent;
      this.totalChunkNum = totalChunkNum;
      this.cachePath = cachePath;
      this.fileHashCode = fileHashCode;
  }

  @Override
  public void onSuccess(PartPostFileEntity partPostFileEntity, Bundle bundle) {
    QBChatMessage chatMessage = UploadTasksHodler.getInstance().getTaskFileMessage(
        bundle.getString("messageId"));

    // A null entity, a code other than 200, or null data marks the message FILEFAILURE and tells
    // the send listener.
    if (partPostFileEntity != null && partPostFileEntity.getCode() == 200
        && partPostFileEntity.getData() != null) {
      // isHasNext false means the last chunk is in. The registration callback gets the message and
      // totalChunkNum, and the send time is reset. Then the body is swapped for the resource URL
      // before sending.
      if (!partPostFileEntity.getData().isHasNext()) {
        // All chunks uploaded: send the message pointing at the uploaded resource
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("sendMessage", chatMessage);
        mBundle.putInt("totalChunkNum", totalChunkNum);
        parent.service.fileCallback.onLargeFileRegistSuccess(null, mBundle);
        chatMessage.setBody(partPostFileEntity.getData().getResourceUrl());
        chatMessage.setDateSent(System.currentTimeMillis());
        QBChatService.getInstance().sendMessage(chatMessage.getDialogId(), chatMessage, parent.service.sendListener);
        // After the send call is issued, progress is held at 99 on the message and reported to
        // fileCallback under the same messageId.
        chatMessage.setProgress(99);
        parent.service.fileCallback.onFileUploadProgress(99, bundle.getString("messageId"));
      } else {
        // More chunks remain. The server's uploaded-chunk list goes back to uploadChunks, which
        // works from the cached chunks at cachePath with the same hash and callbacks.
        parent.service.uploadChunks(cachePath, chatMessage, chatMessage.getExtra().getName(),
            totalChunkNum, partPostFileEntity.getData().getUploadedChunks(), fileHashCode, parent.service.fileCallback,
            parent.service.sendListener);
      }
    } else {
      chatMessage.setSendState(QBMessageState.FILEFAILURE);
      parent.service.sendListener.onFileFailure(chatMessage, chatMessage.getDialogId());
    }
  }

  @Override
  public void onError(QBResponseException e, Bundle bundle) {
    // The registration callback hears of the error first. The message is then marked FILEFAILURE
    // and the send listener is told, as in the failure branch of onSuccess.
    parent.service.fileCallback.onLargeFileRegistError(e, bundle);

    QBChatMessage chatMessage = UploadTasksHodler.getInstance().getTaskFileMessage(
        bundle.getString("messageId"));
    chatMessage.setSendState(QBMessageState.FILEFAILURE);
    parent.service.sendListener.onFileFailure(chatMessage, chatMessage.getDialogId());
    Log.e("postFile", "onError=" + e);
  }
}
