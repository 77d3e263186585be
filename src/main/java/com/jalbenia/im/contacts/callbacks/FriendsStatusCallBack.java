/*
 * Callback contract for the result of a friendship check on a user of type T. Each method hands
 * back the caller's Bundle of parameters with the user or the QBResponseException.
 */
package com.jalbenia.im.contacts.callbacks;

import android.os.Bundle;

import internet.exception.QBResponseException;

public interface FriendsStatusCallBack<T> {
    void isFriend(T user, Bundle params);

    void notFriend(T user, Bundle params);

    void getUserSuccess(T user, Bundle params);

    void getUserFailure(QBResponseException e, Bundle params);

    void youAddSomeOne(T user, Bundle params);

    void someOneAddYou(T user, Bundle params);

    void addEachOther(T user, Bundle params);

    void onError(QBResponseException e, Bundle params);

}
