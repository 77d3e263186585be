/*
 * Wraps the caller's callback for sending a friend request and records the resulting relation
 * locally before forwarding the reply. A reply code of 302 stores the user as FRIEND. Any other
 * reply, including a null one, stores APPLYING, and both the user store and the local contacts
 * store are written. Errors with code 10004 log the user out before the error is forwarded.
 */
package com.jalbenia.im.contacts;

import android.os.Bundle;

import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.contacts.model.SimpleResponseModel;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.db.LocalContactsDbManager;
import com.jalbenia.im.db.QbUsersDbManager;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class AddFriendCallback implements QBEntityCallback<SimpleResponseModel> {
    final WeMeetingContactsManager contactsManager;
    final String userId;
    final QBEntityCallback callback;

    AddFriendCallback(WeMeetingContactsManager contactsManager, String userId, QBEntityCallback callback) {
        this.contactsManager = contactsManager;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(SimpleResponseModel simpleResponseModel, Bundle bundle) {
        onAddFriendResult(simpleResponseModel, bundle);
    }

    /**
     * Example: a reply with code 302 marks both stores FRIEND, while code 200 or a null reply
     * marks both APPLYING. The caller is notified only after both stores are written.
     */
    public void onAddFriendResult(SimpleResponseModel simpleResponseModel, Bundle bundle) {

        if (simpleResponseModel != null && simpleResponseModel.getCode() == 302) {
            QbUsersDbManager.getInstance(contactsManager.context).updateUserStatus(userId, QBUserType.FRIEND);
            LocalContactsDbManager.getInstance(contactsManager.context).updateUserStatus(userId, QBUserType.FRIEND.getCode());
        } else {
            QbUsersDbManager.getInstance(contactsManager.context).updateUserStatus(userId, QBUserType.APPLYING);
            LocalContactsDbManager.getInstance(contactsManager.context).updateUserStatus(userId, QBUserType.APPLYING.getCode());
        }
        callback.onSuccess(simpleResponseModel, bundle);
    }

    @Override
    public void onError(QBResponseException e, Bundle bundle) {
        if (e.getErrorCode() == 10004) {
            // The suffix "--1" tells this logout apart from the ones in the other callbacks.
            UserManager.logout(contactsManager.context, "" + WeMeetingContactsManager.TAG + "--1");
        }
        callback.onError(e, bundle);
    }
}
