/*
 * Runs one call's life cycle. An outgoing session goes from NEW to ACTIVE at startCall; an
 * incoming one goes from NEW to RINGING at ring and to ACTIVE at accept or join; both end CLOSED
 * through close. Users' replies arrive through processSignal from the client, and media events
 * arrive through the PeerChannelCallbacks methods from its QBPeerChannel objects. Timers on the
 * client's executor bound how long a user may ring unanswered and how long a peer may stay
 * disconnected. After each departure, dropPeer decides whether the call goes on. The opponent and
 * online lists live in the shared description, so changes made here show in every getter.
 */
package com.jalbenia.im.videochat.webrtc;

import android.util.Log;

import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.videochat.webrtc.QBSignalingSpec.QBSignalCMD;
import com.jalbenia.im.videochat.webrtc.QBSignalingSpec.QBSignalField;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCClientVideoTracksCallbacks;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSessionConnectionCallbacks;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSignalingCallback;
import com.jalbenia.im.videochat.webrtc.exception.QBRTCException;
import com.jalbenia.im.videochat.webrtc.exception.QBRTCSignalException;
import com.jalbenia.im.videochat.webrtc.model.PeerChannelState;
import com.jalbenia.im.videochat.webrtc.view.QBRTCVideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.SessionDescription;

/**
 * One call, seen from this device. One-to-one calls keep a peer channel per other user; group
 * (MCU) calls keep one channel, to "kurento". Runs on the client's looper (the main thread);
 * the signals it sends and reads are described in QBSignalingSpec.
 */
public class QBRTCSession implements PeerChannelCallbacks {
    private static final String TAG = QBRTCSession.class.getSimpleName();
    static final String KURENTO = "kurento";

    /** RINGING: an incoming call not answered yet. */
    private enum State { NEW, RINGING, ACTIVE, CLOSED }

    private final QBRTCClient client;
    private final QBRTCSessionDescription description;
    private final String currentUserId;
    /**
     * True for sessions made from a received signal; it makes startCall accept instead, and makes
     * the caller the only peer in peers().
     */
    private final boolean incoming;
    private State state = State.NEW;
    private QBMediaStreamManager mediaStreamManager;
    /**
     * The caller's offer SDP, kept from ring until answer opens the channel with it.
     */
    private String remoteOffer;
    /**
     * The ring timeout of an incoming call; answer and close cancel it.
     */
    private Runnable noActionTimer;
    /**
     * Maps peer id to channel: each called user, or the caller, in one-to-one calls; only KURENTO
     * in group calls.
     */
    private final Map<String, QBPeerChannel> channels = new HashMap<>();
    /**
     * The command that must carry each channel's first local description, such as CALL for an
     * outgoing offer or ACCEPT or JOIN for an answer. It is removed once used, so later
     * descriptions of that channel are not sent.
     */
    private final Map<String, QBSignalCMD> offerCommands = new HashMap<>();
    /**
     * Users still ringing, each with its pending timeout runnable.
     */
    private final Map<String, Runnable> answerTimers = new HashMap<>();
    private final Map<String, Runnable> disconnectTimers = new HashMap<>();
    /**
     * Remote candidates that arrived before a channel to their sender existed; openChannel replays
     * and removes them.
     */
    private final Map<String, List<IceCandidate>> earlyCandidates = new HashMap<>();
    private final Set<QBRTCSessionConnectionCallbacks> connectionCallbacks = new CopyOnWriteArraySet<>();
    private final Set<QBRTCSignalingCallback> signalingCallbacks = new CopyOnWriteArraySet<>();
    private final Set<QBRTCClientVideoTracksCallbacks> videoTrackCallbacks = new CopyOnWriteArraySet<>();

    /**
     * Shared by every send, so each outcome reaches this session's signaling listeners; failures
     * are also logged.
     */
    private final QBRTCSignalingCallback sendCallback = new QBRTCSignalingCallback() {
        @Override
        public void onSuccessSendingPacket(QBSignalCMD cmd, String userId) {
            fire(signalingCallbacks, cb -> cb.onSuccessSendingPacket(cmd, userId));
        }

        @Override
        public void onErrorSendingPacket(QBSignalCMD cmd, String userId, QBRTCSignalException e) {
            Log.w(TAG, "Sending " + cmd.getValue() + " to " + userId + " failed: " + e.getMessage());
            fire(signalingCallbacks, cb -> cb.onErrorSendingPacket(cmd, userId, e));
        }
    };

    QBRTCSession(QBRTCClient client, QBRTCSessionDescription description, String currentUserId, boolean incoming) {
        this.client = client;
        this.description = description;
        this.currentUserId = currentUserId;
        this.incoming = incoming;
    }

    public String getSessionID() {
        return description.getSessionId();
    }

    public String getDialogID() {
        return description.getDialogID();
    }

    public String getCallerID() {
        return description.getCallerID();
    }

    /** "true" once someone ended the call for everyone. */
    public String getIsEnd() {
        return description.getIsEnd();
    }

    public QBRTCTypes.QBConferenceType getConferenceType() {
        return description.getConferenceType();
    }

    /** The called users (caller excluded); the live list. */
    public List<String> getOpponents() {
        return description.getOpponents();
    }

    /** Caller and called users; the live list. */
    public List<String> getAllOpponents() {
        return description.getAllOpponents();
    }

    /** The users known to be in the call now; null until the first one is known. */
    public List<String> getOnlineOpponents() {
        return description.getOnlineOpponents();
    }

    /** The users named by the last invite. */
    public List<String> getNewOpponents() {
        return description.getNewOpponents();
    }

    /** The session's dialog; for an incoming call, the one in the local database (may be null). */
    public QBChatDialog getDialog() {
        return description.getQbDialog() != null ? description.getQbDialog() : client.findDialog(getDialogID());
    }

    public QBRTCSessionDescription getSessionDescription() {
        return description;
    }

    /** Null until the call is started, accepted or joined. */
    public QBMediaStreamManager getMediaStreamManager() {
        return mediaStreamManager;
    }

    public boolean isSameSession(QBRTCSession session) {
        return session != null && getSessionID().equals(session.getSessionID());
    }

    public void addSessionCallbacksListener(QBRTCSessionConnectionCallbacks callbacks) {
        connectionCallbacks.add(callbacks);
    }

    public void removeSessionCallbacksListener(QBRTCSessionConnectionCallbacks callbacks) {
        connectionCallbacks.remove(callbacks);
    }

    public void addSignalingCallback(QBRTCSignalingCallback callback) {
        signalingCallbacks.add(callback);
    }

    public void removeSignalingCallback(QBRTCSignalingCallback callback) {
        signalingCallbacks.remove(callback);
    }

    public void addVideoTrackCallbacksListener(QBRTCClientVideoTracksCallbacks callbacks) {
        videoTrackCallbacks.add(callbacks);
    }

    public void removeVideoTrackCallbacksListener(QBRTCClientVideoTracksCallbacks callbacks) {
        videoTrackCallbacks.remove(callbacks);
    }

    /**
     * Calls every opponent not called yet, each for QBRTCConfig's answer time. On an incoming call
     * this accepts it: the calling service starts accepted group calls this way.
     */
    public void startCall(Map<String, String> userInfo) {
        // On an incoming session, startCall is acceptCall, which does nothing unless the call is
        // ringing.
        if (incoming) {
            acceptCall(userInfo);
            return;
        }
        if (state == State.CLOSED) {
            return;
        }
        state = State.ACTIVE;
        setUserInfo(userInfo);
        // Media comes first because the channel constructor reads getMediaStream, which is null
        // before openMedia.
        openMedia();
        // Group calls negotiate once with kurento, whatever the number of opponents.
        if (isMcu() && !channels.containsKey(KURENTO)) {
            openChannel(KURENTO, QBSignalCMD.CALL, null);
        }
        // Loops over a copy of the live opponent list. The current user and users that already
        // have a channel get no new one, and startAnswerTimer skips users whose timer is already
        // running.
        for (String userId : new ArrayList<>(getOpponents())) {
            if (!isMcu() && !channels.containsKey(userId) && !userId.equals(currentUserId)) {
                openChannel(userId, QBSignalCMD.CALL, null);
            }
            startAnswerTimer(userId);
        }
    }

    public void acceptCall(Map<String, String> userInfo) {
        if (state != State.RINGING) {
            return;
        }
        answer(userInfo, QBSignalCMD.ACCEPT);
    }

    public void rejectCall(Map<String, String> userInfo) {
        if (state != State.RINGING) {
            return;
        }
        setUserInfo(userInfo);
        // Sends REJECT to the caller, or to kurento in a group call, and closes without ever
        // opening media.
        sendToPeers(signal(QBSignalCMD.REJECT));
        close();
    }

    /**
     * Enters a running group call through kurento; a one-to-one call is accepted instead.
     */
    public void join(Map<String, String> userInfo) {
        if (!isMcu()) {
            acceptCall(userInfo);
        } else if (state == State.NEW || state == State.RINGING) {
            answer(userInfo, QBSignalCMD.JOIN);
        }
    }

    /**
     * Group calls: calls userIds into this call and tells the others through kurento.
     */
    public void inviteUsers(Map<String, String> userInfo, List<String> userIds) {
        // Only an active session invites; a null or empty list changes nothing.
        if (state != State.ACTIVE || userIds == null || userIds.isEmpty()) {
            return;
        }
        setUserInfo(userInfo);
        for (String userId : userIds) {
            if (!getOpponents().contains(userId)) {
                getOpponents().add(userId);
            }
            if (!getAllOpponents().contains(userId)) {
                getAllOpponents().add(userId);
            }
        }
        description.setNewOpponents(new ArrayList<>(userIds));
        // Built after the lists grow, so the CALL names the new users among the opponents. It goes
        // straight to each invited user, without SDP, and the same object is sent to every one of
        // them.
        JSONObject call = signal(QBSignalCMD.CALL);
        put(call, QBSignalField.OFFER_TYPE, QBRTCTypes.QBOfferType.QB_OFFER_TYPE_INVITE.name());
        put(call, QBSignalField.INVITER, currentUserId);
        for (String userId : userIds) {
            client.send(userId, QBSignalCMD.CALL, call, sendCallback);
            startAnswerTimer(userId);
        }
        JSONObject inform = signal(QBSignalCMD.INFORM);
        // Through peers(), the users already in the call learn who was invited.
        put(inform, QBSignalField.NEW_OPPONENTS, new JSONArray(userIds));
        sendToPeers(inform);
    }

    /**
     * Leaves the call and closes the session. endForAll ends it for everyone (isEnd "true");
     * otherwise the others stay in it.
     */
    public void hangUp(Map<String, String> userInfo, boolean endForAll) {
        if (state == State.CLOSED) {
            return;
        }
        // A NEW session has told nobody anything, so it closes silently. Otherwise HANG_UP goes
        // out with isEnd; for example, endForAll false sends "false" and the others stay in the
        // call.
        if (state != State.NEW) {
            setUserInfo(userInfo);
            description.setIsEnd(String.valueOf(endForAll));
            JSONObject data = signal(QBSignalCMD.HANG_UP);
            put(data, QBSignalField.IS_END, String.valueOf(endForAll));
            sendToPeers(data);
        }
        close();
    }

    boolean isActive() {
        return state == State.RINGING || state == State.ACTIVE;
    }

    /**
     * An incoming call starts ringing: without an answer in QBRTCConfig's answer time, it ends as
     * onUserNoActions.
     */
    void ring(String offer) {
        state = State.RINGING;
        remoteOffer = offer;
        // The timer acts only if the call still rings, so answering, rejecting or closing first
        // leaves it doing nothing.
        noActionTimer = () -> {
            if (state == State.RINGING) {
                fire(client.sessionCallbacks(), cb -> cb.onUserNoActions(this, currentUserId));
                close();
            }
        };
        // Seconds become milliseconds: the default of 60 rings for 60000 ms.
        client.executor.executeDelayed(noActionTimer, QBRTCConfig.getAnswerTimeInterval() * 1000);
    }

    /**
     * Answers a call that came while this device is in another one; nobody here hears of it.
     */
    void answerBusy() {
        // For an incoming session, peers() is the caller, or kurento in a group call.
        sendToPeers(signal(QBSignalCMD.BUSY));
        // The session is marked closed and forgotten without close, so no close callbacks fire.
        state = State.CLOSED;
        client.forget(this);
    }

    void processSignal(String senderId, QBSignalCMD cmd, JSONObject data) {
        if (state == State.CLOSED) {
            return;
        }
        // The user the signal concerns: its USER_ID field when present, otherwise the sender.
        String userId = data.optString(QBSignalField.USER_ID.getValue(), senderId);
        Map<String, String> info = userInfo(data);
        // In a group call only kurento's SDP, candidates and online lists are applied; in a
        // one-to-one call every sender's are.
        boolean fromMediaPeer = !isMcu() || KURENTO.equals(senderId);
        switch (cmd) {
            case CALL:
                // A call known so far only from its session info now rings here.
                if (incoming && state == State.NEW) {
                    client.receiveCall(this, data);
                }
                break;
            case ACCEPT:
                stopAnswerTimer(userId);
                fire(client.sessionCallbacks(), cb -> cb.onCallAcceptByUser(this, userId, info));
                // The answer SDP applies to the sender's channel; an ACCEPT without SDP, or from a
                // sender without a channel, only notifies.
                QBPeerChannel channel = channels.get(senderId);
                if (fromMediaPeer && channel != null && data.has(QBSignalField.SDP.getValue())) {
                    channel.setRemoteAnswer(data.optString(QBSignalField.SDP.getValue()));
                }
                // The accept's online list replaces the session's own.
                if (fromMediaPeer && data.has(QBSignalField.ONLINE_OPPONENTS.getValue())) {
                    onRemoteOpponentsReceived(channel, ids(data, QBSignalField.ONLINE_OPPONENTS));
                }
                break;
            case REJECT:
                // leave runs before the callbacks, so listeners already see the user gone from the
                // lists; dropPeer then decides whether the call continues.
                leave(userId);
                fire(client.sessionCallbacks(), cb -> cb.onCallRejectByUser(this, userId, info));
                dropPeer(userId);
                break;
            case BUSY:
                leave(userId);
                fire(client.sessionCallbacks(), cb -> cb.onReceiveBusyFromUser(this, userId, info));
                dropPeer(userId);
                break;
            case OUT_TIME:
                leave(userId);
                fire(client.sessionCallbacks(), cb -> cb.onReceiveOutTimeFromUser(this, userId, info));
                // OUT_TIME about this user means this device let the call ring out, and the
                // session ends; about anyone else, only that user goes.
                if (userId.equals(currentUserId)) {
                    close();
                } else {
                    dropPeer(userId);
                }
                break;
            case HANG_UP:
                description.setIsEnd(data.optString(QBSignalField.IS_END.getValue(), null));
                stopAnswerTimer(userId);
                removeOnline(userId);
                fire(client.sessionCallbacks(), cb -> cb.onReceiveHangUpFromUser(this, userId, info));
                // Closes when the call ended for everyone, or when a one-to-one caller hangs up
                // while this device still rings. Otherwise the user is only dropped; for example,
                // in a group call a hang up with isEnd "false" removes just that user. HANG_UP
                // takes the user off the online list but not off the opponent lists.
                if ("true".equals(getIsEnd()) || (!isMcu() && state == State.RINGING && userId.equals(getCallerID()))) {
                    close();
                } else {
                    dropPeer(userId);
                }
                break;
            case ICE_CANDIDATES:
                JSONArray candidates = data.optJSONArray(QBSignalField.ICE_CANDIDATES.getValue());
                if (fromMediaPeer && candidates != null) {
                    // Candidates for a peer without a channel yet are kept for openChannel.
                    addRemoteCandidates(senderId, (List<IceCandidate>) new IceCandidateConverter().fromJson(candidates));
                }
                break;
            case START_COUNT:
                // START_COUNT means the user connected, so it stops ringing and counts as online.
                stopAnswerTimer(userId);
                addOnline(userId);
                fire(client.sessionCallbacks(), cb -> cb.onStartCountFromUser(this, userId, info));
                break;
            case INFORM:
                // Replaces the new-opponents list with the one this signal announces.
                description.setNewOpponents(new ArrayList<>(ids(data, QBSignalField.NEW_OPPONENTS)));
                fire(client.sessionCallbacks(), cb -> cb.onReceiveInformFromUser(this, userId, info));
                break;
            case JOIN:
                stopAnswerTimer(userId);
                addOnline(userId);
                fire(client.sessionCallbacks(), cb -> cb.onReceiveJoin(this, userId, info));
                break;
            default:
                break;
        }
    }

    private void answer(Map<String, String> userInfo, QBSignalCMD cmd) {
        // Stops the ring timeout before the state changes.
        if (noActionTimer != null) {
            client.executor.cancel(noActionTimer);
        }
        state = State.ACTIVE;
        setUserInfo(userInfo);
        openMedia();
        // A group call offers to kurento. A one-to-one call answers the caller's offer, or makes
        // its own offer when none came.
        if (isMcu()) {
            openChannel(KURENTO, cmd, null);
        } else {
            openChannel(getCallerID(), cmd, remoteOffer);
        }
    }

    private void openMedia() {
        if (mediaStreamManager != null) {
            return;
        }
        // Created once per session; later calls keep the existing manager.
        mediaStreamManager = new QBMediaStreamManager(client.factory, getConferenceType().isVideo());
        QBRTCVideoTrack localTrack = mediaStreamManager.getLocalVideoTrack();
        if (localTrack != null) {
            fire(videoTrackCallbacks, cb -> cb.onLocalVideoTrackReceive(this, localTrack));
        }
    }

    /**
     * With no offer this side offers; cmd is the signal that will carry the local description.
     */
    private void openChannel(String peerId, QBSignalCMD cmd, String offer) {
        QBPeerChannel channel = new QBPeerChannel(client.factory, peerId, this);
        // The channel and its command are stored before negotiation starts, so the description the
        // channel reports later finds its command.
        channels.put(peerId, channel);
        offerCommands.put(peerId, cmd);
        if (offer == null) {
            channel.startOffer();
        } else {
            channel.startAnswer(offer);
        }
        // Candidates buffered for this peer are handed over now and dropped from the buffer.
        List<IceCandidate> early = earlyCandidates.remove(peerId);
        if (early != null) {
            channel.addRemoteCandidates(early);
        }
    }

    private void addRemoteCandidates(String peerId, List<IceCandidate> candidates) {
        QBPeerChannel channel = channels.get(peerId);
        if (channel != null) {
            channel.addRemoteCandidates(candidates);
        } else if (earlyCandidates.containsKey(peerId)) {
            earlyCandidates.get(peerId).addAll(candidates);
        } else {
            earlyCandidates.put(peerId, new ArrayList<>(candidates));
        }
    }

    /** Where this side's signals go: kurento, the caller, or each user this caller still has. */
    private List<String> peers() {
        if (isMcu()) {
            return Collections.singletonList(KURENTO);
        }
        // An outgoing one-to-one call reaches each user with an open channel, so users already
        // dropped get nothing; the list is a copy.
        return incoming ? Collections.singletonList(getCallerID()) : new ArrayList<>(channels.keySet());
    }

    private void sendToPeers(JSONObject data) {
        // The command is read back from the signal so the send callbacks can name it.
        QBSignalCMD cmd = QBSignalCMD.parse(data.optString(QBSignalField.SIGNAL_TYPE.getValue()));
        for (String peerId : peers()) {
            client.send(peerId, cmd, data, sendCallback);
        }
    }

    private void startAnswerTimer(final String userId) {
        // No timer is started for this user, for a user already timing, or for one already online,
        // so a second start never doubles a timer.
        if (userId.equals(currentUserId) || answerTimers.containsKey(userId)
                || (getOnlineOpponents() != null && getOnlineOpponents().contains(userId))) {
            return;
        }
        Runnable timer = () -> {
            // The timer removes itself before notAnswered, so dropPeer no longer counts it as
            // ringing.
            answerTimers.remove(userId);
            notAnswered(userId);
        };
        answerTimers.put(userId, timer);
        client.executor.executeDelayed(timer, QBRTCConfig.getAnswerTimeInterval() * 1000);
    }

    private void stopAnswerTimer(String userId) {
        Runnable timer = answerTimers.remove(userId);
        if (timer != null) {
            client.executor.cancel(timer);
        }
    }

    /**
     * userId let the call ring out: it and (group calls) the others are told with outTime.
     */
    private void notAnswered(String userId) {
        if (state == State.CLOSED) {
            return;
        }
        JSONObject data = signal(QBSignalCMD.OUT_TIME);
        put(data, QBSignalField.USER_ID, userId);
        // In a group call kurento gets the notice; otherwise it goes to the user who did not
        // answer.
        client.send(isMcu() ? KURENTO : userId, QBSignalCMD.OUT_TIME, data, sendCallback);
        leave(userId);
        fire(client.sessionCallbacks(), cb -> cb.onUserNotAnswer(this, userId));
        dropPeer(userId);
    }

    private void leave(String userId) {
        stopAnswerTimer(userId);
        getOpponents().remove(userId);
        getAllOpponents().remove(userId);
        removeOnline(userId);
    }

    /**
     * Closes the channel with a user who left; the session closes when nobody is left to talk to.
     */
    private void dropPeer(String userId) {
        QBPeerChannel channel = channels.remove(userId);
        if (channel != null) {
            channel.close();
        }
        // Only an active session can end on a departure; a ringing or closed one just loses the
        // channel.
        if (state != State.ACTIVE) {
            return;
        }
        // Example: a one-to-one caller calls A and B. A rejects, and B's channel keeps the call
        // going; B then times out, no channel and no timer remain, and the session closes. In a
        // group call, losing kurento closes at once, and when nobody else is online and nobody
        // rings, it hangs up for everyone.
        if (isMcu() && KURENTO.equals(userId)) {
            close();
        } else if (isMcu() && answerTimers.isEmpty() && !othersOnline()) {
            hangUp(null, true);
        } else if (!isMcu() && channels.isEmpty() && answerTimers.isEmpty()) {
            close();
        }
    }

    private boolean othersOnline() {
        if (getOnlineOpponents() != null) {
            for (String userId : getOnlineOpponents()) {
                // The current user itself does not count as another user online.
                if (!userId.equals(currentUserId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addOnline(String userId) {
        if (getOnlineOpponents() == null) {
            description.setOnlineOpponents(new ArrayList<>());
        }
        if (!getOnlineOpponents().contains(userId)) {
            getOnlineOpponents().add(userId);
        }
    }

    private void removeOnline(String userId) {
        if (getOnlineOpponents() != null) {
            getOnlineOpponents().remove(userId);
        }
    }

    private void close() {
        if (state == State.CLOSED) {
            return;
        }
        // Listeners hear onSessionStartClose while the session is still open; setting CLOSED next
        // stops any re-entry from the steps below.
        fire(client.sessionCallbacks(), cb -> cb.onSessionStartClose(this));
        state = State.CLOSED;
        if (noActionTimer != null) {
            client.executor.cancel(noActionTimer);
        }
        for (Runnable timer : answerTimers.values()) {
            client.executor.cancel(timer);
        }
        for (Runnable timer : disconnectTimers.values()) {
            client.executor.cancel(timer);
        }
        answerTimers.clear();
        disconnectTimers.clear();
        // Closes a copy of the channels, each reporting through onPeerChannelClosed, before the
        // map is cleared and the client drops the session.
        for (QBPeerChannel channel : new ArrayList<>(channels.values())) {
            channel.close();
        }
        channels.clear();
        client.sessionClosed(this);
    }

    private boolean isMcu() {
        return getConferenceType().isMcu();
    }

    private void setUserInfo(Map<String, String> userInfo) {
        if (userInfo != null) {
            description.setUserInfo(userInfo);
        }
    }

    /** A signal of kind cmd carrying the session's fields. */
    private JSONObject signal(QBSignalCMD cmd) {
        // Every signal carries these session fields, so a receiver can build a description from
        // any one of them.
        JSONObject data = new JSONObject();
        put(data, QBSignalField.SIGNAL_TYPE, cmd.getValue());
        put(data, QBSignalField.SESSION_ID, getSessionID());
        put(data, QBSignalField.CALLER, getCallerID());
        put(data, QBSignalField.DIALOG_ID, getDialogID());
        put(data, QBSignalField.DIALOG_TYPE, description.getDialogType());
        put(data, QBSignalField.CONFERENCE_TYPE, getConferenceType().name());
        put(data, QBSignalField.OPPONENTS, new OpponentsListConverter().transform(getOpponents()));
        put(data, QBSignalField.USER_INFO, new JSONObject(description.getUserInfo()));
        return data;
    }

    static void put(JSONObject data, QBSignalField field, Object value) {
        try {
            data.put(field.getValue(), value);
        } catch (JSONException e) {
            // The checked JSONException becomes an unchecked one here.
            throw new IllegalArgumentException(e);
        }
    }

    /** The id list under field; empty when absent or unreadable. */
    static List<String> ids(JSONObject data, QBSignalField field) {
        JSONArray array = data.optJSONArray(field.getValue());
        // A missing or unreadable array gives an empty list, so callers never get null.
        List<String> ids = array == null ? null : (List<String>) new OpponentsListConverter().fromJson(array);
        return ids == null ? new ArrayList<>() : ids;
    }

    static Map<String, String> userInfo(JSONObject data) {
        Map<String, String> info = new HashMap<>();
        JSONObject json = data.optJSONObject(QBSignalField.USER_INFO.getValue());
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every value is read as a string through optString.
                info.put(key, json.optString(key));
            }
        }
        return info;
    }

    /**
     * The description a received call or session info carries; null when it names no known
     * conference type.
     */
    static QBRTCSessionDescription describe(JSONObject data) {
        QBRTCTypes.QBConferenceType type;
        try {
            // A missing or unknown name makes valueOf throw, and null is returned.
            type = QBRTCTypes.QBConferenceType.valueOf(data.optString(QBSignalField.CONFERENCE_TYPE.getValue()));
        } catch (IllegalArgumentException e) {
            return null;
        }
        QBRTCSessionDescription description = new QBRTCSessionDescription(
                data.optString(QBSignalField.SESSION_ID.getValue()),
                data.optString(QBSignalField.DIALOG_ID.getValue()),
                data.optString(QBSignalField.DIALOG_TYPE.getValue(), null),
                data.optString(QBSignalField.CALLER.getValue()),
                ids(data, QBSignalField.OPPONENTS), type);
        description.setInviterID(data.optString(QBSignalField.INVITER.getValue(), null));
        description.setUserInfo(userInfo(data));
        // Only the invite offer type is copied; for any other value the description keeps its own
        // offer type.
        if (QBRTCTypes.QBOfferType.QB_OFFER_TYPE_INVITE.name().equals(data.optString(QBSignalField.OFFER_TYPE.getValue()))) {
            description.setOfferType(QBRTCTypes.QBOfferType.QB_OFFER_TYPE_INVITE);
        }
        // The online list is set only when the signal carries one.
        if (data.has(QBSignalField.ONLINE_OPPONENTS.getValue())) {
            description.setOnlineOpponents(ids(data, QBSignalField.ONLINE_OPPONENTS));
        }
        return description;
    }

    private interface Event<T> {
        void fire(T listener);
    }

    private static <T> void fire(Iterable<T> listeners, Event<T> event) {
        for (T listener : listeners) {
            event.fire(listener);
        }
    }

    // PeerChannelCallbacks: channel events, on the client's looper.

    @Override
    public void onLocalDescriptionCreated(QBPeerChannel channel, SessionDescription sdp) {
        // Removing the command means each channel's description is sent once, and none is sent
        // after close.
        QBSignalCMD cmd = offerCommands.remove(channel.getOpponentId());
        if (cmd == null || state == State.CLOSED) {
            return;
        }
        JSONObject data = signal(cmd);
        put(data, QBSignalField.SDP, sdp.description);
        if (cmd == QBSignalCMD.CALL) {
            // CALL signals also carry the description's offer type.
            put(data, QBSignalField.OFFER_TYPE, description.getOfferType().name());
        }
        client.send(channel.getOpponentId(), cmd, data, sendCallback);
    }

    @Override
    public void onPeerChannelIceReady(QBPeerChannel channel) {
        // Candidates are drained before the closed check, so a closed session still empties the
        // channel's buffer.
        List<IceCandidate> candidates = channel.drainLocalCandidates();
        if (state == State.CLOSED || candidates.isEmpty()) {
            return;
        }
        JSONObject data = signal(QBSignalCMD.ICE_CANDIDATES);
        put(data, QBSignalField.ICE_CANDIDATES, new IceCandidateConverter().transform(candidates));
        client.send(channel.getOpponentId(), QBSignalCMD.ICE_CANDIDATES, data, sendCallback);
    }

    @Override
    public void onPeerChannelStateChanged(PeerChannelState state, QBPeerChannel channel) {
        if (QBRTCConfig.isDebugEnabled()) {
            Log.d(TAG, "Channel with " + channel.getOpponentId() + ": " + state);
        }
        if (state == PeerChannelState.CONNECTING) {
            fire(connectionCallbacks, cb -> cb.onStartConnectToUser(this, channel.getOpponentId()));
        }
    }

    @Override
    public void onPeerChannelConnected(QBPeerChannel channel) {
        // A reconnect within the disconnect time cancels the pending drop of this peer.
        Runnable timer = disconnectTimers.remove(channel.getOpponentId());
        if (timer != null) {
            client.executor.cancel(timer);
        }
        fire(connectionCallbacks, cb -> cb.onConnectedToUser(this, channel.getOpponentId()));
    }

    /** The first connection with the peer: this user is in the call, and says so with startCount. */
    @Override
    public void onPeerChannelSessionStarted(QBPeerChannel channel) {
        // This user counts as online from its first connection, and the channel's peer is told so.
        addOnline(currentUserId);
        client.send(channel.getOpponentId(), QBSignalCMD.START_COUNT, signal(QBSignalCMD.START_COUNT), sendCallback);
    }

    @Override
    public void onPeerChannelSessionEnded(QBPeerChannel channel) {
        // In a group call the channel's peer is kurento, not a user, so the online list is left as
        // it is.
        if (!isMcu()) {
            removeOnline(channel.getOpponentId());
        }
    }

    @Override
    public void onPeerChannelDisconnected(QBPeerChannel channel) {
        final String peerId = channel.getOpponentId();
        fire(connectionCallbacks, cb -> cb.onDisconnectedFromUser(this, peerId));
        // Unless onPeerChannelConnected cancels it first, the peer is dropped after the disconnect
        // time; the default of 10 gives 10000 ms.
        Runnable timer = () -> {
            disconnectTimers.remove(peerId);
            fire(connectionCallbacks, cb -> cb.onDisconnectedTimeoutFromUser(this, peerId));
            dropPeer(peerId);
        };
        disconnectTimers.put(peerId, timer);
        client.executor.executeDelayed(timer, QBRTCConfig.getDisconnectTime() * 1000);
    }

    @Override
    public void onPeerChannelFailed(QBPeerChannel channel) {
        fire(connectionCallbacks, cb -> cb.onConnectionFailedWithUser(this, channel.getOpponentId()));
        // A failed channel is dropped at once, without waiting.
        dropPeer(channel.getOpponentId());
    }

    @Override
    public void onPeerChannelClosed(QBPeerChannel channel) {
        fire(connectionCallbacks, cb -> cb.onConnectionClosedForUser(this, channel.getOpponentId()));
    }

    @Override
    public void onPeerChannelError(QBPeerChannel channel, QBRTCException exception) {
        fire(connectionCallbacks, cb -> cb.onError(this, exception));
    }

    @Override
    public void onRemoteVideoTrackReceived(QBPeerChannel channel, QBRTCVideoTrack videoTrack) {
        fire(videoTrackCallbacks, cb -> cb.onRemoteVideoTrackReceive(this, videoTrack, channel.getOpponentId()));
    }

    /** Kurento's list of the users in the call replaces this session's. */
    @Override
    public void onRemoteOpponentsReceived(QBPeerChannel channel, List opponents) {
        // The new list is a copy of the received one.
        description.setOnlineOpponents(new ArrayList<String>(opponents));
    }

    @Override
    public MediaStream getMediaStream(QBPeerChannel channel) {
        // Null before openMedia, which would leave a new channel without local media.
        return mediaStreamManager == null ? null : mediaStreamManager.getLocalStream();
    }

    @Override
    public QBRTCTypes.QBConferenceType getConferenceType(QBPeerChannel channel) {
        return getConferenceType();
    }

    @Override
    public String toString() {
        return description.describe();
    }
}
