/*
 * Result callback for a logout request that destroys the CallService's chat service whether the
 * request succeeds or fails. On success it first detaches the service's socket connection
 * listener. On error it may also log the user out locally.
 */
package com.jalbenia.im.videochat.webrtc;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.core.CoreApp;
import com.jalbenia.im.core.utils.UserManager;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

class CallServiceLogoutCallback implements QBEntityCallback<Void> {
    final CallService callService;

    CallServiceLogoutCallback(CallService callService) {
        this.callService = callService;
    }

    public void onSuccess(Void result, Bundle bundle) {
        this.callService.chatService.removeSocketConnectionListener(callService.connectionListener);
        this.callService.chatService.destroy();
    }

    public void onError(QBResponseException error, Bundle bundle) {
        // Error code 10004 also triggers a local logout before the chat service is destroyed.
        if (error.getErrorCode() == 10004) {
            UserManager.logout(CoreApp.getInstance(), CallService.TAG);
        }
        Log.d(CallService.TAG, "logout onError " + error.getMessage());
        this.callService.chatService.destroy();
    }
}
