/*
 * Wraps the caller's callback for a mutual-friend check and writes the answer to the user store
 * before forwarding the reply. Only the user store is touched, not the local contacts store.
 */
package com.jalbenia.im.contacts;

import android.os.Bundle;

import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.contacts.model.QBIsEachFriend;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.db.QbUsersDbManager;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

/**
 * 是否互为好友
 */
class IsEachFriendCallback implements QBEntityCallback<QBIsEachFriend> {
    final WeMeetingContactsManager contactsManager;
    final String userId;
    final QBEntityCallback callback;

    IsEachFriendCallback(WeMeetingContactsManager contactsManager, String userId, QBEntityCallback callback) {
        this.contactsManager = contactsManager;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(QBIsEachFriend qbIsEachFriend, Bundle bundle) {
        onIsEachFriend(qbIsEachFriend, bundle);
    }

    public void onIsEachFriend(QBIsEachFriend qbIsEachFriend, Bundle bundle) {

        // A message of exactly "true" stores FRIEND; any other message stores STRANGER.
        if (qbIsEachFriend.getMessage().equals("true")) {
            QbUsersDbManager.getInstance(contactsManager.context).updateUserStatus(userId, QBUserType.FRIEND);
        } else {
            QbUsersDbManager.getInstance(contactsManager.context).updateUserStatus(userId, QBUserType.STRANGER);
        }
        // The caller sees the reply only after the store update.
        callback.onSuccess(qbIsEachFriend, bundle);
    }

    @Override
    public void onError(QBResponseException e, Bundle bundle) {
        // Code 10004 logs out with suffix "--4", and the error is forwarded in every case.
        if (e.getErrorCode() == 10004) {
            UserManager.logout(contactsManager.context, "" + WeMeetingContactsManager.TAG + "--4");
        }
        callback.onError(e, bundle);
    }
}
