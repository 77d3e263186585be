/*
 * Runnable that fills a file message's thumbnail and duration from service.buildAttachmentParams.
 * It then posts the message to the given handler as what==0 under the key fileMessage.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalbenia.im.chat.model.QBChatMessage;

import java.util.Map;

class MediaInfoTask implements Runnable{
	private final QBChatService service;
	private final QBChatMessage fileMessage;
	private final Handler setFileMessagesMapHandler;

	MediaInfoTask(QBChatService service, QBChatMessage message, Handler handler){
		this.service = service;
		fileMessage = message;
		setFileMessagesMapHandler = handler;
	}

	@Override
	public void run() {
		Map<String, String> map = service.buildAttachmentParams(fileMessage);
		// An absent or empty value leaves the existing extra field unchanged.
		if (map.containsKey("thumb") && !TextUtils.isEmpty(map.get("thumb"))){
			fileMessage.getExtra().setThumb(map.get("thumb"));
		}
		if (map.containsKey("duration") && !TextUtils.isEmpty(map.get("duration"))){
			// Integer division by 1000 turns the duration into whole seconds; for example "65432"
			// becomes 65.
			fileMessage.getExtra().setSeconds(Integer.parseInt(map.get("duration")) / 1000);
		}

		Message message = new Message();
		message.what = 0;
		Bundle bundle = new Bundle();
		bundle.putSerializable("fileMessage", fileMessage);
		message.setData(bundle);
		setFileMessagesMapHandler.sendMessage(message);
	}
}
