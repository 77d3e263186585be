/*
 * Handles the full friend list from the server. Every returned user with an id, other than the
 * current user, is saved as FRIEND. All stored friends are then read back, counted, sorted by
 * PinyinComparator and handed to the wrapped callback.
 */
package com.jalbenia.im.contacts;

import android.os.Bundle;

import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.PinyinComparator;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.db.QbUsersDbManager;

import internet.callback.QBEntityCallback;
import internet.callback.QbEntityCallbackWrapper;

import java.util.ArrayList;
import java.util.Collections;

class LoadUsersCallback extends QbEntityCallbackWrapper<ArrayList<QBUser>> {
    final WeMeetingContactsManager contactsManager;

    LoadUsersCallback(WeMeetingContactsManager contactsManager, QBEntityCallback qbEntityCallback) {
        super(qbEntityCallback);
        this.contactsManager = contactsManager;
    }

    @Override
    public void onSuccess(ArrayList<QBUser> qbUsers, Bundle bundle) {
        saveFriendsAndNotify(qbUsers, bundle);
    }

    public void saveFriendsAndNotify(ArrayList<QBUser> qbUsers, Bundle bundle) {

        // The fetch time is saved first, even when the list is null.
        SharedPreferencesUtil.saveDate(String.valueOf(System.currentTimeMillis()));
        if (qbUsers != null) {
            for (QBUser qbUser : qbUsers) {
                if (qbUser.getId() != null) {
                    // Users without an id are never saved. When the current user's id is null,
                    // every user that has an id is saved.
                    if (SharedPreferencesUtil.getQbUser().getId() == null || !qbUser.getId().equals(SharedPreferencesUtil.getQbUser().getId())) {
                        qbUser.setType(QBUserType.FRIEND);
                        QbUsersDbManager.getInstance(contactsManager.context).coverUser(qbUser);
                    }
                }
            }
            ArrayList<QBUser> users = new ArrayList<>();
            // Reads back every stored friend, so friends saved by earlier loads are included along
            // with this reply.
            users.addAll(QbUsersDbManager.getInstance(contactsManager.context).getAllFriends());
            // The saved count is the stored friends, which loadUsers compares with the local store.
            SharedPreferencesUtil.saveFrinendsNum(users.size());
            Collections.sort(users, new PinyinComparator());
            // A fresh Bundle goes to the wrapped callback; the incoming bundle is not passed on.
            super.onSuccess(users, new Bundle());
        }
    }
}
