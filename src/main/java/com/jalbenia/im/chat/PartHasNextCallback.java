/*
 * Handles the reply to one chunk upload. The one-slot hasNext array, shared with whoever created
 * this callback, is set to true while the server reports more chunks and to false on the last
 * reply. On the last reply the message is also sent to targetDialog.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.chat.listeners.MessageSendListener;
import com.jalbenia.im.chat.model.PartPostFileEntity;
import com.jalbenia.im.chat.model.QBChatMessage;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class PartHasNextCallback implements QBEntityCallback<PartPostFileEntity>{
	final QBChatService service;
	/**
	 * A one-element array lets this callback write a flag that its creator reads.
	 */
	final boolean[] hasNext;
	final QBChatMessage qbChatMessage;
	final MessageSendListener sendListener;
	final String targetDialog;

	PartHasNextCallback(QBChatService service, boolean[] hasNext, QBChatMessage qbChatMessage, MessageSendListener sendListener, String targetDialog) {
		this.service = service;
		this.hasNext = hasNext;
		this.qbChatMessage = qbChatMessage;
		this.sendListener = sendListener;
		this.targetDialog = targetDialog;
	}

	@Override
	public void onSuccess(PartPostFileEntity splitUploadResult, Bundle bundle) {

		// A non-200 code or missing data leaves hasNext[0] unchanged and sends nothing.
		if(splitUploadResult!=null && splitUploadResult.getCode()==200 && splitUploadResult.getData() != null){
			if(splitUploadResult.getData().isHasNext()){
				hasNext[0]=true;
			}else if(!splitUploadResult.getData().isHasNext()){
				// On the last chunk, the returned resource URL becomes the message body and it is sent.
				qbChatMessage.setBody(splitUploadResult.getData().getResourceUrl());
				hasNext[0] = false;
				service.sendMessage(targetDialog, qbChatMessage, sendListener);
			}
		}
	}

	@Override
	public void onError(QBResponseException e, Bundle bundle) {
		Log.d("postFile2", e.getMessage());
		// Any error reports the whole message as failed for targetDialog and leaves hasNext
		// unchanged.
		sendListener.onFileFailure(qbChatMessage, targetDialog);
	}
}
