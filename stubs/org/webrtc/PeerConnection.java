// Stand-in for the WebRTC library's PeerConnection, without any media or network. Offers and
// answers are opaque text naming the local media kinds and capture sizes. Once both the local and
// the remote description are set, the peer counts as connected: the observer hears CHECKING, then
// the remote stream (one track per media kind named in the remote text), then CONNECTED. Setting
// the local description yields one local ICE candidate. close() reports nothing.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PeerConnection {

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onAddStream(MediaStream stream);
    }

    private final Observer observer;
    private final String id = UUID.randomUUID().toString();
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState state = IceConnectionState.NEW;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void createOffer(SdpObserver sdpObserver) {
        // Calls back at once on the caller's thread, while WebRTC reports offers and answers
        // asynchronously from its signaling thread.
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe("offer")));
    }

    public void createAnswer(SdpObserver sdpObserver) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("No remote offer to answer");
        } else {
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe("answer")));
        }
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (state == IceConnectionState.CLOSED) {
            sdpObserver.onSetFailure("Closed");
            return;
        }
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        // One fixed candidate arrives synchronously here, whereas WebRTC gathers candidates
        // asynchronously after this call and may report several.
        observer.onIceCandidate(new IceCandidate("0", 0, "candidate:" + id + " 1 udp 2122260223 127.0.0.1 9 typ host"));
        connectIfReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (state == IceConnectionState.CLOSED) {
            sdpObserver.onSetFailure("Closed");
            return;
        }
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        connectIfReady();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // Accepts candidates before any remote description is set, whereas WebRTC rejects them
        // until one is.
        return state != IceConnectionState.CLOSED && remoteCandidates.add(candidate);
    }

    public void close() {
        state = IceConnectionState.CLOSED;
    }

    private String describe(String kind) {
        StringBuilder text = new StringBuilder("stand-in ").append(kind).append(' ').append(id);
        for (MediaStream stream : localStreams) {
            if (!stream.audioTracks.isEmpty()) {
                text.append(" m=audio");
            }
            for (VideoTrack track : stream.videoTracks) {
                text.append(" m=video ").append(track.width).append('x').append(track.height);
            }
        }
        return text.toString();
    }

    private void connectIfReady() {
        if (localDescription == null || remoteDescription == null || state != IceConnectionState.NEW) {
            return;
        }
        state = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(state);
        MediaStream remote = new MediaStream("remote");
        if (remoteDescription.description.contains(" m=audio")) {
            remote.addTrack(new AudioTrack("remote-audio"));
        }
        if (remoteDescription.description.contains(" m=video")) {
            remote.addTrack(new VideoTrack("remote-video", 0, 0));
        }
        observer.onAddStream(remote);
        if (state == IceConnectionState.CHECKING) {
            state = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(state);
        }
    }
}
