package com.jalbenia.im.videochat.webrtc.view;

import java.io.Serializable;

import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * A local or remote video track together with the renderer last attached to it. It is kept on
 * QBUser, which is Serializable, so the track itself is transient.
 */
public class QBRTCVideoTrack implements Serializable {
    private final transient VideoTrack videoTrack;
    private transient VideoRenderer renderer;

    public QBRTCVideoTrack(VideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public VideoRenderer getRenderer() {
        return renderer;
    }

    public void addRenderer(VideoRenderer renderer) {
        this.renderer = renderer;
        if (videoTrack != null) {
            videoTrack.addRenderer(renderer);
        }
    }

    /**
     * A null renderer, or one never added, is ignored.
     */
    public void removeRenderer(VideoRenderer renderer) {
        if (renderer == null) {
            return;
        }
        if (videoTrack != null) {
            videoTrack.removeRenderer(renderer);
        }
        if (renderer == this.renderer) {
            this.renderer = null;
        }
    }
}
