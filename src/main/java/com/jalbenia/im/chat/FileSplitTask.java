/*
 * Prepares a large file for chunked upload. It measures the file, derives the chunk count, hashes
 * and splits it, then posts a what==0 message with the upload details to service.handler. Before
 * posting, it stores the caller's callback and send listener in service fields, which makes them
 * shared service state rather than part of the message.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.jalbenia.im.log.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Runs on a worker thread. It digests the file and splits it into owner.cachePath, passing the
 * FileUtils.CHUNK_SIZE limit to separatorFile.
 */
class FileSplitTask implements Runnable {
	private FileSendHandler owner;
	private File file;
	FileSplitTask(FileSendHandler handler, File file) {
		owner = handler;
		this.file = file;
	}

	@Override
	public void run() {
		double size = FileUtils.getFileOrFilesSize(file.getPath(), 1);
		int chunkNum = FileUtils.getChunkNum(size);

		String hashCode = null;
		try {
			hashCode = FileUtils.fileDigest(file);
			Log.d("hashCode", FileUtils.fileDigest(file));
		} catch (IOException e) {
			e.printStackTrace();
			// A failed digest ends the task: nothing is posted and no callback is told.
			return;
		}

		// If splitting fails, nothing is posted either.
		if (FileUtils.separatorFile(owner.fileMessage.getExtra().getFilePath(),
				(long) size, FileUtils.CHUNK_SIZE, chunkNum, owner.cachePath, file.getName())) {
			Message message = new Message();
			message.what = 0;
			Bundle bundle = new Bundle();
			bundle.putSerializable("fileMessage", owner.fileMessage);
			bundle.putInt("totalChunkNum", chunkNum);
			bundle.putDouble("fileSize", size);
			bundle.putString("fileName", file.getName());
			bundle.putString("fileHashCode", hashCode);
			bundle.putString("dialogId", owner.dialogId);
			// The callback and the listener travel through service fields, not through the bundle.
			owner.service.fileCallback = owner.callback;
			owner.service.sendListener = owner.sendListener;
			bundle.putString("cachePath", owner.cachePath);
			message.setData(bundle);
			owner.service.handler.sendMessage(message);
		}
	}
}
