/*
 * Forwards progress of a whole-file upload to the caller's callback and mirrors it on the message
 * that UploadTasksHodler holds for that id.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.utils.UploadTasksHodler;

import internet.callback.QBProgressCallback;

class FileProgressCallback implements QBProgressCallback{
	private FileSendHandler owner;
	FileProgressCallback(FileSendHandler handler) {
		owner = handler;
	}

	@Override
	public void onProgressUpdate(int i, String msgId) {
		owner.callback.onFileUploadProgress(i, msgId);
		QBChatMessage chatMessage = UploadTasksHodler.getInstance().getTaskFileMessage(msgId);
		// A value of 100 or more reaches the callback but is not stored on the message.
		if(i<100){
			chatMessage.setProgress(i);
		}
	}
}
