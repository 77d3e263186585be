package com.jalbenia.im.videochat.webrtc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.webrtc.VideoRenderer;

import java.util.EnumMap;
import java.util.Map;

/**
 * One view shared by the local and the remote video: it keeps the latest frame of each endpoint
 * and redraws when a new one is queued.
 */
public class QBGLVideoView extends SurfaceView {

    public enum Endpoint { LOCAL, REMOTE }

    private final Map<Endpoint, VideoRenderer.I420Frame> frames = new EnumMap<>(Endpoint.class);

    public QBGLVideoView(Context context) {
        super(context);
    }

    public QBGLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void queueFrame(Endpoint endpoint, VideoRenderer.I420Frame frame) {
        synchronized (frames) {
            VideoRenderer.I420Frame previous = frames.put(endpoint, frame);
            if (previous != null && previous != frame) {
                VideoRenderer.renderFrameDone(previous);
            }
        }
        postInvalidate();
    }
}
