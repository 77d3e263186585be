/*
 * Handles the result of a whole-file upload started by FileSendHandler. The caller's callback is
 * told first on both paths. After that, the message registered under the bundle's messageId is
 * either sent over chat with the returned data as its body, or marked FILEFAILURE and reported
 * through the send listener.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.chat.model.PostFileEntity;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.model.QBMessageState;
import com.jalbenia.im.chat.utils.UploadTasksHodler;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class FileSendCallback implements QBEntityCallback<PostFileEntity>{
	private FileSendHandler owner;
	FileSendCallback(FileSendHandler handler) {
		owner = handler;
	}

	@Override
	public void onSuccess(PostFileEntity postFileEntity, Bundle bundle) {
		owner.callback.onSmallFileSuccess(postFileEntity, bundle);
		String msgId = bundle.getString("messageId");
		QBChatMessage chatMessage = UploadTasksHodler.getInstance().getTaskFileMessage(msgId);
		// Only code 200 with non-null data sends the message. Any other success result reaches the
		// callback and nothing more happens.
		if(postFileEntity!=null && postFileEntity.getCode()==200 && postFileEntity.getData() != null){
			chatMessage.setBody(postFileEntity.getData());
			// The send time is stamped when the upload completes, just before the chat send.
			chatMessage.setDateSent(System.currentTimeMillis());
			QBChatService.getInstance().sendMessage(chatMessage.getDialogId(), chatMessage, owner.sendListener);
			Log.d("forwardFile-----", "新文件发送成功了一个");
		}
	}

	@Override
	public void onError(QBResponseException e, Bundle bundle) {
		Log.d("forwardFile-----", "新文件发送失败了一个");
		owner.callback.onSmallFileError(e, bundle);
		QBChatMessage chatMessage = UploadTasksHodler.getInstance().getTaskFileMessage(bundle.getString("messageId"));
		chatMessage.setSendState(QBMessageState.FILEFAILURE);
		owner.sendListener.onFileFailure(chatMessage, chatMessage.getDialogId());
	}
}
