/*
 * Reports per dialog whether a message was sent or failed, passing the message itself.
 */
package com.jalbenia.im.dialog.listeners;

import com.jalbenia.im.chat.model.QBChatMessage;

public interface QBChatDialogMessageSentListener {
    public void processMessageSent(final String dialogId, final QBChatMessage qbChatMessage);
    public void processMessageFailed(final String dialogId, final QBChatMessage qbChatMessage);
}
