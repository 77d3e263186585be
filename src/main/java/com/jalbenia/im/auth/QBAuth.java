package com.jalbenia.im.auth;

import com.jalbenia.im.auth.query.RegisterByCodeQuery;
import com.jalbenia.im.auth.query.RegisterDeviceTokenQuery;
import com.jalbenia.im.auth.query.VerifyImsQuery;
import com.jalbenia.im.core.BaseService;

import internet.QBRequestCanceler;
import internet.callback.QBEntityCallback;

/**
 * A class that contains api calls for authentication.
 */
public class QBAuth extends BaseService {

    /**
     * check WeMeeting Session of the current device.
     */
    public static QBRequestCanceler startSession(QBEntityCallback callback) {
        // The query is started before the canceler is built. The canceler wraps this same query,
        // so cancelling it acts on the request already in flight. The result comes only through
        // the callback.
        VerifyImsQuery verifyImsQuery = new VerifyImsQuery();
        verifyImsQuery.performAsync(callback);
        return new QBRequestCanceler(verifyImsQuery);
    }

    /**
     * send device token to im server after user login, support the user to get individual message.
     */
    public static QBRequestCanceler loginWithCredentials(String deviceToken, String postUserUuid, QBEntityCallback callback) {
        // Same pattern as startSession: send the token and user id asynchronously, then return a
        // canceler for that request.
        RegisterDeviceTokenQuery registerByPhone = new RegisterDeviceTokenQuery(deviceToken, postUserUuid);
        registerByPhone.performAsync(callback);
        return new QBRequestCanceler(registerByPhone);
    }

    /**
     * confirm the qrcode login key.
     */
    public static QBRequestCanceler confirmQrCode(String loginKey, QBEntityCallback callback) {
        // Same pattern: the login key is sent asynchronously and the returned canceler controls
        // that request.
        RegisterByCodeQuery registerByCodeQuery = new RegisterByCodeQuery(loginKey);
        registerByCodeQuery.performAsync(callback);
        return new QBRequestCanceler(registerByCodeQuery);
    }
}
