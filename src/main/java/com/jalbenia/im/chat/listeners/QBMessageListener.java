/*
 * Callback pair for an incoming chat message and for an error on one, typed by the
 * ChatMessageListener source passed with it.
 */
package com.jalbenia.im.chat.listeners;

import com.jalbenia.im.chat.ChatMessageListener;
import com.jalbenia.im.chat.model.QBChatMessage;

public interface QBMessageListener<T extends ChatMessageListener> {

    void processMessage(T chat, QBChatMessage message);

    void processError(T chat, QBChatMessage message);
}
