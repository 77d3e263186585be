/*
 * Wraps a caller's callback for a user-info change. On success it writes the returned user to
 * shared preferences and the local user database, shows a toast, and then passes the result on. On
 * error it shows the error message and passes the exception on.
 */
package com.jalbenia.im.auth;

import android.os.Bundle;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.db.QbUsersDbManager;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class UserInfoCallback implements QBEntityCallback {

    final WeMeetingAuthManager authManager;

    final QBEntityCallback callback;
    UserInfoCallback(WeMeetingAuthManager manager, QBEntityCallback callback){
        this.authManager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result, Bundle params) {
        // The result is cast to QBUser, so a success carrying any other type throws
        // ClassCastException before anything is saved.
        handleUserUpdated((QBUser) result,params);
    }

    public void handleUserUpdated(QBUser result, Bundle params)
    {
        SharedPreferencesUtil.saveQbUser((QBUser) result);
        QbUsersDbManager.getInstance(authManager.context).coverUser((QBUser) result);
        Toaster.shortToast("修改成功！");
        // The caller is notified last, so it sees the stored copies already updated.
        callback.onSuccess(result, params);
    }

    @Override
    public void onError(QBResponseException responseException, Bundle params) {
        // Error code 10004 also logs the user out with the manager's context before the toast and
        // the caller's onError.
        if (responseException.getErrorCode() == 10004) {
            UserManager.logout(authManager.context, WeMeetingAuthManager.TAG);
        }
        Toaster.shortToast(responseException.getMessage());
        callback.onError(responseException, params);
    }
}
