/*
 * Callback contract for a login flow, with success and failure pairs for login, device-token
 * registration and fetching friends; each callback also gets a Bundle.
 */
package com.jalbenia.im.auth.callbacks;

import android.os.Bundle;

import internet.exception.QBResponseException;

public interface LoginCallBack<T> {

    void onLoginSuccess(T t, Bundle bundle);

    void onLoginFailure(QBResponseException ex, Bundle bundle);

    void onRegistDeviceTokenSuccess(T t, Bundle bundle);

    void onRegistDeviceTokenFailure(QBResponseException ex, Bundle bundle);

    void onGetFriendsSuccess(T t, Bundle bundle);

    void onGetFriendsFailure(QBResponseException ex, Bundle bundle);
}
