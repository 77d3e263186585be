package com.jalbenia.im.videochat.webrtc;

import android.os.Handler;

/**
 * Handler created on the constructing thread's looper. It receives the delayed retry message.
 */
class CallServiceHandler extends Handler {
    final CallService callService;

    CallServiceHandler( CallService callService) {
        this.callService=callService;
    }

}
