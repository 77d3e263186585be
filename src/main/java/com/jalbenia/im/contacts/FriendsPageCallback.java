/*
 * Wraps the caller's callback for one fetched page of friends. Before forwarding the list, it
 * records the current time and stores a friend count taken from the page itself. Errors pass
 * through unchanged.
 */
package com.jalbenia.im.contacts;

import android.os.Bundle;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

import java.util.ArrayList;

class FriendsPageCallback implements QBEntityCallback<ArrayList<QBUser>> {
    final WeMeetingContactsManager contactsManager;
    final QBEntityCallback callback;

    FriendsPageCallback(WeMeetingContactsManager contactsManager, QBEntityCallback callback) {
        this.contactsManager = contactsManager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ArrayList<QBUser> qbUsers, Bundle bundle) {
        onFriendsPage(qbUsers, bundle);
    }

    public void onFriendsPage(ArrayList<QBUser> qbUsers, Bundle bundle) {

        // counts users without id and the current user, who are not friends
        int num = 0;
        if (qbUsers != null) {
            for (QBUser qbUser : qbUsers) {
                if (qbUser.getId() != null) {
                    // A user with an id is skipped, so not counted, unless it matches the current
                    // user's id. When the current user has no id, every user with an id is
                    // skipped.
                    if (SharedPreferencesUtil.getQbUser().getId() == null || !qbUser.getId().equals(SharedPreferencesUtil.getQbUser().getId())) {
                        continue;
                    }
                }
                num++;
            }
        }
        SharedPreferencesUtil.saveDate(String.valueOf(System.currentTimeMillis()));
        // Example: 5 users, one with a null id and one equal to the current user, give num 2 and a
        // saved count of 3. A null list saves 0.
        SharedPreferencesUtil.saveFrinendsNum(qbUsers == null ? 0 : qbUsers.size() - num);
        callback.onSuccess(qbUsers, bundle);
    }

    @Override
    public void onError(QBResponseException e, Bundle bundle) {
        callback.onError(e, bundle);
    }
}
