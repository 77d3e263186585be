/*
 * Wraps a dialog callback so that a successful dialog result has its users logged before the
 * wrapper's own success handling runs.
 */
package com.jalbenia.im.dialog;

import android.os.Bundle;

import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.utils.QbDialogUtils;

import internet.callback.QBEntityCallback;
import internet.callback.QbEntityCallbackWrapper;

class DialogEntityCallback extends QbEntityCallbackWrapper<QBChatDialog>
{
    final DialogRequests owner;

    DialogEntityCallback(DialogRequests owner, QBEntityCallback<QBChatDialog> callback) {
        super(callback);
        this.owner = owner;
    }

    @Override
    public void onSuccess(QBChatDialog dialog, Bundle params) {
        onDialogReceived(dialog, params);
    }

    /**
     * Logging runs before super.onSuccess, so the dialog is logged even if the later success
     * handling throws.
     */
    public void onDialogReceived(QBChatDialog dialog, Bundle params) {
        QbDialogUtils.logDialogUsers(dialog);

        super.onSuccess(dialog, params);
    }
}
