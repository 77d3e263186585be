/*
 * Glide request listener used while sending a message that carries a bitmap thumbnail. Whether the
 * image load fails or succeeds, the message id is queued in service.pendingMessageIds, the message
 * is marked SENDING, the send listener's onSending is called, and the message is sent to dialogId.
 * On success the bitmap is first stored on the message extra as Base64. If any of these steps
 * throws, a toast is shown and the user is logged out.
 */
package com.jalbenia.im.chat;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.jalbenia.im.chat.listeners.MessageSendListener;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.chat.model.QBMessageState;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.log.FileUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ThumbnailListener implements RequestListener<Bitmap>{
	final QBChatService service;
	final QBChatMessage chatMessage;
	final MessageSendListener sendListener;

	final String dialogId;

	ThumbnailListener(QBChatService service, QBChatMessage chatMessage, MessageSendListener sendListener, String dialogId) {
		this.service = service;
		this.chatMessage = chatMessage;
		this.sendListener = sendListener;
		this.dialogId = dialogId;
	}

	@Override
	public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
		// Returning false leaves failure handling to Glide. The message is sent without a thumbnail.
		try{
			// The id is queued before the send starts. The same four steps in the same order run
			// on the success path.
			service.pendingMessageIds.offer(chatMessage.getId());
			chatMessage.setSendState(QBMessageState.SENDING);
			sendListener.onSending("LBSMsg", chatMessage, chatMessage.getDialogId());
			service.sendMessage(dialogId, chatMessage, sendListener);
		} catch (Exception ex){
			Toaster.shortToast("服务异常，发送失败！");
			// An exception here logs the user out instead of marking the message as failed.
			UserManager.logout(service.getContext2(), QBChatService.TAG);
		}
		return false;
	}

	@Override
	public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
		// Encoding the bitmap as Base64 text lets the thumbnail travel inside the message extra.
		String thumb = FileUtils.bitmapToBase64(resource);
		chatMessage.getExtra().setThumb(thumb);

		try{
			service.pendingMessageIds.offer(chatMessage.getId());
			chatMessage.setSendState(QBMessageState.SENDING);
			sendListener.onSending("LBSMsg", chatMessage, chatMessage.getDialogId());
			service.sendMessage(dialogId, chatMessage, sendListener);
		} catch (Exception e){
			Toaster.shortToast("服务异常，发送失败！");
			UserManager.logout(service.getContext2(), QBChatService.TAG);
		}

		// Returning false lets Glide still deliver the bitmap to its target.
		return false;
	}
}
