/*
 * Callbacks for a user, given by integer id, starting or stopping typing in a dialog.
 */
package com.jalbenia.im.dialog.listeners;

public interface QBChatDialogTypingListener {
    public void processUserIsTyping(final String dialogId, Integer userId);
    public void processUserStopTyping(final String dialogId, Integer userId);
}
