package com.jalbenia.im.videochat.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Receiver tied to a CallService: when the network comes back, the chat is connected again.
 */
class CallServiceReceiver extends BroadcastReceiver {
    final CallService callService;

    CallServiceReceiver(CallService callService) {
        this.callService=callService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            callService.connect();
        }
    }

}
