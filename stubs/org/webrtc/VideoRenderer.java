// Stand-in for the WebRTC library's VideoRenderer (old renderer API): wraps the callbacks that
// would receive frames. No frames exist here.
package org.webrtc;

public class VideoRenderer {

    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    public static class I420Frame {
        public final int width;
        public final int height;

        public I420Frame(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    // Hands a frame back to the pipeline once it is drawn or dropped; frames here hold no buffers.
    public static void renderFrameDone(I420Frame frame) {
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
