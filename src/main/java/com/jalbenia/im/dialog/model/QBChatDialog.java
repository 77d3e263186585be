/*
 * Holds a dialog's fields; QbDialogDbManager.query fills one from each table row. Dialogs sort
 * with pinned ones before the others and, inside each group, by latest activity first. Activity is
 * the latest of the last-message, update and creation times. getOccupants and getOccupantsIds
 * return the same live list, so a change made through either one shows in the dialog.
 */
package com.jalbenia.im.dialog.model;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.model.QBEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat dialog (private chat, group or meeting) as the server and the local store keep it. Dialogs
 * sort pinned ones first, then by latest activity.
 */
public class QBChatDialog extends QBEntity implements Comparable<QBChatDialog> {

    private String dialogId;
    private String name;
    private String namePinyin;
    private String photo;
    private String userId;
    private String roomJid;
    private QBDialogType type;
    private String lastMessage;
    private String lastMessageUserId;
    private long lastMessageDateSent;
    /**
     * Starts as an empty list, so a dialog created with new has occupants to iterate over.
     */
    private ArrayList<String> occupantsIds = new ArrayList<>();
    private ArrayList<QBUser> occupantUsers = new ArrayList<>();
    private int unreadMessageCount;
    private QBDialogCustomData customData;
    private boolean top;
    private boolean mute;

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public QBDialogType getType() {
        return type;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    public boolean isPrivate() {
        return type == QBDialogType.PRIVATE;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getLastMessageUserId() {
        return lastMessageUserId;
    }

    public void setLastMessageUserId(String lastMessageUserId) {
        this.lastMessageUserId = lastMessageUserId;
    }

    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        this.lastMessageDateSent = lastMessageDateSent;
    }

    /**
     * createdAt and updatedAt are inherited from QBEntity; only their getters are declared here.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * The occupants' user ids.
     */
    public List<String> getOccupants() {
        // Returns the live list, not a copy; QbDialogDbManager.deleteDialogByUserId calls contains
        // on it.
        return occupantsIds;
    }

    public List<String> getOccupantsIds() {
        return occupantsIds;
    }

    public void setOccupantsIds(ArrayList<String> occupantsIds) {
        this.occupantsIds = occupantsIds;
    }

    public List<QBUser> getOccupantUsers() {
        return occupantUsers;
    }

    public void setOccupantUsers(ArrayList<QBUser> occupantUsers) {
        this.occupantUsers = occupantUsers;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        // Takes a boxed Integer so that a null count becomes 0 instead of failing when it is
        // unboxed.
        this.unreadMessageCount = unreadMessageCount == null ? 0 : unreadMessageCount;
    }

    public QBDialogCustomData getCustomData() {
        return customData;
    }

    public void setCustomData(QBDialogCustomData customData) {
        this.customData = customData;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    private long lastActivity() {
        // E.g. last message 50, updated 80 and created 20 gives 80, so a dialog with no messages
        // still ranks by its update or creation time.
        return Math.max(lastMessageDateSent, Math.max(updatedAt, createdAt));
    }

    @Override
    public int compareTo(QBChatDialog other) {
        // Pinned always wins: a pinned dialog compared with an unpinned one gives -1 whatever
        // their times.
        if (top != other.top) {
            return top ? -1 : 1;
        }
        // The arguments are reversed to sort newest first: this at 80 and other at 120 gives 1, so
        // the newer dialog comes first.
        return Long.compare(other.lastActivity(), lastActivity());
    }

    @Override
    public String toString() {
        return "QBChatDialog{dialogId='" + dialogId + "', name='" + name + "', type=" + type
                + ", occupantsIds=" + occupantsIds + ", lastMessage='" + lastMessage + "'}";
    }
}
