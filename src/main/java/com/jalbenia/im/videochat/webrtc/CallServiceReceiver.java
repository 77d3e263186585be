package com.jalbenia.im.videochat.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver tied to a CallService. onReceive takes no action for any intent.
 */
class CallServiceReceiver extends BroadcastReceiver {
    final CallService callService;

    CallServiceReceiver(CallService callService) {
        this.callService=callService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
