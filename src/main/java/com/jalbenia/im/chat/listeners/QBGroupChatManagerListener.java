package com.jalbenia.im.chat.listeners;

/**
 * chatCreated carries no arguments; it only signals that a group chat was created.
 */
public interface QBGroupChatManagerListener {

    /**
     * Called when a new group chat is created
     */
    void chatCreated();
}
