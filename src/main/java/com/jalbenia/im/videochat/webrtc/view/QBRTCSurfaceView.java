package com.jalbenia.im.videochat.webrtc.view;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.SurfaceViewRenderer;

/**
 * Video view used in the call layouts and the floating window. It needs no set-up call: it is
 * ready as soon as it is constructed or inflated.
 */
public class QBRTCSurfaceView extends SurfaceViewRenderer {

    public QBRTCSurfaceView(Context context) {
        super(context);
    }

    public QBRTCSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
