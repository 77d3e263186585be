/*
 * Implements QBMessageListener with the raw type, so both methods take a plain
 * ChatMessageListener; both bodies are empty, so an instance ignores every message and error.
 */
package com.jalbenia.im.chat.listeners;

import com.jalbenia.im.chat.ChatMessageListener;
import com.jalbenia.im.chat.model.QBChatMessage;

public class QBMessageListenerImpl implements QBMessageListener {

    @Override
    public void processMessage(ChatMessageListener ChatMessageListener, QBChatMessage qbChatMessage) {

    }

    @Override
    public void processError(ChatMessageListener ChatMessageListener, QBChatMessage qbChatMessage) {

    }
}
