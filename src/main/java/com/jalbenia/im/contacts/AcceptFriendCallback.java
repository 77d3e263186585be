/*
 * Wraps a caller's callback for accepting a friend request. On success it marks the user as FRIEND
 * in both the user store and the local contacts store, then passes the reply on. On error it
 * passes the error on with no local change.
 */
package com.jalbenia.im.contacts;

import android.os.Bundle;

import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.db.LocalContactsDbManager;
import com.jalbenia.im.db.QbUsersDbManager;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

/**
 * 接受添加请求
 */
class AcceptFriendCallback implements QBEntityCallback {
    final WeMeetingContactsManager contactsManager;
    final String userId;
    final QBEntityCallback callback;

    AcceptFriendCallback(WeMeetingContactsManager contactsManager, String userId, QBEntityCallback callback) {
        this.contactsManager = contactsManager;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object o, Bundle bundle) {
        //数据库更新状态
        QbUsersDbManager.getInstance(contactsManager.context).updateUserStatus(userId, QBUserType.FRIEND);
        // The local contacts store takes the type's code rather than the enum itself.
        LocalContactsDbManager.getInstance(contactsManager.context).updateUserStatus(userId, QBUserType.FRIEND.getCode());

        callback.onSuccess(o, bundle);
    }

    @Override
    public void onError(QBResponseException e, Bundle bundle) {
        callback.onError(e, bundle);
    }
}
