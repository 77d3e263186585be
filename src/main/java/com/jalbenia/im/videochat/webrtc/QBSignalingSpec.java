package com.jalbenia.im.videochat.webrtc;

/**
 * Call signaling over the chat socket.
 *
 * <p>Sent: {@code socket.emit("easyrtcMsg", {msgType:"signaling", targetEasyrtcid:<userId or
 * "kurento">, msgData:{...}}, ack)}. The server acks with a JSON object; {@code {msgType:"error",
 * msgData:{errorCode}}} means it refused the packet, anything else that it took it. Received: a
 * batch entry {@code {msgType:"signaling", senderEasyrtcid:<sender>, msgData}}.
 *
 * <p>msgData keys (see {@link QBSignalField}):
 * <ul>
 * <li>every signal: signalType (a {@link QBSignalCMD} value), sessionID, callerID, dialogID,
 * dialogType (QBDialogType code as text), conferenceType (QBConferenceType name), opponentsIDs
 * (the called users, caller excluded), userInfo (string map, may be empty);</li>
 * <li>call: sdp (offer); offerType (QBOfferType name); inviterID when an invite;</li>
 * <li>accept: sdp. One-to-one: the callee's answer. Group: the participant's offer to "kurento",
 * and kurento's reply to it (sender "kurento") with its answer and onlineOpponents;</li>
 * <li>join: sdp (offer to kurento); hangUp: isEnd, "true" ends the call for everyone, "false"
 * only the sender leaves; iceCandidates: [{candidate, sdpMid, sdpMLineIndex}]; inform:
 * newOpponents; outTime: userID, the user who did not answer; busy: the answer to a call that
 * came during another call; startCount: the sender is connected; sessionInfo: a running call the
 * receiver may join (no sdp);</li>
 * <li>optional anywhere: userID, the user the event is about when not the sender; onlineOpponents
 * (from kurento: the users now in the call, replacing the session's list).</li>
 * </ul>
 *
 * <p>One-to-one (P2P) calls go straight between the caller and each callee. Group (MCU) calls
 * send call, accept, reject, busy, hangUp, startCount, inform, join and outTime to "kurento",
 * which answers offers and relays the rest to the call's other members with the original sender
 * and msgData; invites send call to each invited user directly. Each side sends startCount once
 * its media connection is up (to the peer, or to kurento). noActions is local only: the callee's
 * own answer timer ran out.
 */
public class QBSignalingSpec {

    public enum QBSignalCMD {
        CALL("call"),
        ACCEPT("accept"),
        REJECT("reject"),
        HANG_UP("hangUp"),
        ICE_CANDIDATES("iceCandidates"),
        BUSY("busy"),
        OUT_TIME("outTime"),
        START_COUNT("startCount"),
        INFORM("inform"),
        JOIN("join"),
        SESSION_INFO("sessionInfo");

        private final String value;

        QBSignalCMD(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** Null for a value no constant has. */
        public static QBSignalCMD parse(String value) {
            for (QBSignalCMD cmd : values()) {
                if (cmd.value.equals(value)) {
                    return cmd;
                }
            }
            return null;
        }
    }

    public enum QBSignalField {
        SIGNAL_TYPE("signalType"),
        SESSION_ID("sessionID"),
        CALLER("callerID"),
        DIALOG_ID("dialogID"),
        DIALOG_TYPE("dialogType"),
        CONFERENCE_TYPE("conferenceType"),
        OPPONENTS("opponentsIDs"),
        USER_INFO("userInfo"),
        SDP("sdp"),
        OFFER_TYPE("offerType"),
        INVITER("inviterID"),
        IS_END("isEnd"),
        ICE_CANDIDATES("iceCandidates"),
        NEW_OPPONENTS("newOpponents"),
        ONLINE_OPPONENTS("onlineOpponents"),
        USER_ID("userID");

        private final String value;

        QBSignalField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum QBCandidate {
        CANDIDATE_DESC("candidate"),
        SDP_MID("sdpMid"),
        SDP_MLINE_INDEX("sdpMLineIndex");

        private final String value;

        QBCandidate(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
