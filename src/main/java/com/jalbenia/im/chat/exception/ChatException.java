package com.jalbenia.im.chat.exception;

/**
 * Checked exception for chat failures; callers must catch or declare it.
 */
public class ChatException extends Exception {
    /**
     * Constructs a new {@code ChatException} with current stack trace.
     */
    public ChatException() {
    }

    /**
     * Constructs a new {@code ChatException} with current stack trace
     * and the specified detail message.
     *
     * @param message the detail message for this exception.
     */
    public ChatException(String message) {
        super(message);
    }
}
