/*
 * Reports that a chat message was sent or that sending it failed, passing the chat and the
 * message.
 */
package com.jalbenia.im.chat.listeners;

import com.jalbenia.im.chat.ChatMessageListener;
import com.jalbenia.im.chat.model.QBChatMessage;

public interface QBMessageSentListener {

    void processMessageSent(ChatMessageListener chat, QBChatMessage chatMessage);

    void processMessageFailed(ChatMessageListener chat, QBChatMessage chatMessage);
}
