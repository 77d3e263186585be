/*
 * Handler that reacts only to message code 1 by calling connect on its CallService;
 * CallServiceSocketListener posts that code to retry a connection.
 */
package com.jalbenia.im.videochat.webrtc;

import android.os.Handler;
import android.os.Message;

class CallServiceHandler extends Handler {
    final CallService callService;

    CallServiceHandler( CallService callService) {
        this.callService=callService;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            callService.connect();
        }
    }
}
