// Stand-in for the WebRTC library's VideoTrack: keeps its renderers and the capture size; no
// frames are produced.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoRenderer> renderers = new ArrayList<>();
    final int width;
    final int height;

    VideoTrack(String id, int width, int height) {
        super(id);
        this.width = width;
        this.height = height;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }
}
