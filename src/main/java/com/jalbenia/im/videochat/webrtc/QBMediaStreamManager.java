/*
 * Created only from within this package, once for each session. It builds one local stream with an
 * audio track and, for video, a video track that is also wrapped as a QBRTCVideoTrack. The enable
 * methods switch tracks on or off without removing them from the stream.
 */
package com.jalbenia.im.videochat.webrtc;

import com.jalbenia.im.videochat.webrtc.view.QBRTCVideoTrack;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoTrack;

/**
 * This device's media in one session: the microphone track and, in video calls, the camera track
 * (captured at QBRTCConfig's video size).
 */
public class QBMediaStreamManager {
    private final MediaStream localStream;
    private final QBRTCVideoTrack localVideoTrack;
    /**
     * Starts true, so the first switch reports false and the next one true again.
     */
    private boolean frontCamera = true;

    QBMediaStreamManager(PeerConnectionFactory factory, boolean video) {
        localStream = factory.createLocalMediaStream("local");
        localStream.addTrack(factory.createAudioTrack("audio"));
        if (video) {
            // The size is read when the stream is built, so a later QBRTCConfig change affects
            // only new sessions.
            VideoTrack videoTrack = factory.createVideoTrack("video", QBRTCConfig.getVideoWidth(),
                    QBRTCConfig.getVideoHeight());
            localStream.addTrack(videoTrack);
            localVideoTrack = new QBRTCVideoTrack(videoTrack);
        } else {
            // A null track marks an audio call; getLocalVideoTrack and switchCameraInput both
            // depend on this.
            localVideoTrack = null;
        }
    }

    MediaStream getLocalStream() {
        return localStream;
    }

    /**
     * Null in audio calls.
     */
    QBRTCVideoTrack getLocalVideoTrack() {
        return localVideoTrack;
    }

    public void setAudioEnabled(boolean enabled) {
        // Only the enabled flag changes; the tracks stay in the stream.
        for (AudioTrack track : localStream.audioTracks) {
            track.setEnabled(enabled);
        }
    }

    public void setVideoEnabled(boolean enabled) {
        // An audio call's stream has no video tracks, so nothing happens there.
        for (VideoTrack track : localStream.videoTracks) {
            track.setEnabled(enabled);
        }
    }

    /**
     * Swaps front and back camera; audio calls have no camera to switch.
     */
    public void switchCameraInput(CameraSwitchHandler handler) {
        if (localVideoTrack == null) {
            // The error path leaves the camera flag unchanged.
            handler.onCameraSwitchError("No camera in an audio call");
            return;
        }
        frontCamera = !frontCamera;
        handler.onCameraSwitchDone(frontCamera);
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String error);
    }
}
