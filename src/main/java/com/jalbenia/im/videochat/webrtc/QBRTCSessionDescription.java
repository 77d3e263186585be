package com.jalbenia.im.videochat.webrtc;

import com.jalbenia.im.dialog.model.QBChatDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds the identifiers, participant lists and call options for one call session. Instances are
 * Serializable, so every field type must stay serializable too.
 */
public final class QBRTCSessionDescription implements Serializable {

    private QBChatDialog qbDialog;

    private String sessionID;

    private String isEnd;
    private String dialogID;

    private String dialogType;

    private String callerID;

    private String inviterID;

    private List<String> opponents;

    private List<String> onlineOpponents;

    private List<String> newOpponents;

    private List<String> allOpponents;

    /**
     * Set used only to merge the caller with the opponents without duplicates. A HashSet keeps no
     * order, so allOpponents has no defined order.
     */
    private Set<String> opponentSet = new HashSet<String>();

    private QBRTCTypes.QBConferenceType conferenceType;

    private Map<String, String> userInfo;

    private QBRTCTypes.QBOfferType offerType;

    /**
     * Convenience constructor that gives the session a fresh random UUID as its id.
     */
    public QBRTCSessionDescription(String dialogID, String dialogType, String callerID,
            List<String> opponents, QBRTCTypes.QBConferenceType conferenceType) {
        this(UUID.randomUUID().toString(), dialogID, dialogType, callerID, opponents,
                conferenceType);
    }

    public QBRTCSessionDescription(String sessionID, String dialogID, String dialogType,
            String callerID, List<String> opponents,
            QBRTCTypes.QBConferenceType conferenceType) {
        super();
        this.sessionID = sessionID;
        this.callerID = callerID;
        this.dialogID = dialogID;
        this.dialogType = dialogType;
        this.opponents = opponents;
        // newOpponents always starts as an empty list. opponents may be null and onlineOpponents
        // stays null until set.
        newOpponents = new ArrayList<>();
        // The caller is added first so that allOpponents always includes it. A null callerID ends
        // up as a null entry. Example: caller "1" with opponents ["2","1"] gives allOpponents
        // holding "1" and "2" once each, in any order.
        opponentSet.add(this.callerID);
        if(opponents!=null){
            opponentSet.addAll(this.opponents);
        }
        // allOpponents is computed only here. setOpponents and setCallerID do not rebuild it.
        allOpponents = new ArrayList<>(opponentSet);
        this.conferenceType = conferenceType;
        userInfo = new HashMap<>();
        // Every new description starts as a call offer until setOfferType changes it.
        offerType = QBRTCTypes.QBOfferType.QB_OFFER_TYPE_CALL;
    }

    /**
     * Get current unique session token
     *
     * @return session id
     */
    public String getSessionId() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * Get dialogID with opponent
     *
     * @return dialog id
     */
    public String getDialogID() {
        return dialogID;
    }

    public void setDialogID(String dialogID) {
        this.dialogID = dialogID;
    }

    /**
     * Get dialogType with opponent
     *
     * @return dialog type
     */
    public String getDialogType() {
        return dialogType;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    /**
     * Get dialog info
     *
     * @return dialog
     */
    public QBChatDialog getQbDialog() {
        return qbDialog;
    }

    public void setQbDialog(QBChatDialog qbDialog) {
        this.qbDialog = qbDialog;
    }

    /**
     * Get current caller id in call
     *
     * @return caller id
     */
    public String getCallerID() {
        return callerID;
    }

    public void setCallerID(String callerID) {
        this.callerID = callerID;
    }

    /**
     * Get current inviterID in call
     *
     * @return inviter id, or an empty string if not set
     */
    public String getInviterID() {
        // A null inviter is reported as "". describe() prints the raw field, so it shows "null"
        // there.
        return inviterID == null ? "" : inviterID;
    }

    public void setInviterID(String inviterID) {
        this.inviterID = inviterID;
    }

    /**
     * Get current isEnd in call
     *
     * @return isEnd
     */
    public String getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(String isEnd) {
        this.isEnd = isEnd;
    }

    /**
     * Get current callee opponents
     *
     * @return list of opponents
     */
    public List<String> getOpponents() {
        // Returns the stored list itself, so changes made by the caller are seen by this
        // description.
        return opponents;
    }

    public void setOpponents(List<String> opponents) {
        this.opponents = opponents;
    }


    /**
     * Get current all opponents, including the caller
     *
     * @return list of all opponents
     */
    public List<String> getAllOpponents() {
      return  allOpponents;
    }


    /**
     * Get current opponents online
     *
     * @return list of opponents
     */
    public List<String> getOnlineOpponents() {
        return onlineOpponents;
    }

    public void setOnlineOpponents(List<String> onlineOpponents) {
        this.onlineOpponents = onlineOpponents;
    }


    public List<String> getNewOpponents() {
        return newOpponents;
    }

    public void setNewOpponents(List<String> newOpponents) {
        this.newOpponents = newOpponents;
    }


    /**
     * Get conferenceType for the current call
     *
     * @return conference type
     */
    public QBRTCTypes.QBConferenceType getConferenceType() {
        return conferenceType;
    }

    public void setConferenceType(
            QBRTCTypes.QBConferenceType conferenceType) {
        this.conferenceType = conferenceType;
    }

    /**
     * get offerType for the current offer
     *
     * @return offer type
     */
    public QBRTCTypes.QBOfferType getOfferType() {
        return offerType;
    }

    public void setOfferType(
            QBRTCTypes.QBOfferType offerType) {
        this.offerType = offerType;
    }

    /**
     * Get user info from the current call
     *
     * @return map of the related data
     */
    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Map<String, String> userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Get all session info
     *
     * @return sessionInfo
     */
    public String describe() {
        // Debug text only. It leaves out dialogID, dialogType, isEnd, onlineOpponents,
        // allOpponents and offerType.
        return "QBRTCSessionDescription{" +
                "sessionID='" + sessionID + '\'' +
                ", callerID='" + callerID + '\'' +
                ", inviterID='" + inviterID + '\'' +
                ", opponents=" + opponents +
                ", newOpponents="+newOpponents+
                ", conferenceType=" + conferenceType +
                ", userInfo=" + userInfo +
                '}';
    }
}
