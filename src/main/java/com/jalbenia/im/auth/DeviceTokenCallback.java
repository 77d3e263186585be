/*
 * Receives the result of sending the push device token to the IM server and only logs success or
 * failure under the push tag; the held manager is never read.
 */
package com.jalbenia.im.auth;

import android.os.Bundle;
import android.util.Log;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class DeviceTokenCallback implements QBEntityCallback {
    final WeMeetingAuthManager manager;

    DeviceTokenCallback(WeMeetingAuthManager manager){
        this.manager = manager;
    }

    /**
     * Nothing is passed onward, so the log line is the only trace of the outcome.
     */
    @Override
    public void onSuccess(Object result, Bundle params) {
        Log.i("UMeng_PUSH", "device token send success!");
    }

    @Override
    public void onError(QBResponseException responseException, Bundle params) {
        Log.i("UMeng_PUSH", "device token send failed!");
    }
}
