// Stand-in for the WebRTC library's PeerConnectionFactory: makes the stand-in peers, streams and
// tracks (no capture devices are opened).
package org.webrtc;

public class PeerConnectionFactory {

    public PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioTrack createAudioTrack(String id) {
        return new AudioTrack(id);
    }

    public VideoTrack createVideoTrack(String id, int width, int height) {
        return new VideoTrack(id, width, height);
    }
}
