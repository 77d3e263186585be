/*
 * Wraps the caller's callback for removing a friend. On success it resets the user to STRANGER in
 * the user store and the local contacts store, deletes the stored friend request and any dialog
 * with that user, and only then forwards the reply.
 */
package com.jalbenia.im.contacts;

import android.os.Bundle;

import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.db.LocalContactsDbManager;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.db.QbFriendsRequestDbManager;
import com.jalbenia.im.db.QbUsersDbManager;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class UnFriendCallback implements QBEntityCallback {
    final WeMeetingContactsManager contactsManager;
    final String userId;
    final QBEntityCallback callback;

    UnFriendCallback(WeMeetingContactsManager contactsManager, String userId, QBEntityCallback callback) {
        this.contactsManager = contactsManager;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object o, Bundle bundle) {

        QbUsersDbManager.getInstance(contactsManager.context).updateUserStatus(userId,QBUserType.STRANGER);
        LocalContactsDbManager.getInstance(contactsManager.context).updateUserStatus(userId,QBUserType.STRANGER.getCode());
        // Because these steps run before callback.onSuccess, the caller already sees the cleared
        // stores.
        QbFriendsRequestDbManager.getInstance(contactsManager.context).deleteRequestRecord(userId);
        QbDialogDbManager.getInstance(contactsManager.context).deleteDialogByUserId(userId);
        callback.onSuccess(o, bundle);
    }

    @Override
    public void onError(QBResponseException e, Bundle bundle) {

        // Code 10004 logs out with suffix "--2". Local data is left untouched on any error.
        if (e.getErrorCode() == 10004) {
            UserManager.logout(contactsManager.context, "" + WeMeetingContactsManager.TAG + "--2");
        }
        callback.onError(e, bundle);
    }
}
