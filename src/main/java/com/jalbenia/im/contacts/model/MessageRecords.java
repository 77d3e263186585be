/*
 * Mutable holder for a batch of chat messages and two Long counters. Only the list has a default,
 * so both counters stay null until they are set.
 */
package com.jalbenia.im.contacts.model;

import com.jalbenia.im.chat.model.QBChatMessage;

import java.util.ArrayList;

public class MessageRecords {

    private Long count;
    private Long pullCount;
    /**
     * Starts empty rather than null, so getMessageList returns a list unless setMessageList was
     * given null.
     */
    private ArrayList<QBChatMessage> messageList = new ArrayList<>();

    public MessageRecords() {

    }

    public Long getPullCount() {
        return pullCount;
    }

    public void setPullCount(Long pullCount) {
        this.pullCount = pullCount;
    }

    public ArrayList<QBChatMessage> getMessageList() {
        return messageList;
    }

    public void setMessageList(ArrayList<QBChatMessage> messageList) {
        this.messageList = messageList;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
