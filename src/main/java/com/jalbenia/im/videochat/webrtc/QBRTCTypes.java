package com.jalbenia.im.videochat.webrtc;

/**
 * Kinds of call. P2P calls connect the two users directly; MCU calls (group dialogs) connect each
 * participant to the media server peer "kurento".
 */
public class QBRTCTypes {

    public enum QBConferenceType {
        QB_CONFERENCE_TYPE_P2P_VIDEO,
        QB_CONFERENCE_TYPE_P2P_AUDIO,
        QB_CONFERENCE_TYPE_MCU_VIDEO,
        QB_CONFERENCE_TYPE_MCU_AUDIO;

        public boolean isVideo() {
            return this == QB_CONFERENCE_TYPE_P2P_VIDEO || this == QB_CONFERENCE_TYPE_MCU_VIDEO;
        }

        public boolean isMcu() {
            return this == QB_CONFERENCE_TYPE_MCU_VIDEO || this == QB_CONFERENCE_TYPE_MCU_AUDIO;
        }
    }

    /** Whether a call offer starts the call or brings an invited user into a running one. */
    public enum QBOfferType {
        QB_OFFER_TYPE_CALL,
        QB_OFFER_TYPE_INVITE
    }
}
