package com.jalbenia.im.chat.model;

import org.json.JSONObject;

/**
 * A non-chat message that came over the socket, such as a call signal: who sent it, its type and
 * its JSON content.
 */
public class TransferringMessage {

    private String senderId;
    private String messageType;
    private JSONObject messageContent;

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public JSONObject getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(JSONObject messageContent) {
        this.messageContent = messageContent;
    }
}
