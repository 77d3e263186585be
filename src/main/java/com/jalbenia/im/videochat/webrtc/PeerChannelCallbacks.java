/*
 * Contract through which a QBPeerChannel reports its lifecycle and media events to an owner, with
 * each call naming the channel concerned.
 */
package com.jalbenia.im.videochat.webrtc;

import com.jalbenia.im.videochat.webrtc.exception.QBRTCException;
import com.jalbenia.im.videochat.webrtc.model.PeerChannelState;
import com.jalbenia.im.videochat.webrtc.view.QBRTCVideoTrack;

import java.util.List;

import org.webrtc.MediaStream;
import org.webrtc.SessionDescription;

interface PeerChannelCallbacks {
    void onPeerChannelConnected(QBPeerChannel channel);

    void onPeerChannelError(QBPeerChannel channel, QBRTCException exception);

    void onRemoteVideoTrackReceived(QBPeerChannel channel, QBRTCVideoTrack videoTrack);

    void onRemoteOpponentsReceived(QBPeerChannel channel, List opponents);

    void onLocalDescriptionCreated(QBPeerChannel channel, SessionDescription description);

    /**
     * Takes the new state before the channel, the reverse of the other methods' argument order.
     */
    void onPeerChannelStateChanged(PeerChannelState state, QBPeerChannel channel);

    void onPeerChannelClosed(QBPeerChannel channel);

    void onPeerChannelDisconnected(QBPeerChannel channel);

    void onPeerChannelFailed(QBPeerChannel channel);

    /**
     * Unlike the notifications, this method and getConferenceType return values the channel asks
     * its owner for, here the MediaStream for that channel.
     */
    MediaStream getMediaStream(QBPeerChannel channel);

    void onPeerChannelSessionStarted(QBPeerChannel channel);

    void onPeerChannelSessionEnded(QBPeerChannel channel);

    void onPeerChannelIceReady(QBPeerChannel channel);

    QBRTCTypes.QBConferenceType getConferenceType(QBPeerChannel channel);
}
