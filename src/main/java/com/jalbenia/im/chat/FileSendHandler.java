/*
 * Entry point for sending one file message. On a what==0 message it registers the message with
 * UploadTasksHodler, then either uploads the file in one request or hands it to FileSplitTask on a
 * new thread for chunked upload. The fields hold the message, the caller's callback, the send
 * listener, the cache directory and the dialog id. FileSendCallback, FileProgressCallback and
 * FileSplitTask read these through their owner reference.
 */
package com.jalbenia.im.chat;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalbenia.im.chat.callbacks.QBFileEntityCallback;
import com.jalbenia.im.chat.listeners.MessageSendListener;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.utils.UploadTasksHodler;
import com.jalbenia.im.log.FileUtils;

import internet.QBRequestCanceler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FileSendHandler extends Handler{
	
	final QBChatService service;
	final QBChatMessage fileMessage;
	final QBFileEntityCallback callback;
	final MessageSendListener sendListener;
	final String cachePath;
	final String dialogId;

	FileSendHandler(QBChatService service, QBChatMessage message, QBFileEntityCallback callback,
					MessageSendListener sendListener, String cachePath, String dialogId) {
		this.service = service;
		this.fileMessage = message;
		this.callback = callback;
		this.sendListener = sendListener;
		this.cachePath = cachePath;
		this.dialogId = dialogId;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {

		case 0:
			// The message is registered before any request starts, because the progress and result
			// callbacks look it up by id.
			UploadTasksHodler.getInstance().setStopUpload(null);
			UploadTasksHodler.getInstance().addFileMessageMap(fileMessage);

			File file = new File(fileMessage.getExtra().getFilePath());

			// A missing path or a directory does nothing: there is no upload and no failure
			// callback.
			if (file.isFile() && file.exists()){
				// files up to 4 MB are uploaded whole, larger ones are split into chunks
				if (fileMessage.getExtra().getSize() <= FileUtils.CHUNK_SIZE){
					QBRequestCanceler canceler;
					List<QBRequestCanceler> list = new ArrayList<>();

					String hashCode = null;
					// If digesting fails, hashCode stays null and the upload still goes ahead with
					// that value.
					try {
						hashCode = FileUtils.fileDigest(file);
						Log.d("hashCode", FileUtils.fileDigest(file));
					} catch (IOException e) {
						e.printStackTrace();
					}

					String thumb = "";
					if (fileMessage.getExtra() != null){
						if (fileMessage.getExtra().getThumb() != null){
							thumb = fileMessage.getExtra().getThumb();
						}
					}

					canceler = ChatRequests.uploadMessageFile(fileMessage.getId(), file, hashCode, thumb,
							new FileSendCallback(this), new FileProgressCallback(this));

					 list.add(canceler);

					// On this path the canceler is stored in a one-element list under the message
					// id. The chunked path in ChunkUploadHandler stores a single canceler instead.
					UploadTasksHodler.getInstance().putTask(fileMessage.getId(), list);
				} else{
					// Splitting and hashing a large file run on a new thread, off this handler's
					// thread.
					new Thread(new FileSplitTask(this, file)).start();
				}
			}
			break;
		}
	}
}
