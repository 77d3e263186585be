/*
 * Turns a friend-status reply for one user into a local relation type and one call on the caller's
 * FriendsStatusCallBack. Mutual friends become FRIEND. Otherwise the request status string picks
 * STRANGER for "1" or WAITING for "2" and "3", and each of those cases is skipped when the stored
 * row is already FRIEND. Each handled case sets the type on the passed QBUser, writes the status
 * and the user to the user store, updates the local contacts store and then reports. Every other
 * outcome ends in notFriend.
 */
package com.jalbenia.im.contacts;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.chat.model.QBUserType;
import com.jalbenia.im.contacts.callbacks.FriendsStatusCallBack;
import com.jalbenia.im.contacts.model.FriendStatusEntity;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.db.LocalContactsDbManager;
import com.jalbenia.im.db.QbFriendsRequestDbManager;
import com.jalbenia.im.db.QbUsersDbManager;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class FriendInfoCallback implements QBEntityCallback<FriendStatusEntity> {
    final WeMeetingContactsManager contactsManager;
    /**
     * Its type is changed in place, and this same object is handed to the caller, so the caller
     * sees the new type.
     */
    final QBUser user;
    final QbUsersDbManager usersDBMngr;
    final String userId;
    final LocalContactsDbManager localContactsDbManager;
    final FriendsStatusCallBack callback;
    /**
     * Used only in the WAITING cases, to refresh the description of an existing request record.
     */
    final QbFriendsRequestDbManager friendsRequestDbManager;

    FriendInfoCallback(WeMeetingContactsManager contactsManager, QBUser user, QbUsersDbManager usersDBMngr, String userId, LocalContactsDbManager localContactsDbManager, FriendsStatusCallBack callback, QbFriendsRequestDbManager friendsRequestDbManager) {
        this.contactsManager = contactsManager;
        this.user = user;
        this.usersDBMngr = usersDBMngr;
        this.userId = userId;
        this.localContactsDbManager = localContactsDbManager;
        this.callback = callback;
        this.friendsRequestDbManager = friendsRequestDbManager;
    }

    @Override
    public void onSuccess(FriendStatusEntity friendStatusEntity, Bundle bundle) {
        onFriendStatus(friendStatusEntity, bundle);
    }

    /**
     * Example: isFriend "false" with status "2" and a stored STRANGER row gives WAITING and
     * someOneAddYou. The same reply with a stored FRIEND row skips that block and ends in
     * notFriend.
     */
    public void onFriendStatus(FriendStatusEntity friendStatusEntity, Bundle bundle) {
        Log.d("----yes1", "do this now");
        if (friendStatusEntity != null) {
            if (friendStatusEntity.getIsFriend() != null) {
                // Only the exact string "true" counts. Any other value, "TRUE" included, goes on
                // to the request-status checks.
                if (friendStatusEntity.getIsFriend().equals("true")) { //互为好友
                    user.setType(QBUserType.FRIEND);
                    usersDBMngr.updateUserStatus(userId, QBUserType.FRIEND);
                    usersDBMngr.coverUser(user);
                    localContactsDbManager.updateHRContact(user);
                    callback.isFriend(user, bundle);
                    return;
                } else {
                    if (friendStatusEntity.getFriendRequestStatus().equals("1")) {//你加了别人
                        // Skipped when the local row is already FRIEND, so this reply never
                        // downgrades a stored friend.
                        if (!isStoredFriend()) {
                            Log.d("----yes2", "do this now");
                            // An in-memory APPLYING type is kept, while the store row is still set
                            // to STRANGER.
                            if (!user.getType().equals(QBUserType.APPLYING))
                                user.setType(QBUserType.STRANGER);
                            usersDBMngr.updateUserStatus(userId, QBUserType.STRANGER);
                            usersDBMngr.coverUser(user);
                            localContactsDbManager.updateHRContact(user);
                            callback.youAddSomeOne(user, bundle);
                            return;
                        }
                    } else {
                        if (friendStatusEntity.getFriendRequestStatus().equals("2")) {//别人加了你
                            if (!isStoredFriend()) {
                                Log.d("----yes3", "do this now");
                                user.setType(QBUserType.WAITING);
                                usersDBMngr.updateUserStatus(userId, QBUserType.WAITING);
                                usersDBMngr.coverUser(user);
                                localContactsDbManager.updateHRContact(user);
                                // The description is refreshed only when a request record with an
                                // applicant id already exists; no new record is created here.
                                if (friendsRequestDbManager.queryRequestRecord(userId).getApplicantUserId() != null) {
                                    friendsRequestDbManager.updateRequestDescription(userId, friendStatusEntity.getFriendRequestDescription());
                                }
                                callback.someOneAddYou(user, bundle);
                                return;
                            }
                        } else if (friendStatusEntity.getFriendRequestStatus().equals("3")) {
                            if (!isStoredFriend()) {
                                Log.d("----yes3", "do this now");
                                user.setType(QBUserType.WAITING);
                                usersDBMngr.updateUserStatus(userId, QBUserType.WAITING);
                                usersDBMngr.coverUser(user);
                                localContactsDbManager.updateHRContact(user);
                                if (friendsRequestDbManager.queryRequestRecord(userId).getApplicantUserId() != null) {
                                    friendsRequestDbManager.updateRequestDescription(userId, friendStatusEntity.getFriendRequestDescription());
                                }
                                callback.addEachOther(user, bundle);
                                return;
                            }
                        }
                    }

                }

            }
        }
        // Reached only when none of isFriend, youAddSomeOne, someOneAddYou or addEachOther ran.
        callback.notFriend(user, bundle);
    }

    /**
     * True only when the user store has a row for this id whose type is FRIEND. A missing row
     * counts as not a friend.
     */
    private boolean isStoredFriend() {
        QBUser stored = usersDBMngr.getUserById(userId);
        return stored != null && stored.getType() == QBUserType.FRIEND;
    }

    @Override
    public void onError(QBResponseException e, Bundle bundle) {
        // Code 10004 logs out without a toast, and any other error shows its message. Either way
        // the caller's onError runs afterwards.
        if (e.getErrorCode() == 10004) {
            UserManager.logout(contactsManager.context, "" + WeMeetingContactsManager.TAG + "--3");
        } else {
            Toaster.shortToast(e.getMessage());
        }
        callback.onError(e, bundle);
    }
}
