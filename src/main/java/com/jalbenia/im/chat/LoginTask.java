/*
 * Task that connects the socket with the given token, user, device token and resource, then
 * reports to the callback. Any exception is wrapped in a QBResponseException that keeps the
 * original as its cause.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.contacts.model.QBUser;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class LoginTask extends QBChatService.Task {

	private final QBChatService service;
	private final String token;
	private final QBUser user;
	private final String deviceToken;
	private final String resource;
	private final QBEntityCallback callback;

	LoginTask(QBChatService service, String token, QBUser user, String deviceToken, String resource, QBEntityCallback callback) {
		// Task is an inner class of QBChatService, so its constructor needs the enclosing
		// instance, passed as service.super().
		service.super();
		this.service = service;
		this.token = token;
		this.user = user;
		this.deviceToken = deviceToken;
		this.resource = resource;
		this.callback = callback;
	}

	@Override
	public void performInAsync() {
		try {
			Log.d("QBChatService", "login == 2 success");
			service.connectSocket(token, user, deviceToken, resource);
			// Reached only if connectSocket returns without throwing. The result is null with an
			// empty bundle.
			callback.onSuccess(null, Bundle.EMPTY);
		} catch (Exception e) {
			Log.d("QBChatService", "login == 2 error = " + e.getMessage());
			QBResponseException exception = new QBResponseException(e.getMessage());
			exception.initCause(e);
			// The error path passes a null bundle, unlike the empty bundle used on success.
			callback.onError(exception, null);
		}
	}
}
