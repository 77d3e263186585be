/*
 * Task that disconnects the service and reports to an optional callback; a null callback is
 * skipped on both paths. Any exception from disconnect is reported as one fixed error message, and
 * the exception itself is dropped.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

import java.util.ArrayList;
import java.util.List;

class LogoutTask extends QBChatService.Task {
	private final QBChatService service;
	private final QBEntityCallback callback;

	LogoutTask(QBChatService service, QBEntityCallback callback) {
		service.super();
		this.service = service;
		this.callback = callback;
	}

	@Override
	public void performInAsync() {
		try {
			service.disconnect();

			if (callback != null) {
				callback.onSuccess(null, Bundle.EMPTY);
			}
		} catch (Exception e) {
			if (callback != null) {
				List<String> errors = new ArrayList<>();
				errors.add("You have not connected");
				callback.onError(new QBResponseException(errors), null);
			}
		}
	}
}
