/*
 * Notified when a user, given by an Integer uid, starts or stops typing in a chat.
 */
package com.jalbenia.im.chat.listeners;

import com.jalbenia.im.chat.ChatMessageListener;

public interface QBIsTypingListener {

    void processUserIsTyping(ChatMessageListener chat, Integer userUid);

    void processUserStopTyping(ChatMessageListener chat, Integer userUid);
}
