/*
 * Single callback signalling a presence event in the dialog named by id.
 */
package com.jalbenia.im.dialog.listeners;

public interface QBChatDialogParticipantListener {

    public void processPresence(final String dialogId);
}
