/*
 * Wraps one WebRTC PeerConnection and turns its asynchronous events into calls on a
 * PeerChannelCallbacks owner. The owner starts negotiation with startOffer or startAnswer. A chain
 * of SdpStep observers then creates the description, sets it as the local one, and only after that
 * hands it to onLocalDescriptionCreated. Local ICE candidates are buffered and announced through
 * onPeerChannelIceReady, and the owner pulls them with drainLocalCandidates. ICE connection
 * changes map onto PeerChannelState, whose CLOSED value stops further reporting once close has
 * run.
 */
package com.jalbenia.im.videochat.webrtc;

import com.jalbenia.im.videochat.webrtc.exception.QBRTCException;
import com.jalbenia.im.videochat.webrtc.model.PeerChannelState;
import com.jalbenia.im.videochat.webrtc.view.QBRTCVideoTrack;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * The media connection with one peer: a user in a one-to-one call, "kurento" in a group call.
 * Everything it learns goes to its owner through PeerChannelCallbacks.
 */
class QBPeerChannel implements PeerConnection.Observer {
    private final String opponentId;
    private final PeerChannelCallbacks callbacks;
    private final PeerConnection peerConnection;
    /**
     * Local candidates not yet pulled by the owner; each onIceCandidate appends here and
     * drainLocalCandidates empties it.
     */
    private final List<IceCandidate> localCandidates = new ArrayList<>();
    private PeerChannelState state = PeerChannelState.NEW;
    /**
     * Set at the first CONNECTED. It limits onPeerChannelSessionStarted to one call per channel,
     * and makes close report onPeerChannelSessionEnded only for a channel that did connect.
     */
    private boolean sessionStarted;

    QBPeerChannel(PeerConnectionFactory factory, String opponentId, PeerChannelCallbacks callbacks) {
        this.opponentId = opponentId;
        this.callbacks = callbacks;
        peerConnection = factory.createPeerConnection(this);
        // The owner's local stream is attached only if it exists now. A null stream leaves the
        // connection without local media, so the owner must set up its media before creating the
        // channel.
        MediaStream localStream = callbacks.getMediaStream(this);
        if (localStream != null) {
            peerConnection.addStream(localStream);
        }
    }

    String getOpponentId() {
        return opponentId;
    }

    /**
     * Makes an offer; onLocalDescriptionCreated carries it once set.
     */
    void startOffer() {
        peerConnection.createOffer(new SdpStep(null));
    }

    /**
     * Takes the peer's offer and makes the answer; onLocalDescriptionCreated carries it once set.
     */
    void startAnswer(String offer) {
        // Two steps are chained: only after the remote offer is set does onSetSuccess run
        // createAnswer, whose own SdpStep then sets and reports the answer.
        peerConnection.setRemoteDescription(new SdpStep(() -> peerConnection.createAnswer(new SdpStep(null))),
                new SessionDescription(SessionDescription.Type.OFFER, offer));
    }

    void setRemoteAnswer(String answer) {
        // The answer completes an offer made by startOffer; setting it has no follow-up step.
        peerConnection.setRemoteDescription(new SdpStep(null),
                new SessionDescription(SessionDescription.Type.ANSWER, answer));
    }

    void addRemoteCandidates(List<IceCandidate> candidates) {
        for (IceCandidate candidate : candidates) {
            peerConnection.addIceCandidate(candidate);
        }
    }

    /**
     * The local candidates gathered since the last call.
     */
    List<IceCandidate> drainLocalCandidates() {
        // Copies and then clears, so a later onIceCandidate adds to an empty list and no candidate
        // is handed out twice.
        List<IceCandidate> candidates = new ArrayList<>(localCandidates);
        localCandidates.clear();
        return candidates;
    }

    void close() {
        if (state == PeerChannelState.CLOSED) {
            return;
        }
        peerConnection.close();
        // State becomes CLOSED before the callbacks run, so a close or ICE event they trigger
        // returns at the CLOSED checks.
        setState(PeerChannelState.CLOSED);
        callbacks.onPeerChannelClosed(this);
        if (sessionStarted) {
            callbacks.onPeerChannelSessionEnded(this);
        }
    }

    private void setState(PeerChannelState newState) {
        state = newState;
        callbacks.onPeerChannelStateChanged(newState, this);
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        localCandidates.add(candidate);
        callbacks.onPeerChannelIceReady(this);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        if (state == PeerChannelState.CLOSED) {
            return;
        }
        // Only these four ICE states move the channel; others, such as COMPLETED, leave it
        // unchanged.
        switch (newState) {
            case CHECKING:
                setState(PeerChannelState.CONNECTING);
                break;
            // A reconnect after DISCONNECTED reports onPeerChannelConnected again, but not a
            // second session start.
            case CONNECTED:
                setState(PeerChannelState.CONNECTED);
                callbacks.onPeerChannelConnected(this);
                if (!sessionStarted) {
                    sessionStarted = true;
                    callbacks.onPeerChannelSessionStarted(this);
                }
                break;
            case DISCONNECTED:
                setState(PeerChannelState.DISCONNECTED);
                callbacks.onPeerChannelDisconnected(this);
                break;
            case FAILED:
                setState(PeerChannelState.FAILED);
                callbacks.onPeerChannelFailed(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAddStream(MediaStream stream) {
        // Audio-only calls ignore remote video; in a video call only the stream's first video
        // track is passed on.
        if (callbacks.getConferenceType(this).isVideo() && !stream.videoTracks.isEmpty()) {
            callbacks.onRemoteVideoTrackReceived(this, new QBRTCVideoTrack(stream.videoTracks.getFirst()));
        }
    }

    /**
     * Sets each description it creates as the local one, then runs its follow-up step.
     */
    private class SdpStep implements SdpObserver {
        private final Runnable next;

        SdpStep(Runnable next) {
            this.next = next;
        }

        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            // Whichever step created the description, it is set locally with a fresh step whose
            // follow-up reports it, so owners only ever see descriptions already applied.
            peerConnection.setLocalDescription(
                    new SdpStep(() -> callbacks.onLocalDescriptionCreated(QBPeerChannel.this, sdp)), sdp);
        }

        @Override
        public void onSetSuccess() {
            if (next != null) {
                next.run();
            }
        }

        @Override
        public void onCreateFailure(String error) {
            // A failure to create or set ends the chain there: no description is reported, and the
            // owner gets a QBRTCException with the library's message.
            callbacks.onPeerChannelError(QBPeerChannel.this, new QBRTCException(error));
        }

        @Override
        public void onSetFailure(String error) {
            callbacks.onPeerChannelError(QBPeerChannel.this, new QBRTCException(error));
        }
    }
}
