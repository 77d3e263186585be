/*
 * Bridges a WebRTC video track to a QBGLVideoView by handing each I420 frame to the view's frame
 * queue, tagged with the endpoint given at construction.
 */
package com.jalbenia.im.videochat.webrtc.view;

import org.webrtc.VideoRenderer;

public class VideoCallBacks implements VideoRenderer.Callbacks {
    private final QBGLVideoView videoView;
    private final QBGLVideoView.Endpoint endpoint;

    public VideoCallBacks(QBGLVideoView videoView, QBGLVideoView.Endpoint endpoint) {
        this.videoView = videoView;
        this.endpoint = endpoint;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame i420Frame) {
        videoView.queueFrame(endpoint, i420Frame);
    }

    /**
     * Reports that this renderer does not rotate frames itself.
     */
    public boolean canApplyRotation() {
        return false;
    }
}
