/*
 * Records one chunk's upload percentage in a progress array shared by all chunk callbacks of the
 * same file, then asks QBChatService to report the combined progress. The chunk count comes from
 * the size of chunkIndex.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.callbacks.QBFileEntityCallback;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.utils.UploadTasksHodler;

import internet.callback.QBProgressCallback;

import java.util.List;

class ChunkProgressCallback implements QBProgressCallback {

	private final QBChatService service;
	/**
	 * Shared among the chunk callbacks of one file. This instance writes only slot finalJ.
	 */
	private final int[] progress;
	private final int finalJ;
	private final int totalChunkNum;
	private final List chunkIndex;
	private final QBFileEntityCallback callback;
	
	ChunkProgressCallback(QBChatService service,int[] progress,int finalJ,int totalChunkNum,List chunkIndex,QBFileEntityCallback callback) {
		this.service = service;
		this.progress = progress;
		this.finalJ = finalJ;
		this.totalChunkNum = totalChunkNum;
		this.chunkIndex = chunkIndex;
		this.callback = callback;
	}

	@Override
	public void onProgressUpdate(int i, String msgId) {

		QBChatMessage qbChatMessage = UploadTasksHodler.getInstance().getTaskFileMessage(msgId);

		// The slot is written before reporting, so the service sees this chunk's latest value next
		// to the others.
		progress[finalJ] = i;
		service.reportUploadProgress(totalChunkNum, chunkIndex.size(), qbChatMessage, progress, callback);
	}
}
