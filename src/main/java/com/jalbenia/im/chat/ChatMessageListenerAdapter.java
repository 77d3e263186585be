/*
 * Abstract base for ChatMessageListener that implements none of its methods itself.
 */
package com.jalbenia.im.chat;

public abstract class ChatMessageListenerAdapter implements ChatMessageListener {
}
