package com.jalbenia.yixian.wisdomtravel.utils;

import android.content.Context;

/**
 * The app's name for the SDK's ringtone player, which does the work.
 */
public class RingtonePlayer extends com.jalbenia.im.videochat.webrtc.RingtonePlayer {

    public RingtonePlayer(Context context) {
        super(context);
    }

    public RingtonePlayer(Context context, int resId) {
        super(context, resId);
    }
}
