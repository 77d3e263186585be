/*
 * Callbacks for a dialog message arriving with its sender id, or a message paired with an error
 * text.
 */
package com.jalbenia.im.dialog.listeners;

import com.jalbenia.im.chat.model.QBChatMessage;

public interface QBChatDialogMessageListener {
    public void processMessage(final String dialogId, final QBChatMessage qbChatMessage, final String senderId);
    public void processError(final String dialogId, final QBChatMessage qbChatMessage, final String error);
}
