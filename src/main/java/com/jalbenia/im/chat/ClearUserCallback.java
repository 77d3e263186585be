/*
 * Callback that empties the service's message listeners and then calls clearUserConnection. It
 * does this whether the request succeeds or fails, so both outcomes leave the service in the same
 * state.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class ClearUserCallback implements QBEntityCallback{
	final QBChatService service;

	ClearUserCallback(QBChatService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(Object o, Bundle bundle) {
		service.messageListeners.clear();
		service.clearUserConnection();
	}

	@Override
	public void onError(QBResponseException e, Bundle bundle) {
		service.messageListeners.clear();
		service.clearUserConnection();
	}
}
