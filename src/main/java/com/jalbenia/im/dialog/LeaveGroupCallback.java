/*
 * Casts the result of a leave-group update to QBChatDialog and passes it up to the
 * QbEntityCallbackWrapper around the caller's callback. Errors go to the wrapper's own handling.
 */
package com.jalbenia.im.dialog;

import android.os.Bundle;

import com.jalbenia.im.dialog.model.QBChatDialog;

import internet.callback.QBEntityCallback;
import internet.callback.QbEntityCallbackWrapper;

class LeaveGroupCallback extends QbEntityCallbackWrapper {
    final DialogRequests owner;

    LeaveGroupCallback(DialogRequests owner, QBEntityCallback<QBChatDialog> callback) {
        super(callback);
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result, Bundle params) {
        // A result of any other type makes this cast throw ClassCastException before the caller is
        // notified.
        QBChatDialog qbDialog = (QBChatDialog) result;
        this.notifySuccess(qbDialog, params);
    }

    public void notifySuccess(QBChatDialog groupDialog, Bundle params) {
        super.onSuccess(groupDialog, params);
    }
}
