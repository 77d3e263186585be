package com.jalbenia.im.users;

import com.jalbenia.im.auth.query.UpdateUserQuery;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.users.query.LocationQuery;

import internet.QBRequestCanceler;
import internet.callback.QBEntityCallback;

/**
 * User calls of the SDK.
 */
public class QBUsers {

    /**
     * The current user's location (region).
     */
    public static QBRequestCanceler a(QBEntityCallback callback) {
        LocationQuery query = new LocationQuery();
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }

    /**
     * Updates the user's profile; the callback gets the updated user.
     */
    public static QBRequestCanceler a(QBUser user, QBEntityCallback callback) {
        UpdateUserQuery query = new UpdateUserQuery(user);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }
}
