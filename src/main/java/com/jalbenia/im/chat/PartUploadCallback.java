/*
 * Handles the reply to a chunk upload for the message that UploadTasksHodler tracks under the
 * bundle's messageId. Replies with more chunks to follow do nothing here. On the final reply with
 * a resource URL, it tells the caller's callback that the large upload finished, then sets the URL
 * as the message body, stamps the send time and sends the message. Errors mark the message
 * FILEFAILURE and report it through the send listener.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.chat.callbacks.QBFileEntityCallback;
import com.jalbenia.im.chat.listeners.MessageSendListener;
import com.jalbenia.im.chat.model.PartPostFileEntity;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.model.QBMessageState;
import com.jalbenia.im.chat.utils.UploadTasksHodler;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class PartUploadCallback implements QBEntityCallback<PartPostFileEntity>{
	final QBChatService service;
	final int totalChunkNum;
	final QBFileEntityCallback callback;
	final MessageSendListener sendListener;

	PartUploadCallback(QBChatService service, int totalChunkNum, QBFileEntityCallback callback, MessageSendListener sendListener) {
		this.service = service;
		this.totalChunkNum = totalChunkNum;
		this.callback = callback;
		this.sendListener = sendListener;
	}

	@Override
	public void onSuccess(PartPostFileEntity splitUploadResult, Bundle bundle) {
		String msgId = bundle.getString("messageId");
		Log.e("fileMessagesMap===",msgId);
		QBChatMessage sendMessage = UploadTasksHodler.getInstance().getTaskFileMessage(msgId);
		if(splitUploadResult!=null && splitUploadResult.getCode()==200 && splitUploadResult.getData() != null){
			// Both conditions are needed: a last reply without a URL sends nothing and tells no
			// one.
			if(!splitUploadResult.getData().isHasNext() && splitUploadResult.getData().getResourceUrl()!=null){
				Bundle data = new Bundle();
				data.putSerializable("sendMessage", sendMessage);
				data.putInt("totalChunkNum", totalChunkNum);
				// Called before the body is replaced, so the message in the bundle still has its
				// pre-upload body while this call runs.
				callback.onLargeFileUploadSuccess(null,data);

				sendMessage.setBody(splitUploadResult.getData().getResourceUrl());
				sendMessage.setDateSent(System.currentTimeMillis());
				// Sent to the message's own dialog id.
				service.sendMessage(sendMessage.getDialogId(), sendMessage, sendListener);
			}
		}
	}

	@Override
	public void onError(QBResponseException e, Bundle bundle) {
		Log.d("postFile2", String.valueOf(e.getMessage()));
		callback.onLargeFileUploadError(e,bundle);
		QBChatMessage chatMessage = UploadTasksHodler.getInstance().getTaskFileMessage(bundle.getString("messageId"));
		// The failed state is set before the listener is told, so the listener sees FILEFAILURE.
		chatMessage.setSendState(QBMessageState.FILEFAILURE);
		sendListener.onFileFailure(chatMessage, chatMessage.getDialogId());
	}
}
