/*
 * Passes a login result on to a wrapped callback. A success result is cast to Void and goes
 * through the parent wrapper's onSuccess. Errors go straight to the parent.
 */
package com.jalbenia.im.chat;

import android.os.Bundle;

import internet.callback.QBEntityCallback;
import internet.callback.QbEntityCallbackWrapper;
import internet.exception.QBResponseException;

class ChatCallbackWrapper extends QbEntityCallbackWrapper {
    final ChatHelper owner;

    ChatCallbackWrapper(ChatHelper owner, QBEntityCallback callback) {
        super(callback);
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object o, Bundle bundle) {
        // The cast works only for null, because Void has no instances that can be created.
        notifySuccess((Void) o, bundle);
    }

    public void notifySuccess(Void aVoid, Bundle bundle) {
        super.onSuccess(aVoid, bundle);
    }

    @Override
    public void onError(QBResponseException response, Bundle bundle) {
        super.onError(response, bundle);
    }
}
