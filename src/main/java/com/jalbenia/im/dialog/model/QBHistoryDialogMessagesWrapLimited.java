/*
 * Same shape for chat messages: Gson fills items from the "messages" array, and the
 * QBEntityLimited override getEntity returns the same list as getItems.
 */
package com.jalbenia.im.dialog.model;

import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.core.model.QBEntityLimited;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * {@link QBEntityLimited} implementation for paged messages
 */
public class QBHistoryDialogMessagesWrapLimited extends QBEntityLimited {

    @SerializedName("messages")
    private ArrayList<QBChatMessage> items;

    public ArrayList<QBChatMessage> getItems() {
        return items;
    }

    public void setItems(ArrayList<QBChatMessage> dialogs) {
        this.items = dialogs;
    }

    @Override
    public ArrayList<QBChatMessage> getEntity() {
        return items;
    }
}
