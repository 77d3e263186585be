/*
 * Android handler that unpacks a what==0 message whose bundle carries the keys FileSplitTask
 * writes, and starts the split upload for that file. It chooses the thumbnail, calls
 * ChatRequests.getSplitDetailForMessage with a ChunkUploadCallback bound to this handler, and
 * registers the returned canceler under the message id.
 */
package com.jalbenia.im.chat;

import android.os.Handler;
import android.os.Message;

import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.utils.UploadTasksHodler;

import internet.QBRequestCanceler;

class ChunkUploadHandler extends Handler{
	
	final QBChatService service;

	ChunkUploadHandler(QBChatService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			String cachePath = msg.getData().getString("cachePath");
			final QBChatMessage fileMessage = (QBChatMessage) msg.getData().getSerializable("fileMessage");
			String fileHashCode = msg.getData().getString("fileHashCode");
			String fileName = msg.getData().getString("fileName");
			String dialogId = msg.getData().getString("dialogId");
			// The size travels as a double and is truncated to long when it is passed to the
			// request.
			double fileSize = msg.getData().getDouble("fileSize");
			int totalChunkNum = msg.getData().getInt("totalChunkNum");

			// Defaults to an empty string, so a missing extra or a null thumbnail still gives the
			// request a non-null argument.
			String thumb = "";
			if (fileMessage.getExtra() != null) {
				if (fileMessage.getExtra().getThumb() != null) {
					thumb = fileMessage.getExtra().getThumb();
				}
			}

			QBRequestCanceler qbRequestCanceler = ChatRequests.getSplitDetailForMessage(fileMessage.getId(),
					fileHashCode, totalChunkNum, fileName, (long) fileSize, thumb,
					new ChunkUploadCallback(this, totalChunkNum, cachePath, fileHashCode));

			// Keyed by message id, so the upload can be found and cancelled through
			// UploadTasksHodler.
			UploadTasksHodler.getInstance().putTask(fileMessage.getId(), qbRequestCanceler);
			break;
		}
	}
}
