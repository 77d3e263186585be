/*
 * Single no-argument callback fired once a group chat has been created.
 */
package com.jalbenia.im.dialog.listeners;

public interface QBGroupChatManagerListener {
    public void chatCreated();
}
