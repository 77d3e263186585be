// Stand-in for the WebRTC library's RendererCommon: only the scaling type the app uses.
package org.webrtc;

public class RendererCommon {
    public enum ScalingType { SCALE_ASPECT_FIT }
}
