package com.jalbenia.im.chat;

import com.jalbenia.im.chat.model.QBChatMessage;

/**
 * Callbacks for message traffic and connection state. There are no default methods, so
 * implementations must provide all five.
 */
public interface ChatMessageListener
{
    /**
     * Called when a new message is received.
     *
     * @param qbChatMessage incoming message
     */
    void onMessageReceived(final QBChatMessage qbChatMessage);

    /**
     * Called when a message was sent.
     *
     * @param qbChatMessage the sent message
     */
   void onMessageSent(QBChatMessage qbChatMessage);

    /**
     * Called when a message could not be sent.
     *
     * @param qbChatMessage the message that failed
     */
    void onMessageFailed(QBChatMessage qbChatMessage);

    /**
     * Called when the chat connection is established.
     */
    void onConnected();

    /**
     * Called when the chat connection is closed.
     */
    void onDisconnected();


}
